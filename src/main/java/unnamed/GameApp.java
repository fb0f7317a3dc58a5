/*
 * Runs the game's frame loop and turns key and touch input into per-frame events for a GameScreen.
 * run() repaints about every 70 ms, and paint() first steps the GameScreen logic. It then draws
 * either the loading sequence driven by state or, once state is negative, the GameScreen itself.
 * The key and pointer callbacks only store codes in pressedKey, heldKey and releasedKey, and
 * applyInput passes them on during the next frame. Touch areas are registered in slot arrays, so a
 * tap is reported as the key code of the area hit. Digit keys are also packed into a static hex
 * buffer.
 */
package unnamed;

import game.Gamelet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameApp extends Canvas implements Runnable {

    /**
     * Uses the MIDP constants for system face, plain style and large size; button hit widths are
     * measured with this font.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * This is the minimum frame length in milliseconds, which caps the loop near 14 frames per
     * second.
     */
    private final long frameTime = 70L;
    /**
     * 0xfffffff means no key. pressedKey is delivered once per press, heldKey lasts until a
     * release is handled, and releasedKey is delivered once.
     */
    public int pressedKey, heldKey, releasedKey;
    /**
     * Counts frames since the last key press or tap, so the screen can tell how long heldKey has
     * been down.
     */
    public int idleCounter;
    private GameScreen panel;
    /**
     * Each slot holds a touch region as a key code plus bounds. Slots 1 and 2 are written by the
     * soft buttons and addItem fills slots 3 to 127, with 0xfffffff marking a free slot.
     */
    private int[] itemIds;
    private short[] itemX;
    private short[] itemY;
    private short[] itemWidth;
    private short[] itemHeight;
    public static int touchX, touchY;
    private boolean stopped;
    /**
     * This is the loading step for drawState; any negative value hands logic and painting to the
     * GameScreen.
     */
    private int state = 0;
    private Image frameImage;
    /**
     * Holds the character counts of the successive help lines cut from text; their sum must not
     * exceed the length of text, or drawSubstring throws.
     */
    public byte[] columnWidths = new byte[]{4, 8, 7, 7, 10, 1, 13, 16};
    public String text = "版本：V1.0中国大陆地区由示例出版公司独家发行 (C) 样例工坊 2004Power by EXAMPLE";
    public LevelData textTable;
    /**
     * drawList shows textTable entries 13 per page; page is zero-based and itemCount bounds the
     * last page.
     */
    public int page, pageCount;
    public int itemCount;

    /**
     * Recent digit keys are stored as hex nibbles, with the newest in the lowest nibble.
     */
    public static int inputBuffer = 0;
    /**
     * Keeps six nibbles before each shift, so at most seven digits survive.
     */
    public static int keyMask = 0xffffff;
    private static int inputIdle = 0;
    private static byte layoutPad = 6;

    public static boolean keypadRemapped = false;
    /**
     * The timer state is shared and is checked once per frame by updateTimer; timerMode 0 leaves
     * it idle.
     */
    private static long timerStart;
    private static long timerDeadline;//截至时间
    private static boolean timerRepeat;
    private static int timerMode;
    public static boolean enabled = true;

    public GameApp() {
        setFullScreenMode(true);
        panel = new GameScreen(this);
        pressedKey = 0xfffffff;
        heldKey = 0xfffffff;
        releasedKey = 0xfffffff;
        idleCounter = 0;
        stopped = false;

        itemIds = new int[128];//注册控件的状态信息，128个控件
        itemX = new short[128];
        itemY = new short[128];
        itemWidth = new short[128];
        itemHeight = new short[128];
        // Must run before any hit test so that every slot starts as free.
        clearItems();
    }

    public void stop() {
        stopped = true;
    }

    public void run() {
        try {
            while (!stopped) {
                updateTimer();
                // The deadline is taken before painting, so a slow frame shortens the wait instead
                // of adding to it.
                long deadline = System.currentTimeMillis() + frameTime;
                repaint();//请求重绘
                // Blocks until paint has run, so each pass of the loop steps the game exactly
                // once.
                serviceRepaints();//立刻刷新界面
                // Busy-waits with yield; a frame that already took longer than 70 ms starts the
                // next one at once.
                while (deadline > System.currentTimeMillis()) {//得到帧率
                    Thread.yield();
                }
            }
        } catch (Exception e) {
        }
        // Reached after stop() or after any exception, which is swallowed.
        Gamelet.instance.notifyDestroyed();
    }

    private void process() {
        // Logic runs only after loading; during loading, drawState advances state instead.
        if (state < 0) {
            panel.enterState();
            applyInput();
            panel.update();
        }
        System.gc();
    }

    private void applyInput() {
        panel.handleKey(pressedKey);
        // Cleared after one delivery so that a single press acts only once.
        pressedKey = 0xfffffff;

        idleCounter++;
        panel.handleKeyEvent(heldKey, idleCounter);

        // A release ends the hold, so from the next frame handleKeyEvent sees no key.
        if (releasedKey != 0xfffffff) {
            panel.onKeyRelease(releasedKey);
            releasedKey = 0xfffffff;
            heldKey = 0xfffffff;
        }
    }

    //绘制
    public void paint(Graphics g) {
        if (panel == null) {
            return;
        }
        process();
        if (state < 0) {
            panel.paint(g);
        } else {
            drawState(g);
        }
    }

    private void drawState(Graphics g) {
        switch (state) {
            case 0:
                // Shows the image from the first read at (5,5) on white, and keeps the second read
                // for the progress animation in states 1 and 2.
                SpriteSheet sprite = new SpriteSheet('l', 0, 0);
                frameImage = sprite.readImage();
                panel.clear(g, 0xffffff); //背景填充白色
                sprite.loadFrame(0);
                g.drawImage(frameImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                frameImage = null;
                frameImage = sprite.readImage();
                sprite.close();
                sprite.clearCache();
                sprite = null;
                state = 10;
                break;
            // Only the bottom 51-pixel strip is redrawn. In the first pass, frames 1 to 5 give x =
            // frame*48-48, so 0, 48 and so on up to 192; the sixth step resets frame and sets
            // tick. In the second pass, x = 192-frame runs from 191 down to 186, and frame 6 moves
            // on to state 20.
            case 1://第一次加载
                g.setColor(0xffffff);
                g.fillRect(0, 269, 240, 51);
                if (panel.tick == 0) {
                    panel.frame++;
                    if (panel.frame > 5) {
                        panel.tick = 1;
                        panel.frame = 0;
                    }
                    g.drawImage(frameImage, panel.frame * 48 - 48, 320, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    panel.frame++;
                    if (panel.frame > 5) {
                        state = 20;
                    }
                    g.drawImage(frameImage, 192 - panel.frame, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            // tick arrives here as 1 and counts up to 10, which is nine frames, before state -100
            // hands over to the GameScreen.
            case 2://第二次加载
                g.setColor(0xffffff);
                g.fillRect(0, 269, 240, 51);
                g.drawImage(frameImage, 187, 320, Graphics.BOTTOM | Graphics.LEFT);
                panel.tick++;
                if (panel.tick == 10) {
                    System.gc();
                    panel.setNextState(0);
                    state = -100;
                }
                break;
            case 10://第一次初始化界面
                panel.frame = 0;
                panel.tick = 0;
                panel.initGame();
                state = 1;
                break;
            case 20:
                panel.loadActorSheet();//第二次加载
                state = 2;
                break;
        }
    }

    public void drawHelp(Graphics g) {
        g.setColor(0x1d233f);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x5b6689);
        g.drawRect(1, 1, 237, 317);
        g.setColor(0xffffff);
        int lineY = 10;
        int offset = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            // Each line starts where the previous one ended; with widths 4 and 8, the second line
            // covers characters 4 to 11.
            g.drawSubstring(text, offset, columnWidths[i], 5, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 22;
            offset += columnWidths[i];
        }
        drawLeftButton(g, "返回", 0xffffff);
    }

    public void drawList(Graphics g) {
        g.setColor(0x1d233f);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x5b6689);
        g.drawRect(1, 1, 237, 317);
        g.setColor(0xffffff);
        // The arrows register 52 and 54, the char values of '4' and '6', so tapping them acts like
        // those keypad keys, including in the digit buffer.
        if (page > 0) {
            g.drawLine(6, 160, 6, 154);
            g.drawLine(5, 160, 2, 157);
            g.drawLine(2, 157, 5, 154);
            addItem(52, 0, 146, 24, 24);
        }
        if (page < pageCount - 1) {
            g.drawLine(233, 160, 233, 154);
            g.drawLine(234, 160, 237, 157);
            g.drawLine(237, 157, 234, 154);
            addItem(54, 216, 146, 24, 24);
        }
        int lineY = 7;
        // For example, page 2 starts at entry 26 and shows entries up to 38, stopping early at
        // itemCount.
        int index = page * 13;
        for (int i = 0; i < 13 && index < itemCount; index++) {
            g.drawString(textTable.getString(index), 10, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 22;
            i++;
        }
        g.drawString("- " + (page + 1) + "/" + pageCount + " -", 120, 317, Graphics.BOTTOM | Graphics.HCENTER);
        drawLeftButton(g, "返回", 0xffffff);
    }

    public void drawLeftButton(Graphics g, String text, int color) {
        g.setColor(color);
        g.drawString(text, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        // Writes slot 2 directly and replaces any earlier left button; a tap there reports key
        // code -7.
        itemIds[2] = -7;
        itemX[2] = 0;
        itemY[2] = 296;
        itemWidth[2] = (short) (2 + font.stringWidth(text));
        itemHeight[2] = 24;
    }

    public void drawRightButton(Graphics g, String text, int color) {
        g.setColor(color);
        g.drawString(text, 237, 318, Graphics.BOTTOM | Graphics.RIGHT);
        // Slot 1 reports key code -6; it starts at the left edge of the right-aligned text.
        itemIds[1] = -6;
        itemX[1] = (short) (237 - font.stringWidth(text));
        itemY[1] = 296;
        itemWidth[1] = (short) (240 - itemX[0]);
        itemHeight[1] = 24;
    }

    public void clearItems() {//清空注册控件
        // Also frees the soft-button slots, so those buttons answer taps again only after they are
        // redrawn.
        for (int i = 0; i < 128; i++) {
            itemIds[i] = 0xfffffff;
        }
    }

    /**
     * Returns the slot used. It returns -1 if code already sits in slots 3 to 127, keeping the old
     * area, or -2 when every slot is taken. The hit tests treat centerX and centerY as the
     * top-left corner.
     */
    public int addItem(int code, int centerX, int centerY, int width, int height) {//注册控件
        for (int i = 3; i < 128; i++) {
            if (itemIds[i] == code) {
                return -1;
            }
        }
        for (int i = 3; i < 128; i++) {
            if (itemIds[i] == 0xfffffff) {
                itemIds[i] = code;
                itemX[i] = (short) centerX;
                itemY[i] = (short) centerY;
                itemWidth[i] = (short) width;
                itemHeight[i] = (short) height;
                return i;
            }
        }
        return -2;
    }

    /**
     * Only records the key; the screen sees it in the next frame's applyInput.
     */
    public void keyPressed(int key) {
        pressKey(key);
        pressedKey = key;
        heldKey = key;
        idleCounter = 0;
    }

    public void keyReleased(int key) {
        releasedKey = key;
    }

    /**
     * Maps '1' to '9' onto 1 to 9 and anything else, '0' included, onto -1. When remapped, the
     * outer columns swap: 1 gives (3%3)<<1 = 0 and becomes 1+2 = 3, while 3 gives 3-4+2 = 1. Keys
     * 2, 5 and 8 stay put, and 4 swaps with 6 and 7 with 9.
     */
    public static int keyToIndex(int keyCode) {
        if (keyCode <= '9' && keyCode >= '1') {
            int index = keyCode - '1' + 1;
            if (keypadRemapped) {
                index = index - ((index + 2) % 3 << 1) + 2;
            }
            return index;
        }
        return -1;
    }

    public static void pushKey(int number) {
        // A negative number clears the buffer, so any non-digit key resets it.
        if (number < 0) {
            inputBuffer = 0;
            return;
        }

        inputBuffer &= keyMask;
        // The low nibble is zero only when the buffer is empty, since digits are 1 to 9. Pressing
        // 1 and then 2 gives 0x1, then 0x12.
        if ((inputBuffer & 0xf) != 0) {
            inputBuffer <<= 4;
        }
        inputBuffer += number;
        inputIdle = 0;
    }

    public static void pressKey(int keyCode) {
        pushKey(keyToIndex(keyCode));
    }

    public static void resetInput() {
        pushKey(-1);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public void pointerPressed(int x, int y) {
        idleCounter = 0;
        touchX = x;
        touchY = y;

        // Takes the first area, in slot order, that contains the point, edges included, so the
        // soft buttons in slots 1 and 2 win over overlapping items.
        for (int j = 0; j < 128; j++) {
            if (itemIds[j] != 0xfffffff) {
                if (x >= itemX[j] && y >= itemY[j] && x <= itemX[j] + itemWidth[j] && y <= itemY[j] + itemHeight[j]) {
                    pressedKey = itemIds[j];
                    heldKey = itemIds[j];
                    // A tap also feeds the digit buffer: codes 52 and 54 append 4 and 6, while
                    // other codes clear it.
                    pressKey(itemIds[j]);
                    break;
                }
            }
        }
    }

    public void pointerDragged(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public void pointerReleased(int x, int y) {
        // There is no break, so on overlap the highest matching slot is released. A release
        // outside every area leaves heldKey held.
        for (int j = 0; j < 128; j++) {
            if (itemIds[j] != 0xfffffff) {
                if (x >= itemX[j] && y >= itemY[j] && x <= itemX[j] + itemWidth[j] && y <= itemY[j] + itemHeight[j]) {
                    releasedKey = itemIds[j];
                }
            }
        }
    }

    public static void startRepeatingTimer(long deadTime) {
        timerStart = System.currentTimeMillis();
        timerDeadline = timerStart + deadTime;
        timerRepeat = true;
    }

    public static void startOneShotTimer(long deadTime) {
        timerStart = System.currentTimeMillis();
        timerDeadline = timerStart + deadTime;
        timerRepeat = false;
    }

    //更新timer
    private static void updateTimer() {
        // In mode 1, each time the deadline passes the timer restarts with the same length and
        // timerRepeat flips; 500 ms gives a new 500 ms deadline from the frame that noticed it.
        // Mode 2 renews a one-second period. Because the check runs once per frame, restarts can
        // lag by up to a frame, and the lag accumulates.
        switch (timerMode) {
            case 1:
                if (timerDeadline <= System.currentTimeMillis()) {
                    if (timerRepeat) {
                        startOneShotTimer(timerDeadline - timerStart);
                    } else {
                        startRepeatingTimer(timerDeadline - timerStart);
                    }
                }
                break;
            case 2:
                if (timerDeadline <= System.currentTimeMillis()) {
                    startRepeatingTimer(1000);
                }
                break;
        }
    }

    public static void startDelayedTimer(long deadTime) {
        // Mode 1 makes updateTimer keep renewing this period.
        timerMode = 1;
        startRepeatingTimer(deadTime);
    }

    public static void startIdleTimer() {
        timerMode = 2;
        startRepeatingTimer(1000);
    }
}
