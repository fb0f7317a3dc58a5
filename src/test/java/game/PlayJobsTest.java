package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story, scenes, fights, the pause menu, progress through the script and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    static Object stage;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        stage = get(screen, "game");
        press('5');
        waitState(1);
    }

    /** 开始游戏 from the menu, then story 1 and scene 1 skipped: level 1. */
    static void toFirstLevel() throws Exception {
        press('5');
        waitState(11);
        press(-7);
        waitState(12);
        press(-7);
        waitState(10);
    }

    static Object actor(int slot) throws Exception {
        return ((Object[]) get(stage, "actors"))[slot];
    }

    /** Puts an actor standing at x, lane y, facing right. */
    static void place(Object actor, int x, int y) throws Exception {
        call(actor, "setAction", 1, 0);
        set(actor, "vertOffset", 0);
        set(actor, "facing", 0);
        set(actor, "posX", x);
        set(actor, "posY", y);
    }

    @Test
    public void test5StartAGame() throws Exception {
        toFirstLevel();
        assertEquals(8, num(get(screen, "storyText"), "count"));
        assertEquals(2, num(screen, "scriptIndex"));
        assertEquals(3, num(stage, "activeMask"));
    }

    @Test
    public void test6Fight() throws Exception {
        Object player = get(stage, "player");
        Object crate = actor(0);
        Object foe = actor(1);
        assertEquals(3, num(crate, "mode"));
        // the foe waits out of the way, in the far lane
        place(foe, 300, 50);
        place(crate, 250, 50);
        place(player, 40, 20);
        frames(2);

        press('6');
        assertTrue(num(player, "posX") > 40);
        int y = num(player, "posY");
        press('8');
        assertTrue(num(player, "posY") > y);
        y = num(player, "posY");
        press('2');
        assertTrue(num(player, "posY") < y);

        // a foe in reach, facing away so that it only turns while the blow lands
        int x = num(player, "posX");
        y = num(player, "posY");
        int score = num(stage, "score");
        set(foe, "health", 100);
        place(foe, x + 22, y);
        press('5');
        assertTrue(num(foe, "health") < 100);
        assertTrue(num(stage, "score") > score);

        // the crate breaks and leaves the meat its health value names; 5 on it eats it
        place(foe, 300, 50);
        set(crate, "health", 6);
        place(crate, x + 22, y);
        set(player, "health", 200);
        frames(4);
        press('5');
        byte[] pickups = (byte[]) get(stage, "pickups");
        assertEquals(6, pickups[0]);
        press('5');
        assertEquals(0, pickups[0]);
        assertEquals(280, num(player, "health"));
    }

    @Test
    public void test7PauseMenu() throws Exception {
        int events = num(stage, "eventIndex");
        press(-6);
        waitState(20);
        press('6');
        assertEquals(1, num(screen, "cursor"));
        press('5');
        assertEquals(0, num(type("MidiPlayer"), "volume"));
        press('5');
        assertEquals(255, num(type("MidiPlayer"), "volume"));
        press('4');
        press('5');
        waitState(10);
        assertEquals(events, num(stage, "eventIndex"));
        press(-6);
        waitState(20);
        press(-7);
        waitState(10);
        press(-6);
        waitState(20);
        press('4');
        press('5');
        waitState(21);
        press(-6);
        waitState(10);
        // the 暂停 tap at the top right asks to quit too
        tap(220, 10);
        waitState(21);
        press(-7);
        waitState(1);
    }

    /** Ends the running level as if its last row were beaten. */
    static void clearLevel() throws Exception {
        set(stage, "eventIndex", num(stage, "eventCount"));
        set(stage, "activeMask", 0);
    }

    @Test
    public void test8ProgressThroughTheScript() throws Exception {
        toFirstLevel();
        clearLevel();
        waitState(12);
        assertEquals(3, num(screen, "scriptIndex"));
        assertEquals(3, num(stage, "lives"));
        press(-7);
        waitState(10);
        assertEquals(4, num(screen, "scriptIndex"));
        clearLevel();
        waitState(12);
        press(-7);
        waitState(10);
        // after 最终幕 comes level 3, the one with the boss
        assertEquals(4, ((byte[]) get(stage, "eventTypes"))[2]);
        clearLevel();
        waitState(11);
        assertEquals(7, num(screen, "scriptIndex"));
        press(-7);
        waitState(1);
    }

    @Test
    public void test9GameOver() throws Exception {
        toFirstLevel();
        set(stage, "lives", 0);
        set(get(stage, "player"), "health", 0);
        waitState(19);
        press(-7);
        waitState(1);
    }
}
