package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked on the shipped data while the game waits in its menu. */
public class RulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        press('5');
        waitState(1);
    }

    @Test
    public void levelDataEntries() throws Exception {
        Object help = get(app, "textTable");
        assertEquals("【操作说明】", call(help, "getString", 0));
        assertEquals("2键：向上移动", call(help, "getString", 1));
        // an empty line, and indexes out of range, give one space
        assertEquals(" ", call(help, "getString", 12));
        assertEquals(" ", call(help, "getString", -1));
        assertEquals(" ", call(help, "getString", num(help, "count")));
    }

    @Test
    public void tileHeaderWrapsCellsAndMeasuresTheLastSegmentAndStrip() throws Exception {
        Object player = ((Object[]) get(screen, "tiles"))[0];
        short[] segments = (short[]) get(player, "segmentOffsets");
        // knocked down (4) has 8 cells, drop in (13), the last action, has 6
        assertEquals(segments[4] + 1, call(player, "resolveCell", 4, 9));
        assertEquals(6, call(player, "segmentLength", 13));
        assertEquals((int) segments[13], call(player, "resolveCell", 13, 6));
        assertEquals(0, call(player, "segmentLength", 14));
        assertEquals(0, call(player, "resolveCell", 14, 3));
        // key 8 has two moves, key 9, the last strip, none
        assertEquals(2, call(player, "stripLength", 7));
        assertEquals(0, call(player, "stripLength", 8));
    }

    @Test
    public void keypadMirrorAndDigitBuffer() throws Exception {
        Class<?> input = app.getClass();
        int[] mirrored = {3, 2, 1, 6, 5, 4, 9, 8, 7};
        for (int digit = 1; digit <= 9; digit++) {
            assertEquals(digit, call(input, "keyToIndex", '0' + digit));
            set(input, "keypadRemapped", true);
            assertEquals(mirrored[digit - 1], call(input, "keyToIndex", '0' + digit));
            set(input, "keypadRemapped", false);
        }
        assertEquals(-1, call(input, "keyToIndex", (int) '0'));
        assertEquals(-1, call(input, "keyToIndex", -5));

        call(input, "resetInput");
        for (int digit = 1; digit <= 8; digit++) {
            call(input, "pressKey", '0' + digit);
        }
        // the mask keeps seven digits, the newest lowest
        assertEquals(0x2345678, num(input, "inputBuffer"));
        call(input, "pressKey", -7);
        assertEquals(0, num(input, "inputBuffer"));
    }

    @Test
    public void touchAreas() throws Exception {
        Object canvas = app.getClass().getDeclaredConstructor().newInstance();
        assertEquals(3, call(canvas, "addItem", 100, 0, 0, 50, 50));
        assertEquals(4, call(canvas, "addItem", 200, 40, 40, 50, 50));
        assertEquals(-1, call(canvas, "addItem", 100, 90, 90, 5, 5));
        assertEquals(5, call(canvas, "addItem", 52, 100, 100, 10, 10));

        // a tap takes the first area holding the point, edges included; a release the last
        call(canvas, "pointerPressed", 50, 50);
        assertEquals(100, num(canvas, "pressedKey"));
        call(canvas, "pointerReleased", 45, 45);
        assertEquals(200, num(canvas, "releasedKey"));
        call(canvas, "pointerPressed", 200, 200);
        assertEquals(100, num(canvas, "pressedKey"));
        // the '4' area feeds the digit buffer as the key does
        call(app.getClass(), "resetInput");
        call(canvas, "pointerPressed", 105, 105);
        assertEquals(4, num(app.getClass(), "inputBuffer"));

        for (int code = 300; code < 422; code++) {
            assertTrue((Integer) call(canvas, "addItem", code, 0, 0, 1, 1) > 5);
        }
        assertEquals(-2, call(canvas, "addItem", 999, 0, 0, 1, 1));
    }

    static Object fighter(int type, int x, int action) throws Exception {
        Object actor = make("Actor", screen);
        call(actor, "setState", type);
        call(actor, "setAction", action, 0);
        set(actor, "posX", x);
        set(actor, "posY", 20);
        return actor;
    }

    @Test
    public void movesAndTheCombo() throws Exception {
        Object player = fighter(0, 100, 1);
        assertTrue((Boolean) call(player, "useMove", 0x5));
        assertEquals(5, num(player, "action"));
        // while walking, 5 alone does nothing; after 6 it is the special attack
        call(player, "setAction", 6, 0);
        assertFalse((Boolean) call(player, "useMove", 0x5));
        assertTrue((Boolean) call(player, "useMove", 0x65));
        assertEquals(11, num(player, "action"));
        // with less than 30 health the special falls back to standing
        set(player, "health", 20);
        call(player, "setAction", 6, 0);
        assertTrue((Boolean) call(player, "useMove", 0x65));
        assertEquals(1, num(player, "action"));
    }

    @Test
    public void attacksReachHurtAndKill() throws Exception {
        Object player = fighter(0, 100, 5);
        Object foe = fighter(1, 160, 1);
        set(foe, "facing", 1);
        assertEquals(-1, call(player, "tryAttack", foe));
        set(foe, "posX", 122);
        set(foe, "posY", 30);
        assertEquals(-1, call(player, "tryAttack", foe));
        set(foe, "posY", 20);
        assertEquals(0, call(player, "tryAttack", foe));
        assertEquals(60, num(foe, "health"));
        assertEquals(4, num(foe, "action"));
        // a knocked down foe can't be hit again
        assertEquals(-1, call(player, "tryAttack", foe));
        // the blade passes over a crate half a lane below: the crate's own height counts
        Object crate = fighter(3, 122, 1);
        set(crate, "posY", 25);
        assertEquals(-1, call(player, "tryAttack", crate));
        // the kill returns the low nibble of the health it had and its type
        call(foe, "setAction", 1, 0);
        set(foe, "health", 37);
        assertEquals(5 + (1 << 16), call(player, "tryAttack", foe));

        // a foe's blow is a hit box that does 10 to 30
        call(foe, "setAction", 5, 0);
        call(player, "setAction", 1, 0);
        int health = num(player, "health");
        assertEquals(0, call(foe, "tryAttack", player));
        int lost = health - num(player, "health");
        assertTrue(lost >= 10 && lost <= 30);
    }

    @Test
    public void rowsSpawnBySegment() throws Exception {
        Object stage = get(screen, "game");
        call(stage, "loadLevel", 1);
        // row 0 of level 1: a crate and a foe; with every slot taken, row 1 waits for a free one
        assertEquals(3, num(stage, "activeMask"));
        set(stage, "activeMask", 15);
        call(stage, "spawnNextRow");
        assertEquals(2, num(stage, "eventIndex"));
        // two crates in slots 0 and 1: row 1 takes slot 2
        Object[] actors = (Object[]) get(stage, "actors");
        call(actors[1], "setState", 3);
        set(stage, "activeMask", 3);
        call(stage, "spawnNextRow");
        assertEquals(7, num(stage, "activeMask"));
        assertEquals(3, num(actors[1], "mode"));
        assertEquals(3, num(stage, "eventIndex"));
        // row 2 lies in segment 1: nothing comes until the view moves into it
        set(stage, "activeMask", 0);
        call(stage, "spawnNextRow");
        call(stage, "spawnNextRow");
        assertEquals(0, num(stage, "activeMask"));
        assertEquals(720, num(stage, "maxScroll"));
        set(stage, "scroll", 400);
        call(stage, "advanceSegment");
        assertEquals(1, num(stage, "currentSegment"));
        assertEquals(360, num(stage, "minScroll"));
        assertEquals(3, num(stage, "activeMask"));
        assertEquals(480, num(actors[0], "posX"));
    }

    /** A frame of a sheet as a stream that hands out at most three bytes a read, as a jar's may. */
    static DataInputStream inPieces(Object sheet, int frame) throws Exception {
        return new DataInputStream(new FilterInputStream((InputStream) call(sheet, "seekFrame", frame)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        });
    }

    @Test
    public void dataReadFromAStreamThatHandsOutAFewBytesAtATime() throws Exception {
        Object menuSheet = get(screen, "scriptSheet");
        Object story = make("LevelData", inPieces(menuSheet, 9));
        assertEquals("漫漫征途……　　", call(story, "getString", 7));

        Object player = ((Object[]) get(screen, "tiles"))[0];
        Object header = make("TileHeader", inPieces(get(screen, "spriteSheet"), 7));
        assertArrayEquals((byte[]) get(player, "entryH"), (byte[]) get(header, "entryH"));

        Object scene = make("ScriptScene", screen);
        call(scene, "load", inPieces(menuSheet, 3));
        byte[] data = (byte[]) get(scene, "data");
        call(scene, "load", call(menuSheet, "seekFrame", 3));
        assertArrayEquals((byte[]) get(scene, "data"), data);

        Object stage = get(screen, "game");
        call(stage, "readLevel", inPieces(menuSheet, 0));
        assertEquals(360, ((short[]) get(stage, "segmentLengths"))[0]);
    }

    @Test
    public void pickupsAndALostLife() throws Exception {
        Object stage = get(screen, "game");
        Object player = get(stage, "player");
        byte[] pickups = (byte[]) get(stage, "pickups");
        // kind, health before, health after, score gained, weapon
        int[][] cases = {{2, 400, 400, 2000, 2}, {3, 400, 400, 2000, 3}, {4, 400, 400, 1000, 3},
                {5, 400, 400, 2000, 3}, {6, 300, 380, 0, 3}, {7, 300, 400, 1000, 3}, {8, 100, 400, 0, 3}};
        for (int[] c : cases) {
            pickups[1] = (byte) c[0];
            set(player, "health", c[1]);
            int score = num(stage, "score");
            call(stage, "collectPickup", 1);
            assertEquals(0, pickups[1]);
            assertEquals(c[2], num(player, "health"));
            assertEquals(c[3], num(stage, "score") - score);
            assertEquals(c[4], num(stage, "weapon"));
        }
        assertEquals(7, num(stage, "flags"));

        call(stage, "loadLevel", 1);
        set(stage, "lives", 2);
        call(stage, "loseLife");
        assertEquals(1, num(stage, "lives"));
        assertEquals(13, num(player, "action"));
        assertEquals(60, num(player, "vertOffset"));
        assertEquals(1, num(stage, "weapon"));
        Object[] actors = (Object[]) get(stage, "actors");
        assertEquals(1, num(actors[0], "action"));   // the crate stays
        assertEquals(4, num(actors[1], "action"));   // the foe is knocked down
        assertEquals(-1, num(screen, "nextState"));
    }
}
