/*
 * Drives one running game through its screens around the fights: the title (state 0), the menu
 * (1), about (3) and help (4). The game is started once for the class and the tests run in name
 * order, because each one starts from the menu where the previous one left it. Every screen is
 * left with key -7 and must come back to state 1.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens around the fights: loading, title, menu, help and about, in one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void test1LoadingEndsOnTheTitle() throws Exception {
        // The app's own state is still negative while the screen's state already reads the title.
        assertTrue(num(app, "state") < 0);
        assertEquals(0, state());
        assertNotNull(get(get(screen, "spriteSheet"), "currentImage"));
        assertTrue(num(app, "itemCount") > 13);
        assertEquals(2, num(app, "pageCount"));
        for (Object tiles : (Object[]) get(screen, "tiles")) {
            assertEquals(14, num(tiles, "segmentCount"));
            assertEquals(9, num(tiles, "stripCount"));
        }
        // the actor sheet is read: the player's standing sprite is 32 pixels wide
        Object actors = get(get(screen, "game"), "actorSheet");
        assertEquals(32, call(actors, "getImageWidth", 28));
    }

    @Test
    public void test2MenuByKeysAndTaps() throws Exception {
        press('5');
        waitState(1);
        press('8');
        assertEquals(1, num(screen, "cursor"));
        press('2');
        press('2');
        assertEquals(3, num(screen, "cursor"));
        // With four entries the cursor wraps: from 3, three presses of '8' go 0, 1, 2.
        press('8');
        press('8');
        press('8');
        assertEquals(2, num(screen, "cursor"));
        press('5');
        waitState(3);
        // Key -7 backs out of about to the menu.
        press(-7);
        waitState(1);
        // 关于 is the button at x 120..145, y 214..318; 游戏说明 the one at x 93..118
        tap(130, 260);
        waitState(3);
        press(-7);
        waitState(1);
        tap(100, 260);
        waitState(4);
        press(-7);
        waitState(1);
    }

    @Test
    public void test3HelpPages() throws Exception {
        press('8');
        press('5');
        waitState(4);
        assertEquals(0, num(app, "page"));
        press('6');
        assertEquals(1, num(app, "page"));
        // The page stops at 1 rather than wrapping, since there are two pages.
        press('6');
        assertEquals(1, num(app, "page"));
        press('4');
        press('4');
        assertEquals(0, num(app, "page"));
        // the page arrow is a tap area too
        tap(230, 150);
        assertEquals(1, num(app, "page"));
        press(-7);
        waitState(1);
    }

    @Test
    public void test4About() throws Exception {
        press('8');
        press('8');
        press('5');
        waitState(3);
        String text = (String) get(app, "text");
        assertTrue(text, text.startsWith("勇者神龟斗恶龙 版本：V1.0"));
        // The widths must add up to the text's length, so there is exactly one entry per
        // character.
        int length = 0;
        for (byte width : (byte[]) get(app, "columnWidths")) {
            length += width;
        }
        assertEquals(text.length(), length);
        // Drawing onto an off-screen 240x320 image checks that the about page renders without
        // throwing.
        call(app, "drawHelp", Image.createImage(240, 320).getGraphics());
        press(-7);
        waitState(1);
    }
}
