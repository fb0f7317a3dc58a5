/*
 * Launches the game by showing a new GameApp canvas and running its frame loop on a separate
 * thread; the static instance lets the canvas end the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameApp;
import unnamed.MidiPlayer;

/**
 * MIDlet 入口
 */
public class Gamelet extends MIDlet {
    public static Gamelet instance;
    public GameApp canvas;

    public void startApp() {
        instance = this;
        MidiPlayer.volume = 255;//设置音量
        canvas = new GameApp();
        Display.getDisplay(this).setCurrent(canvas);//画布显示
        new Thread(canvas).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        instance = null;
    }
}
