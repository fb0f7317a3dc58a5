/*
 * Runs the game's screen state machine. Key handlers only store a target in nextState, and
 * enterState later commits it: it resets frame and tick, rebuilds the touch areas through
 * app.addItem and loads what the new state needs, while update and paint switch on the current
 * state. A new run passes through state 18 (fade) and state 17 (wipe plus act title), then enters
 * the state held in the low nibble of the current scriptCodes entry: 10 runs the Stage, 11 reveals
 * story text, 12 plays a ScriptScene. scriptIndex is shared by enterState, paint and
 * loadStoryText, so advanceScript must run before any of them reads scriptCodes. initGame must run
 * before any state uses spriteSheet, game, scene or music.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
	public int state;
	/**
	 * A negative value means no transition is pending, and enterState returns at once.
	 */
	public int nextState = -1;
	public int frame;
	public int tick;
	private int cursor;
	public int offset;
	private GameApp app;
	public Stage game;
	private static Random rand;
	public SpriteSheet spriteSheet;
	/**
	 * Entries are four characters long; drawPauseMenu picks one at cursor * 4, and index 12 is the
	 * alternate label shown for cursor 1 while the volume is 0.
	 */
	private String pauseLabels = "继续游戏音效 开退出游戏音效 关";
	/**
	 * Four entries of four characters each; length / 4 gives the cursor range of 4, and drawGrid
	 * draws each entry as one vertical column.
	 */
	private String menuLabels = "开始游戏游戏说明关  于退出游戏";
	private final int buttonCount = 4;
	public SpriteSheet scriptSheet;
	public byte[] foePalettes;
	public byte[] allEnemiesBuffer;
	public TileHeader[] tiles;
	public byte[] paletteIndexes = { -1, -1, -1, -1, -1, -1, 0, 1, -1, -1, -1, 2 };
	/**
	 * Three-character slices, selected by scriptIndex * 3 in the state 17 paint.
	 */
	private String actTitles = "   第一幕   第二幕   最终幕         ";
	public Image backdropImage;
	public Image backImage;
	public Image boxImage;
	public Image bottomBarImage;
	/**
	 * keypadX, keypadY, keypadWidth and keypadHeight are parallel arrays: index i is the touch
	 * rectangle registered in state 10 under key code 48 + i, the digits '0' to '9'.
	 */
	private static final int[] keypadX =
							 { 2, 118, 43, 186, 9, 142, 77, 105, 43, 200 };
	private static final int[] keypadY =
							 { 151, 194, 204, 194, 238, 228, 238, 282, 272, 282
							 };
	private static final int[] keypadWidth =
							 { 25, 32, 32, 32, 32, 55, 32, 32, 32, 32 };
	private static final int[] keypadHeight =
							 { 25, 32, 32, 32, 32, 55, 32, 32, 32, 32 };
	/**
	 * Starts at -1 so that the first advanceScript selects entry 0; resetStage sets it back to -1.
	 */
	private byte scriptIndex = -1;
	// low nibble: state of the scene, high nibble: stage number
	private byte[] scriptCodes = { 0x1B, 0x1C, 0x1A, 0x2C, 0x2A, 0x3C, 0x3A, 0x2B };
	private LevelData storyText;
	private int textColumn;
	private int textRow;
	/**
	 * The story text grid is 8 columns by 8 rows; each column shows one string of storyText.
	 */
	private int textColumns = 8;
	private int textRows = 8;
	private int lineIndex;
	private int blinkTimer;
	private boolean textDone;
	public ScriptScene scene;
	public MidiPlayer music;

	public GameScreen(GameApp app)
	{
		this.app = app;
		GameApp.resetInput();
		state = -1;
		// rand is static, so each new GameScreen replaces the generator that randomInt uses for
		// every caller.
		rand = new Random(System.currentTimeMillis());
		rand.setSeed(System.currentTimeMillis());
	}

	/**
	 * Returns a value from i to j inclusive: the remainder of a non-negative draw modulo (j - i +
	 * 1), shifted by i. For i = 2 and j = 5 the remainder is 0 to 3, giving 2 to 5.
	 */
	public static int randomInt(int i, int j)
	{
		return Math.abs(rand.nextInt()) % ((j - i) + 1) + i;
	}

	/**
	 * The reads below must keep this order, because each readImage and nextFrame consumes the next
	 * frame from the same stream of the 'r' sheet.
	 */
	public void initGame() {
		game = new Stage(this);
		scene = new ScriptScene(this);
		tiles = new TileHeader[5];
		allEnemiesBuffer = new byte[4];
		app.text = "勇者神龟斗恶龙 "+app.text;
		app.columnWidths[0] = 7;
		app.columnWidths[1] = 1;

		game = new Stage(this);

		// With initialFrame 2, frames 0 and 1 stay in memory for loadFrame(1). Frames from 2
		// onward are streamed one after another by the calls that follow.
		spriteSheet = new SpriteSheet('r', 2, 0);

		game.pauseImage = spriteSheet.readImage();

		backImage = spriteSheet.readImage();

		game.hudIcon = spriteSheet.readImage();

		bottomBarImage = spriteSheet.readImage();

		boxImage = spriteSheet.readImage();

		// Each TileHeader reads its own frame from the stream that nextFrame returns.
		for (int gi = 0; gi < tiles.length; gi++)
			tiles[gi] = new TileHeader(spriteSheet.nextFrame());

		game.spawnPlayer();

		Log.log("start read help");

		app.textTable = new LevelData(spriteSheet.nextFrame());
		Log.log("end read help");
		Log.log(app.textTable.toString());
		app.itemCount = app.textTable.count;
		// 13 lines per help page
		app.pageCount = (app.itemCount / 13);
		// A partial page adds one more page: 27 items give 27 / 13 = 2 full pages plus one, so 3.
		if (app.itemCount % 13 != 0) {
			app.pageCount += 1;
		}
		// Closing is possible here because loadFrame(1) later decodes from the in-memory bytes,
		// not from the stream.
		spriteSheet.close();

		// The 'm' sheet is opened only to read its offset table. loadStoryText and the scene
		// loading in enterState reopen it with seekFrame.
		scriptSheet = new SpriteSheet('m', 0, 0);
		scriptSheet.close();

		music = new MidiPlayer(1);
	}

	public void loadActorSheet()
	{
		// Frames below 0x89 are kept in memory with 60 cache slots, so the stream can be closed
		// right away.
		game.actorSheet = new SpriteSheet('a', 0X89, 60);
		game.actorSheet.close();
	}

	/**
	 * Draws the part of the image that starts at (ox, oy) onto (x, y): the whole image is shifted
	 * by that amount and clipped to width by height. Anchor 20 is TOP|LEFT, and the clip is reset
	 * to the full 240x320 screen afterwards.
	 */
	public static void drawClippedImage(Graphics graphics, Image image, int x, int y,int ox, int oy, int width, int height)
	{
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - ox, y - oy, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Steps one forward. At range, the value wraps to 0 when b1 is true and stays at range - 1
	 * when it is false: wrapNext(2, 3, true) is 0 and wrapNext(2, 3, false) is 2.
	 */
	public static int wrapNext(int value, int range, boolean b1) {
		if (++value >= range) {
			if (b1) {
				value = 0;
			} else {
				value = range - 1;
			}
		}
		return value;
	}

	/**
	 * Mirrors wrapNext: wrapPrev(0, 3, true) is 2 and wrapPrev(0, 3, false) is 0.
	 */
	public static int wrapPrev(int value, int dimension, boolean b1) {
		if (--value < 0) {
			if (b1) {
				value = dimension - 1;
			} else {
				value = 0;
			}
		}
		return value;
	}

	/**
	 * -7 resumes the Stage in state 10. The select keys (-6, -5 and '5') act on the cursor: 0
	 * resumes, 1 switches the volume between 0 and 255, and 2 opens the quit prompt in state 21.
	 * '6'/-4 and '4'/-3 move the cursor through the 3 entries with wrapping.
	 */
	private void handlePauseMenuKey(int code) {
		switch (code) {
		case -7:
			setNextState(10);
			break;
		case -6:
		case -5:
		case 53:
			switch (cursor) {
			case 0:
				setNextState(10);
				return;
			case 1:
				// Only later MidiPlayer.play calls see this change, because play returns at once
				// while the volume is 0.
				MidiPlayer.volume = MidiPlayer.volume != 0 ? 0 : 255;
				return;
			case 2:
				setNextState(21);
				return;
			default:
				return;
			}
		case 54:
		case -4:
			cursor = wrapNext(cursor, 3, true);
			break;
		case 52:
		case -3:
			cursor = wrapPrev(cursor, 3, true);
			break;
		}
	}

	/**
	 * The select keys act on the cursor: entry 0 starts a new run through resetStage, 1 goes to
	 * state 4, 2 goes to state 3, and 3 stops the app. The touch codes 34833 to 34836 equal 0x8810
	 * | 1 to 0x8810 | 4, the ids that drawButton registers for buttons 1 to 4.
	 */
	private void handleMainMenuKey(int keyCode)
	{
		switch (keyCode)
		{
		case 53:
		case -6:
			switch (cursor) {
			case 0:
				resetStage();
				break;
			case 1:
				setNextState(4);
				break;
			case 2:
				setNextState(3);
				break;
			case 3:
				app.stop();
				break;
			default:
				break;
			}
			break;
		case 56:
		case -2:
			cursor = wrapNext(cursor, menuLabels.length() / 4, true);
			break;
		case 50:
		case -1:
			cursor = wrapPrev(cursor, menuLabels.length() / 4, true);
			break;
		// touch areas of the menu buttons
		case 34833:
			resetStage();
			break;
		case 34834:
			setNextState(4);
			break;
		case 34835:
			setNextState(3);
			break;
		case 34836:
			app.stop();
			break;
		}
	}

	/**
	 * Only state 10 reacts, passing '2', '4', '6' and '8' to GameApp.pressKey; type is not read.
	 */
	public void handleKeyEvent(int code, int type) {
		switch (state) {
		case 10:
			switch (code) {
			case 50:
			case 52:
			case 54:
			case 56:
				GameApp.pressKey(code);
				return;
			}
			return;
		}
	}

	public void onKeyRelease(int keyCode)
	{
		switch (state)
		{
		default:
			return;
		}
	}

	/**
	 * Most cases return. Cases 11 and 12 break instead, so that they reach the skip check at the
	 * end.
	 */
	public void handleKey(int keyCode)
	{
		switch (state) {
		case 0:
			// Any code except 0xfffffff leaves the title screen for the main menu.
			if (keyCode != 0xfffffff) {
				setNextState(1);
			}
			return;
		case 1:
			handleMainMenuKey(keyCode);
			return;
		case 3:
			if (keyCode == -7)
				setNextState(1);
			return;
		case 4:
			handleScrollKey(keyCode);
			return;
		case 10:
			game.onKey(keyCode);
			return;
		case 11:
			// Continuing with a select key works only after the whole text has been shown, while
			// -7 skips at any time through the check below.
			if (textDone)
			{
				switch (keyCode)
				{
				case -6:
				case -5:
				case 53:
					setNextState(18);
					break;
				}
			}
			break;
		case 12:
			break;
		case 19:
			if (keyCode == -7)
				setNextState(1);
			return;
		case 20:
			handlePauseMenuKey(keyCode);
			return;
		case 21:
			switch (keyCode) {
			case -7:
				setNextState(1);
				return;
			case -6:
				setNextState(10);
				return;
			}
			return;
		default:
			return;
		}
		// scenes 11 and 12 are skipped with the left soft key
		if (keyCode == -7) {
			setNextState(18);
		}
	}

	/**
	 * In state 0, frame cycles from 0 to 7, and paint shows the prompt for frames 0 to 3, which
	 * makes it blink. In state 10 the Stage advances one step.
	 */
	public void update() {
		switch (state) {
		case 0:
			frame++;
			frame &= 7;
			break;
		case 10:
			game.tick();
			break;
		}
	}

	public void enterState() {
		if (nextState < 0) {
			return;
		}
		// Dropping the old touch areas first means each state registers only its own.
		app.clearItems();
		state = nextState;
		nextState = -1;
		frame = 0;
		tick = 0;
		switch (state) {
		case 0:
			spriteSheet.loadFrame(1);
			music.play();
			GameApp.pause(50L);
			// A single touch area covers the whole title screen.
			app.addItem(144, 0, 0, 240, 320);
			break;
		case 1:
			cursor = 0;
			MidiPlayer.stopPlaying();
			GameApp.resetInput();
			spriteSheet.loadFrame(1);
			break;
		case 4:
			app.page = 0;
			break;
		case 10:
			for (int i = 0; i <= 9; i++)
				app.addItem(48 + i, keypadX[i], keypadY[i], keypadWidth[i],
						keypadHeight[i]);
			// A 38x28 touch area in the top-right corner.
			app.addItem(39321, 240 - 38, 0, 38, 28);
			break;
		case 17:
			// Advancing first makes scriptCodes[scriptIndex] the entry being entered; after
			// resetStage, -1 becomes 0.
			advanceScript();
			// The low nibble chooses what to load here. The state 17 paint later sets nextState to
			// this same nibble.
			switch (scriptCodes[scriptIndex] & 0xF) {
			case 10:
				spriteSheet.clearCache();
				// The high nibble is the level number: 0x2A loads level 2.
				game.loadLevel(scriptCodes[scriptIndex] >> 4);
				return;
			case 11:
				spriteSheet.clearCache();
				loadStoryText();
				return;
			case 12:
				spriteSheet.clearCache();
				// Entry n selects scene frame 3 + (n - 1) * 2: 1 gives 3 and 3 gives 7.
				scene.load(scriptSheet.seekFrame(0x03
						+ (((scriptCodes[scriptIndex] >> 4) - 1) << 1)));
				scriptSheet.close();
				return;
			default:
				return;
			}
		case 20:
			cursor = 0;
			int viewsTop = 107;
			// The codes 0x34, 0x35 and 0x36 equal '4', '5' and '6', the same codes
			// handlePauseMenuKey handles for left, select and right.
			app.addItem(0x34, 0, viewsTop, 28, 28);
			app.addItem(0x36, 240 - 28, viewsTop, 28, 28);
			app.addItem(0x35, 70, viewsTop, 100, 28);
			break;
		}
	}

	public void setNextState(int step)
	{
		nextState = step;
	}

	public void clear(Graphics g, int c) {
		g.setColor(c);
		g.fillRect(0, 0, 240, 320);
	}

	public void paint(Graphics graphics) {
		graphics.setFont(GameApp.font);
		switch (state) {
		case 0:
			graphics.drawImage(spriteSheet.currentImage, 0, 0, 20);
			// The prompt is drawn black at four one-pixel offsets, then white on top. Anchor 17 is
			// HCENTER|TOP and 33 is HCENTER|BOTTOM.
			if (frame < 4) {
				// outlined prompt text
				graphics.setColor(0);
				graphics.drawString("按任意键开始", (240 >> 1) - 1, 200, 17);
				graphics.drawString("按任意键开始", (240 >> 1) + 1, 200, 17);
				graphics.drawString("按任意键开始", 240 >> 1, 201, 17);
				graphics.drawString("按任意键开始", 240 >> 1, 199, 17);
				graphics.setColor(0xffffff);
				graphics.drawString("按任意键开始", 240 >> 1, 200, 17);
			}
			graphics.setColor(0);
			graphics.drawString("游戏乐园", (240 >> 1) + 1, 320 - 22 + 1, 33);
			graphics.drawString("www.game-portal.example", (240 >> 1) + 1, 320, 33);
			graphics.setColor(0xffffff);
			graphics.drawString("游戏乐园", 240 >> 1, 320 - 22, 33);
			graphics.drawString("www.game-portal.example", 240 >> 1, 320 - 1, 33);
			break;
		case 1:
			graphics.drawImage(spriteSheet.currentImage, 0, 0, 20);
			drawGrid(graphics);
			break;
		case 3:
			app.drawHelp(graphics);
			break;
		case 4:
			app.drawList(graphics);
			break;
		case 10:
			game.render(graphics);
			graphics.drawImage(bottomBarImage, 0, 180, 20);
			break;
		case 11:
			drawStoryText(graphics);
			break;
		case 12:
			drawScene(graphics);
			graphics.drawImage(bottomBarImage, 0, 180, 20);
			graphics.setColor(15783441);
			graphics.fillRect(0, 320 - 22 - 3, 240, 25);
			drawLeftSoftKey(graphics, "跳过", 0);
			break;
		case 17:
			// The background of the upcoming state is drawn first, and the black wipe is drawn
			// over it.
			switch (scriptCodes[scriptIndex] & 0xF) {
			case 10:
				game.drawBackground(graphics);
				game.drawHud(graphics);
				graphics.drawImage(bottomBarImage, 0, 180, 20);
				break;
			case 11:
				graphics.setColor(12948480);
				graphics.fillRect(0, 0, 240, 69);
				graphics.fillRect(0, 251, 240, 69);
				graphics.setColor(15254123);
				graphics.fillRect(0, 69, 240, 182);
				break;
			case 12:
				scene.drawBackground(graphics);
				game.drawHud(graphics);
				graphics.drawImage(bottomBarImage, 0, 180, 20);
				break;
			}

			// wipe from the right, then show the act title
			graphics.setColor(0x0);
			graphics.fillRect(frame << 4, 0, 240 - (frame << 4), 320);
			// frame advances once per paint, not in update. The wipe ends after 16 paints, when
			// frame reaches 16 and the entry's low nibble becomes nextState. For example, at frame
			// 5 black covers x 80 to 240.
			frame++; 
			if (frame > 15) {
				setNextState(scriptCodes[scriptIndex] & 0xF);
			}
			graphics.setColor(0xffffff);
			// Entry 1 shows characters 3 to 5.
			graphics.drawSubstring(actTitles, (scriptIndex * 3), 3, 240 >> 1,
					320 >> 3, 17);
			break;
		case 18:
			graphics.setColor(0x0);
			// Black grows from the left edge, the reverse of the state 17 wipe, also over 16
			// paints.
			graphics.fillRect(0, 0, frame << 4, 320);
			frame++;
			if (frame > 15) {
				// With 8 entries, index 7 is the last, so the run returns to the main menu instead
				// of entering state 17 again.
				if (scriptIndex + 1 >= scriptCodes.length) {
					setNextState(1);
					break;
				}
				setNextState(17);
			}
			break;
		case 19:
			drawHighlightBar(graphics, 320 >> 3);
			graphics.setColor(0x0);
			graphics.drawString("游  戏  结  束", 240 >> 1, 320 >> 3, 17);
			graphics.setColor(15783441);
			graphics.fillRect(0, 320 - 22 - 3, 240, 25);
			drawLeftSoftKey(graphics, "结束", 0);
			break;
		case 20:
			drawPauseMenu(graphics);
			break;
		case 21:
			drawHighlightBar(graphics, 110);
			graphics.setColor(0x0);
			graphics.drawString("要退出游戏吗", 240 >> 1, 110, 17);
			graphics.setColor(15783441);
			graphics.fillRect(0, 320 - 22 - 3, 240, 25);
			drawLeftSoftKey(graphics, "退出", 0);
			drawRightSoftKey(graphics, "继续", 0);
			break;
		}
	}

	public void drawRightSoftKey(Graphics g, String text, int y)
	{
		app.drawRightButton(g, text, y);
	}

	public void drawLeftSoftKey(Graphics g, String text, int y)
	{
		app.drawLeftButton(g, text, y);
	}

	private void drawPauseMenu(Graphics g)
	{
		 int r2 = 110;
		 drawHighlightBar(g, r2);

		// Cursor 2 gives index 8. Cursor 1 shows index 4, or index 12 when the volume is 0.
		int itemIndex = cursor << 2;
		switch (cursor) {
		case 1:
			if (MidiPlayer.volume == 0) {
				itemIndex = 12;
			}
			break;
		}
		g.drawSubstring(pauseLabels, itemIndex, 4, 240 >> 1,  r2, 17);
		 // The arrows sit 15 pixels below the label's top edge, near x 17 to 21 and x 218 to 222.
		 r2 += 15;
		 
		 // left and right arrows
		 g.drawLine(21, r2, 21,  r2 - 6);
		 g.drawLine(20, r2, 17,  r2 - 3);
		 g.drawLine(17,  r2 - 3, 20, r2 - 6);

		 g.drawLine(218, r2, 218,  r2 - 6);
		 g.drawLine(219, r2,222,  r2 - 3);
		 g.drawLine(222, r2 - 3, 219, r2 - 6);

	}

	private void drawGrid(Graphics graphics) {
		int cellPad = 2;
		final int cellHeight = 104;
		// 320 - 104 - 2 puts the buttons at y 214.
		int baseY = 320 - cellHeight - cellPad;
		drawButtonRow(graphics, baseY);
		graphics.setColor(0);
		// Text column c is centred at x 79 + 27c, over button c + 1, which spans x 66 + 27c to 90
		// + 27c. Each menu entry therefore sits on the button whose touch code handleMainMenuKey
		// maps to the same action.
		int localX = 79;
		// menu texts are written vertically, one character per row
		for (int col = 0; col < 4; col++) {
			int gridY = baseY + 8;
			for (int row = 0; row < 4; row++) {
				graphics.drawSubstring(menuLabels, (col << 2) + row, 1, localX, gridY,
						17);
				gridY += 22;
			}
			localX += 27;
		}
	}

	/**
	 * The pages clamp instead of wrapping: page stays between 0 and pageCount - 1.
	 */
	private void handleScrollKey(int keyCode)
	{
		switch (keyCode)
		{
		case -7:
			setNextState(1);
			break;
		case -4:
		case 54:
			app.page = wrapNext(app.page, app.pageCount, false);
			break;
		case -3:
		case 52:
			app.page = wrapPrev(app.page, app.pageCount, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the button, draws two pairs of black lines near its top and bottom edges, and
	 * registers its rectangle under 0x8810 | icon.
	 */
	private void drawButton(Graphics g, int icon, int x, int y, int w, int h,
			int bg) {
		g.setColor(bg);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawLine(x, y + 2, x + w - 1, y + 2);
		g.drawLine(x, y + 4, x + w - 1, y + 4);
		g.drawLine(x, (y + h - 3), x + w - 1, (y + h - 3));
		g.drawLine(x, (y + h - 5), x + w - 1, (y + h - 5));
		app.addItem(0x8810 | icon, x, y, w, h);
	}

	private void drawButtonRow(Graphics g, int y) {
		int spacing = 27;
		for (int i = 0; i < 6; i++) {
			// Six buttons 25 wide, 27 apart, starting at x 39, so the last ends at x 199.
			drawButton(g, i, 39 + spacing * i, y, 25, 104, 15783441);
		}
	}

	public void advanceScript() {
		scriptIndex++;
	}

	/**
	 * Entry n loads frame 9 + n - 1 of the 'm' sheet: 0x1B gives 9. The text cursor is reset so
	 * that the reveal starts at the top-right cell.
	 */
	private void loadStoryText()
	{
		storyText = null;
		storyText = new LevelData(scriptSheet.seekFrame(9
				+ (scriptCodes[scriptIndex] >> 4) - 1));
		scriptSheet.close();
		textColumn = 0;
		textRow = 0;
		lineIndex = 0;
		textDone = false;
		offset = -100;
	}

	public void drawScene(Graphics graphics) {
		// When the scene is finished, nothing is drawn on this paint; only the fade to state 18 is
		// requested.
		if (scene.isFinished()) {
			setNextState(18);
		} else {
			scene.render(graphics);
			game.drawHud(graphics);
		}
	}

	public void drawStoryText(Graphics graphics) {
		graphics.setColor(12948480);
		graphics.fillRect(0, 0, 240, 69);
		graphics.fillRect(0, 251, 240, 69);

		blinkTimer++;
		// textColumn | textRow is 0 only at the first cell of a page. There blinkTimer counts
		// through 8 values, and the text panel is repainted when it reaches 0, which erases the
		// previous page. Elsewhere blinkTimer alternates 0 and 1, so one character is drawn every
		// second paint.
		switch (textColumn | textRow)
		{
		case 0:
			blinkTimer &= 7;
			if (blinkTimer == 0)
			{
				graphics.setColor(15254123);
				graphics.fillRect(0, 69, 240, 182);
			}
			break;
		default:
			blinkTimer &= 1;
			break;
		}
		if (!textDone) {
			drawLeftSoftKey(graphics, "跳过", 0);

			// one character per step, columns from right to left
			if (blinkTimer <= 0) {
				graphics.setColor(12303291);
				// A grey copy is drawn one pixel to the right, then the coloured glyph. Character
				// textRow of line lineIndex goes to x 220 - 22 * column (column 0 at 220, column 7
				// at 66) and y 72 + 22 * row.
				graphics.drawSubstring(storyText.getString(lineIndex), textRow, 1, 221 - textColumn * 22,
						72 + textRow * 22, 20);
				graphics.setColor(10052358);
				graphics.drawSubstring(storyText.getString(lineIndex), textRow, 1, 220 - textColumn * 22,
						72 + textRow * 22, 20);
				textRow++;
				// After 8 rows, the next string starts in the next column to the left.
				if (textRow >= textRows) {
					textRow = 0;
					textColumn++;
					lineIndex++;
				}
				// After 8 columns the cursor returns to the top-right cell, which triggers the
				// panel repaint above.
				if (textColumn >= textColumns) {
					textRow = 0;
					textColumn = 0;
				}
				if (lineIndex >= storyText.count) {
					lineIndex = 0;
					textDone = true;
				}
			}
		} else
			drawRightSoftKey(graphics, "继续", 0);
	}

	/**
	 * Sets the starting values for a new run. scriptIndex goes back to -1, so the state 18 fade
	 * leads into state 17 with entry 0.
	 */
	private void resetStage() {
		scriptIndex = -1;
		game.lives = 2;
		game.score = 0;
		game.weapon = 1;
		game.flags = 1;
		setNextState(18);

	}

	/**
	 * A yellow band 28 pixels tall starts at y - 3, with black lines at y - 2 and y + 23, framing
	 * a 22-pixel text row that starts at y.
	 */
	public void drawHighlightBar(Graphics g, int y)
	{
		g.setColor(0xFFFF00);
		g.fillRect(0, y - 3, 240, 22 + 6);
		g.setColor(0x0);
		g.drawLine(0, y - 2, 240, y - 2);
		g.drawLine(0, y - 3 + 22 + 4, 240, y - 3 + 22 + 4);
	}
}
