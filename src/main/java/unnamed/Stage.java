/*
 * Runs one level: readLevel loads segment lengths and spawn events, and spawnNextRow puts each row
 * of events into four reusable enemy slots whose liveness is the bit set in activeMask. Each tick
 * moves the player from input, moves enemies through random move codes in updateActors, clamps
 * everyone to the lanes and to minScroll/maxScroll, then resolves hits, eases the camera and opens
 * or commits segments. The scroll bounds come from summed segment lengths: nextSegment extends
 * maxScroll, advanceSegment drags minScroll along until the camera is inside the new segment, and
 * seekSegment fixes both. spawnPlayer must run before loadLevel, which uses player.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {
	public SpriteSheet actorSheet;//角色、武器和道具的图
	public int lives;// 命
	public int score;
	/**
	 * Weapon 1 to 3; changing it through setWeapon also clears actorSheet's cache.
	 */
	public int weapon;
	public int flags;
	public byte[] weaponPalettes;
	private String barLabel;
	public Actor player;//英雄
	/**
	 * Screen x that updateScroll eases the player toward.
	 */
	private int cameraOffset;//相机位置
	/**
	 * Bit i set means actors[i] is live; loops over actors skip slots whose bit is clear.
	 */
	public int activeMask;//怪物激活位
	/**
	 * Per enemy, a queue of 4-bit move codes in the format Actor.useMove reads, with the newest
	 * code in the low nibble.
	 */
	private int[] moveCodes;//存放命令

	private Actor[] actors;
	/**
	 * Slot of the actor whose health bar is shown, or -1 for none.
	 */
	private int lastHit;// 最近被击中的怪物
	/**
	 * A negative slotY hides a pickup; slotX then holds the slot index of the enemy that will drop
	 * it.
	 */
	private int[] slotX;
	private int[] slotY;

	/**
	 * Pickup type per slot, 0 when empty; its image is actorSheet frame 64 + type.
	 */
	private byte[] pickups;
	private byte frameTick;

	public Image hudIcon;

	public Image pauseImage;

	public GameScreen game;

	/**
	 * Indexed by an enemy's previous move code; a larger entry widens the negative range of the
	 * random draw in updateActors, and a negative draw repeats that move.
	 */
	private static byte[] speedTable =
			{
					0, 0, 6, 0, 0, 3,
					6, 0, 6, 0
			};

	public int currentSegment;//配置表的segment
	/**
	 * Index of a segment being opened, 0 before any, and -1 once seekSegment has committed one.
	 */
	public int segmentWait;
	public int eventIndex;
	/**
	 * Row id of the last row of events spawned; -1 before the first.
	 */
	public int rowIndex;
	public int minScroll;
	public int maxScroll;
	public int scroll;
	public int baseY;//基线
	/**
	 * Two bits per 48-pixel backdrop tile, read by drawBackground.
	 */
	private long bgPattern;

	public int segmentCount;//段数
	public int eventCount;//事件数
	public int difficulty;//难度
	public short[] segmentLengths;
	public byte[] eventOffsets;
	public byte[] eventLanes;
	public byte[] eventRows;
	public byte[] eventRowIds;
	public byte[] eventTypes;
	public byte[] eventFlags;
	public byte[] eventValues;

	public Stage(GameScreen app) {
		lives = 3;
		score = 0;
		weapon = 1;
		flags = 1;
		barLabel = "魔龙";
		lastHit = -1;
		currentSegment = 0;
		segmentWait = 0;
		eventIndex = 0;
		rowIndex = -1;
		minScroll = 0;
		maxScroll = 0;
		scroll = 0;
		game = app;
		bgPattern = 0;
		moveCodes = new int[4];
		actors = new Actor[4];
		for (int i = 0; i < 4; i++) {
			actors[i] = new Actor(game);
		}
		slotX = new int[4];
		slotY = new int[4];
		pickups = new byte[4];
	}

	public void spawnPlayer() {
		player = new Actor(game);
		player.setState(0);
		player.health = 400;
		weapon = 1;
	}

	public void loadLevel(int level) {
		// Level numbers start at 1; the script frame is read and then the stream is closed.
		readLevel(game.scriptSheet.seekFrame(level - 1));
		game.scriptSheet.close();

		player.health = 400;
		player.posX = 20;
		player.posY = 20;
		player.vertOffset = 0;
		player.facing = 0;
		player.setAction(1, 0);
		for (int i = 0; i < 4; i++) {
			pickups[i] = 0;
		}

		activeMask = 0;
		// With no slot live, this spawns the first row and sets the scroll bounds.
		spawnNextRow();
	}

	public void render(Graphics g) {
		drawBackground(g);
		drawPickups(g);

		// Walks lanes from back to front in steps of 5 so nearer actors overlap farther ones; the
		// player draws before enemies in the same lane.
		for (int i = 0; i <= 50; i += 5) {
			if (player.posY == i) {
				player.draw(g, -scroll, baseY);
			}
			for (int j = 0; j < 4; j++) {
				if ((activeMask & 1 << j) != 0 && actors[j].posY == i) {
					actors[j].draw(g, -scroll, baseY);
				}
			}
		}

		g.setColor(0);
		g.fillRect(0, 0, 240, 25);
		drawHud(g);

		// While slot 0 holds a mode 4 actor, its bar is shown all the time in place of the last
		// one hit.
		if (actors[0].mode != 4) {
			lastHit = drawActorBar(g, lastHit);
		} else {
			drawActorBar(g, 0);
		}

		// Blinks pauseImage for 4 of every 8 ticks while a new segment is open.
		if (segmentWait > 0 && (frameTick & 7) > 3) {
			g.drawImage(pauseImage, 202, 40, 20);
		}

		g.setColor(0xffffff);
		g.drawString("暂停", 239, 0, 24);
	}

	public void drawHud(Graphics g) {
		g.setColor(0x5de4);
		g.fillRect(0, 148, 240, 32);
		g.setColor(0x49aada);
		g.drawRect(1, 149, 237, 29);
		g.setColor(0xffffff);
		g.drawString((new StringBuffer()).append("x").append(lives).toString(), 100, 177, 36);
		g.drawString((new StringBuffer()).append(score).append("").toString(), 200, 177, 40);
		g.drawImage(hudIcon, 2, 145, 20);

		int barX = 42;
		int barY = 173;
		g.setColor(0);
		g.drawRect(barX - 1, barY - 1, 51, 4);
		g.setColor(0xffff00);
		// health >> 3 maps the full 400 to 50 pixels inside the 51-wide frame; the red strip that
		// follows it loses 1 damage unit per frame, so 8 frames per pixel.
		g.fillRect(barX, barY, player.health >> 3, 3);
		if (player.pendingDamage > 0) {
			g.setColor(0x880000);
			g.fillRect(barX + (player.health >> 3), barY, player.pendingDamage >> 3, 3);
			player.pendingDamage--;
		}
	}

	private int drawActorBar(Graphics g, int targetIndex) {
		// Returns the index again while that actor is live, so the bar stays up, and -1 once it is
		// gone or when the slot holds a type 3 actor.
		if (targetIndex < 0) {
			return -1;
		}
		if (actors[targetIndex].mode == 3) {
			return -1;
		}
		int barX = 30;
		if (actors[targetIndex].mode == 4) {
			barX = 45;
		}
		if ((activeMask & 1 << targetIndex) != 0) {
			g.setColor(0);
			// A black strip one pixel lower, as wide as health plus pending damage, gives the bar
			// a shadow.
			g.fillRect(barX, 13, actors[targetIndex].health + actors[targetIndex].pendingDamage >> 3, 4);
			g.setColor(0xffff00);
			g.fillRect(barX, 12, actors[targetIndex].health >> 3, 4);
			if (actors[targetIndex].pendingDamage > 0) {
				g.setColor(0x880000);
				g.fillRect(barX + (actors[targetIndex].health >> 3), 12, actors[targetIndex].pendingDamage >> 3, 4);
				actors[targetIndex].pendingDamage--;
			}
			if (actors[targetIndex].mode == 4) {
				g.setColor(0);
				g.drawString(barLabel, 3, 2, 20);
				g.setColor(0xffff00);
				g.drawString(barLabel, 2, 1, 20);
			}
			if (actors[targetIndex].health <= 0) {
				g.setColor(0xff0000);
				// A red cross marks a defeated actor.
				g.drawLine(1, 2, 13, 14);
				g.drawLine(13, 2, 1, 14);
			}
			return targetIndex;
		} else {
			return -1;
		}
	}

	private void drawPickups(Graphics g) {
		for (int i = 0; i < 4; i++) {
			if (pickups[i] <= 0 || slotY[i] < 0) {
				continue;
			}
			int x = -scroll + slotX[i];
			int y = baseY + slotY[i];
			actorSheet.loadFrame(64 + pickups[i]);
			g.drawImage(actorSheet.currentImage, x, y, 33);
		}

	}

	public void drawBackground(Graphics g) {
		// Each 2-bit code picks a 48-pixel column of backdropImage (code minus 1), and a 0 code
		// wraps back to tile 0. For scroll 100, drawing starts with tile 2 at x -4.
		int tileIdx = scroll / 48;
		int drawX = -(scroll % 48);
		while (drawX < 240) {
			int pattern = (int) (bgPattern >> (tileIdx << 1) & 3L);
			if (pattern == 0) {
				tileIdx = 0;
				pattern = (int) (bgPattern >> (tileIdx << 1) & 3L);
			}
			pattern--;
			GameScreen.drawClippedImage(g, game.backdropImage, drawX, 25, pattern * 48, 0, 48, 73);
			drawX += 48;
			tileIdx++;
		}
		for (int bx = -(scroll % 64); bx < 240; bx += 64) {
			g.drawImage(game.backImage, bx, 98, 20);
		}

	}

	public void onKey(int keyCode) {
		switch (keyCode) {
		default:
			break;
		case '0': // '0'
			// Cycles 1 to 2 to 3 and back to 1.
			setWeapon(weapon % 3 + 1);
			break;
		case '5': // '5'
			for (int i = 0; i < 4; i++) {
				// Collects the first pickup within 5 lane units and nearer than its image width
				// horizontally, then drops pending input.
				if (pickups[i] <= 0 || Math.abs(slotY[i] - player.posY) > 5) {
					continue;
				}
				int r = actorSheet.getImageWidth(64 + pickups[i]);
				if (player.posX >= slotX[i] + r || player.posX <= slotX[i] - r) {
					continue;
				}
				collectPickup(i);
				player.setAction(12, 0);
				GameApp.inputBuffer = 0;
				break;
			}

			break;
		case -6:
			game.setNextState(20);
			break;
		case 39321:
			game.setNextState(21);
			break;
		}
	}

	public void tick() {
		// Player action 0 means its last sequence ended, which costs a life.
		if (player.action == 0) {
			loseLife();
			return;
		}
		frameTick++;
		// A matched input move consumes one nibble of the input buffer; otherwise the current
		// scripted sequence goes on.
		if (!player.useMove(GameApp.inputBuffer)) {
			player.update();
		} else {
			GameApp.inputBuffer <<= 4;
		}
		GameApp.keypadRemapped = player.facing != 0;
		// Zero health only forces action 2 once the player is back in action 1, so a running move
		// finishes first.
		if (player.action == 1 && player.health <= 0) {
			player.setAction(2, 0);
		}
		updateActors();
		if (player.posY < 0) {
			player.posY = 0;
		}
		if (player.posY > 50) {
			player.posY = 50;
		}
		if (player.posX < minScroll) {
			player.posX = minScroll;
		}
		if (player.posX > maxScroll) {
			player.posX = maxScroll;
		}
		// Clamping runs before hit tests and the camera update, so both see in-bounds positions.
		resolveCollisions();
		updateScroll();
		advanceSegment();
	}

	// 处理场景的滚动   
	private void advanceSegment() {
		// While a segment is opening, minScroll follows the camera so it cannot go back, and
		// actors or pickups left behind are dropped. With lengths 300 and 400, opening segment 1
		// makes maxScroll 700, and the segment is committed once scroll passes 300.
		if (segmentWait > 0) {
			int dist = segmentLengths[segmentWait];
			if (scroll > maxScroll - dist) {
				seekSegment(segmentWait);
			} else {
				minScroll = scroll;
				for (int j = 0; j < 4; j++) {
					if ((activeMask & 1 << j) != 0 && actors[j].posX < scroll) {
						activeMask &= ~(1 << j);
					}
				}

				for (int j = 0; j < 4; j++) {
					if (pickups[j] > 0 && slotX[j] < scroll) {
						pickups[j] = 0;
					}
				}

			}
		}
		// Type 3 actors do not hold back the next row.
		boolean clearedAll = true;
		for (int i = 0; i < 4; i++) {
			if ((activeMask & 1 << i) == 0) {
				continue;
			}
			if (actors[i].mode != 3) {
				clearedAll = false;
				break;
			}
		}

		if (clearedAll) {
			spawnNextRow();
		}
	}

	private void updateScroll() {
		if (player.facing == 0) {
			cameraOffset = 60;
		} else {
			cameraOffset = 180;
		}
		int relX = player.posX - scroll;
		if (Math.abs(relX - cameraOffset) < 5) {
			// Within 5 pixels of the target the camera snaps; otherwise it moves 5 per tick.
			// Facing right with posX 300 and scroll 200, relX is 100, so scroll becomes 205.
			scroll = player.posX - cameraOffset;
		} else {
			if (relX > cameraOffset) {
				scroll += 5;
			}
			if (relX < cameraOffset) {
				scroll -= 5;
			}
		}
		if (scroll < minScroll) {
			scroll = minScroll;
		}
		// This clamp runs after the minScroll one, so the right bound wins when the range is
		// narrower than the 240-pixel screen.
		if (scroll + 240 > maxScroll) {
			scroll = maxScroll - 240;
		}
	}

	public void updateActors() {
		for (int i = 0; i < 4; i++) {
			if ((activeMask & 1 << i) == 0) {
				continue;
			}
			// Drops move bits outside GameApp.keyMask, then shifts a pending code up to make room
			// for a new one.
			moveCodes[i] &= GameApp.keyMask;// 输入命令 根据模式
			if ((moveCodes[i] & 0xf) != 0) {
				moveCodes[i] <<= 4;
			}
			int prevMove = moveCodes[i] >> 4 & 0xf;
			int l;
			// An enemy facing away from a player more than 20 pixels off takes move 4; otherwise
			// it takes a random move. After move 2, speedTable[2] is 6, so the draw's lower bound
			// is -48.
			if (actors[i].posX + 20 < player.posX && actors[i].facing == 1 || actors[i].posX - 20 > player.posX && actors[i].facing == 0) {
				l = 4;
			} else {
				l = GameScreen.randomInt(-(speedTable[prevMove] << 3), 9);
			}
			if (l < 0) {
				moveCodes[i] += prevMove;
			} else {
				moveCodes[i] += l;
			}
			if (actors[i].useMove(moveCodes[i])) {
				moveCodes[i] <<= 4;
			} else {
				actors[i].update();
			}
			if (actors[i].action == 0) {
				// A finished enemy scores 100 per mode unit, and a hidden drop bound to its slot
				// takes its final position and becomes visible.
				score += actors[i].mode * 100;
				for (int j = 0; j < 4; j++) {
					if (slotX[j] == i) {
						slotX[j] = actors[i].posX;
						slotY[j] = actors[i].posY;
						break;
					}
				}

				activeMask &= ~(1 << i);
				continue;
			}
			if (actors[i].action == 1 && actors[i].health <= 0) {
				actors[i].setAction(2, 0);
			}
			// Hitting a lane or scroll bound clears the enemy's move queue.
			if (actors[i].posY < 0) {
				moveCodes[i] = 0;
				actors[i].posY = 0;
			}
			if (actors[i].posY > 50) {
				moveCodes[i] = 0;
				actors[i].posY = 50;
			}
			if (actors[i].posX < minScroll) {
				moveCodes[i] = 0;
				actors[i].posX = minScroll;
			}
			if (actors[i].posX > maxScroll) {
				moveCodes[i] = 0;
				actors[i].posX = maxScroll;
			}
		}

	}

	private void resolveCollisions() {
		for (int i = 0; i < 4; i++) {
			if ((activeMask & 1 << i) == 0) {
				continue;
			}
			int result = player.tryAttack(actors[i]);
			if (result >= 0) {
				// The damage just dealt, which tryAttack left in pendingDamage, is added to the
				// score.
				score += actors[i].pendingDamage;
				// Weapons 2 and 3 add 20 to the shown pending damage against their matching modes
				// and mode 4; health is not changed here.
				switch (weapon) {
				case 1: // '\001'
				default:
					break;

				case 2: // '\002'
					switch (actors[i].mode) {
					case 1: // '\001'
						actors[i].pendingDamage += 20;
						break;

					case 4: // '\004'
						actors[i].pendingDamage += 20;
						break;
					}
					break;

				case 3: // '\003'
					switch (actors[i].mode) {
					case 2: // '\002'
						actors[i].pendingDamage += 20;
						break;

					case 4: // '\004'
						actors[i].pendingDamage += 20;
						break;
					}
					break;
				}
				lastHit = i;
				moveCodes[i] = 0;
				if (result > 0) {
					// A kill result carries the victim's slot from bit 24 up for spawnPickup.
					spawnPickup(result + (i << 24));
				}
			}
			if (actors[i].tryAttack(player) >= 0) {
				GameApp.inputBuffer = 0;
			}
		}

	}

	public void loseLife() {
		lives--;
		// Lives may reach 0 and still respawn; only going below 0 ends the game.
		if (lives < 0) {
			game.setNextState(19);
			return;
		
		}else{
			flags = 1;
			GameApp.inputBuffer = 0;
			player.health = 400;
			// Respawns 30 pixels right of the screen's left edge, dropping in from height 60 with
			// action 13, while live enemies other than type 3 are knocked back.
			player.posX = 30 + scroll;
			player.posY = 20;
			player.vertOffset = 60;
			player.facing = 0;
			GameApp.keypadRemapped = false;
			player.setAction(13, 0);
			for (int i = 0; i < 4; i++) {
				if ((activeMask & 1 << i) != 0 && actors[i].mode != 3) {
					actors[i].setAction(4, 0);// 怪击飞效果
					actors[i].vertOffset = 15;
				}
			}

			setWeapon(1);
		}
	}

	private void spawnPickup(int drop) {
		// The low 4 bits pick a 4-bit type out of the packed constant; type 0 means no drop.
		int type = (int) (0x64654876543210L >> ((drop & 0xf) << 2) & 0xfL);//类型
		if (type == 0) {
			return;
		}
		// Mode 3 victims drop any nonzero type at their position, overwriting slot 0 when every
		// slot is full.
		if ((drop >> 16 & 0xf) == 3) {
			for (int slot = 0; slot < 4; slot++) {
				if (pickups[slot] == 0) {
					pickups[slot] = (byte) type;
					slotX[slot] = actors[drop >> 24].posX;
					slotY[slot] = actors[drop >> 24].posY;
					return;
				}
			}

			pickups[0] = (byte) type;
			slotX[0] = actors[drop >> 24].posX;
			slotY[0] = actors[drop >> 24].posY;
			return;
		}
		// Other victims drop only types 4 and up, and only when the random draw comes out
		// positive. The item waits hidden with slotX holding the victim's slot until updateActors
		// sees that enemy finish.
		if (type < 4) {
			return;
		}
		int roll = GameScreen.randomInt(-type, 1);
		if (roll <= 0) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			if (pickups[i] == 0) {
				pickups[i] = (byte) type;
				slotX[i] = drop >> 24;
				slotY[i] = -100;
				return;
			}
		}

	}

	private void setWeapon(int id) {
		weapon = id;
		actorSheet.clearCache();
	}

	private void collectPickup(int slot) {
		switch (pickups[slot]) {
		default:
			break;

		case 2: // '\002'
			setWeapon(2);
			flags |= 2;
			score += 2000;
			break;

		case 3: // '\003'
			setWeapon(3);
			flags |= 4;
			score += 2000;
			break;

		case 4: // '\004'
			score += 1000;
			break;

		case 5: // '\005'
			score += 2000;
			break;

		case 6: // '\006'
			player.health += 80;
			break;

		case 7: // '\007'
			player.health += 200;
			break;

		case 8: // '\b'
			player.health = 400;
			break;
		}
		pickups[slot] = 0;
		// Health beyond 400 becomes score at 10 per point: 350 plus a 200 pickup gives 1500 points
		// and leaves health at 400.
		if (player.health > 400) {
			score += (player.health - 400) * 10;
			player.health = 400;
		}
	}

	//事件加载
	public void spawnNextRow() {
		// Nothing spawns while a new segment is opening; advanceSegment calls this again every
		// tick.
		if (segmentWait > 0) {
			return;
		}
		// Once every event has spawned, the next call ends the level (state 18) and grants a life.
		if (eventIndex >= eventCount) {
			lives++;
			game.setNextState(18);
			return;
		}
		int nextRow = rowIndex + 1;
		// An event in a later segment first opens that segment, and spawning waits.
		if (eventRows[eventIndex] != currentSegment) {
			nextSegment();
			return;
		}
		int slot = 0;
		int startEvent = eventIndex;
		do {
			// Spawns the consecutive events with row id nextRow into free slots, lowest slot
			// first.
			if (eventRowIds[eventIndex] != nextRow) {
				break;
			}
			while ((activeMask & 1 << slot) != 0) {
				slot++;
			}
			if (slot > 3) {
				// no free slot: the rest of this row comes once one is free
				nextRow = rowIndex;
				break;
			}
			// 类型3 血量不乘难度
			byte type = eventTypes[eventIndex];
			if (type == 3) {
				actors[slot].health = eventValues[eventIndex];
			} else {
				// Other types get the stored health multiplied by the level's difficulty.
				actors[slot].health = eventValues[eventIndex] * difficulty;
			}
			actors[slot].randomSeed = GameScreen.randomInt(0, 31);
			actors[slot].setState(type);
			activeMask |= 1 << slot;
			// Spawns 64 pixels right of minScroll, plus the event's offset.
			actors[slot].posX = minScroll + eventOffsets[eventIndex] + 64;
			actors[slot].posY = eventLanes[eventIndex];
			actors[slot].vertOffset = 0;
			actors[slot].setAction(1, 0);
			actors[slot].facing = eventFlags[eventIndex];
			moveCodes[slot] = 0;
			slot++;
			eventIndex++;
		} while (eventIndex < eventCount);

		rowIndex = nextRow;
		// Resets the scroll bounds to the spawning row's segment and marks that segment committed.
		seekSegment(eventRows[startEvent]);
	}

	private void readLevel(DataInputStream in) {
		actorSheet.clearCache();
		currentSegment = 0;
		segmentWait = 0;
		eventIndex = 0;
		rowIndex = -1;
		minScroll = 0;
		maxScroll = 0;
		segmentLengths = null;
		eventOffsets = null;
		eventLanes = null;
		eventRows = null;
		eventRowIds = null;
		eventTypes = null;
		eventFlags = null;
		eventValues = null;
		try {
			// Stream layout: theme byte, a skipped byte, segment count, event count, difficulty,
			// background pattern, enemy palette bytes, segment lengths, then the events.
			byte theme = in.readByte();
			in.readByte();
			game.backdropImage = null; //背景
			game.backdropImage = game.spriteSheet.createFrameImage(theme - 1);
			segmentCount = in.readUnsignedByte();
			eventCount = in.readUnsignedShort();
			difficulty = in.readUnsignedByte();
			bgPattern = in.readLong();
			// Fills allEnemiesBuffer to its full length.
			in.readFully(game.allEnemiesBuffer);
			segmentLengths = new short[segmentCount];
			eventOffsets = new byte[eventCount];
			eventLanes = new byte[eventCount];
			eventRows = new byte[eventCount];
			eventRowIds = new byte[eventCount];
			eventTypes = new byte[eventCount];
			eventFlags = new byte[eventCount];
			eventValues = new byte[eventCount];
			for (int i = 0; i < segmentCount; i++) {
				segmentLengths[i] = in.readShort();
				// Each segment is 120 pixels longer than its stored value.
				segmentLengths[i] += 120;
			}

			// 7 bytes per event, in the order read here.
			for (int i = 0; i < eventCount; i++) {
				eventRows[i] = in.readByte();
				eventRowIds[i] = in.readByte();
				eventTypes[i] = in.readByte();
				eventOffsets[i] = in.readByte();
				eventLanes[i] = in.readByte();
				eventFlags[i] = in.readByte();
				eventValues[i] = in.readByte();
			}

		} catch (Exception ignored) {
		}
		scroll = 0;
		baseY = 100;
	}

	public void nextSegment() {
		// Extends maxScroll over the next segment; minScroll stays until advanceSegment moves it.
		segmentWait = currentSegment + 1;
		maxScroll += segmentLengths[segmentWait];
	}

	public void seekSegment(int index) {
		currentSegment = index;
		segmentWait = -1;
		minScroll = 0;
		maxScroll = 0;
		// Sums the lengths so minScroll ends at the start of segment index and maxScroll at its
		// end: lengths 300 and 400 with index 1 give 300 and 700.
		for (int i = 0; i <= index; i++) {
			minScroll = maxScroll;
			maxScroll += segmentLengths[i];
		}

	}

}
