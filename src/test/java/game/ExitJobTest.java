package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see pom.xml): the MIDlet ends here. */
public class ExitJobTest {

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        press('5');
        waitState(1);
        // up from 开始游戏 wraps round to 退出游戏
        press('2');
        press('5');
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            frames(1);
        }
        assertTrue((Boolean) get(app, "stopped"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
