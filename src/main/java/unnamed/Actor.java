/*
 * An Actor is a fighter driven by a TileHeader table. setState picks the table, frame base and
 * palette for a type, and setAction maps an (action, step) pair to the table row dataIndex. Each
 * tick either useMove matches input against strip entries or update follows the row's scripted
 * next step, and both move the actor and set a new row. getScreenX, getScreenY and draw place the
 * current frame from the world position, facing and lift. tryAttack builds a hit box from the same
 * frame data and applies damage and knockback to another actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
	public int action;//当前动作  待机 攻击 跳跃
	public int animId;
	public int posX;
	public int posY;
	/**
	 * Height above the ground lane; it is subtracted from posY when placing the sprite, while the
	 * shadow in draw stays at posY.
	 */
	public int vertOffset;
	/**
	 * Also used as a multiplier: facing * 73 selects the mirrored copy of a frame in the sheet,
	 * and 1 - 2 * facing turns forward distances into +1 or -1.
	 */
	public int facing;// 0=right, 1=left

	private int dataIndex;
	public int mode;//Type
	/**
	 * Base frame number of this type in actorSheet; sprite codes from the table are added to it,
	 * and code 0 means no image.
	 */
	private int frameCount;//游标
	public int randomSeed;
	private byte[] palette;
	private int paletteIndex;
	public GameScreen game;
	public int health; //血量
	/**
	 * Damage just taken, drawn as a red strip after the health bar; Stage's bar drawing lowers it
	 * by 1 each frame.
	 */
	public int pendingDamage; //短时血量
	private TileHeader typeInfo;

	public Actor(GameScreen app) {
		health = 100;
		pendingDamage = 0;
		game = app;
	}

	public void setState(int type) {
		mode = type;
		// Takes byte number type of the packed constant as the frame base (type 2 shifts by 16 and
		// keeps the third-lowest byte); the decrement makes sprite code 1 land on that base frame.
		frameCount = (int) (0x39362f281cL >> (type << 3) & 0xff);
		frameCount--;
		switch (type) {
		case 1:
			palette = game.foePalettes;
			// Only type 1 takes a recolor, found through the first entry of allEnemiesBuffer,
			// which the level data fills.
			paletteIndex = game.paletteIndexes[game.allEnemiesBuffer[type - 1]];
			break;
		default:
			palette = null;
			paletteIndex = -1;
			break;
		}
		// Every other method reads typeInfo, so setState has to run before any of them.
		typeInfo = game.tiles[type];
	}


	//根据帧获取精灵尺寸
	public int getWidthAt(int state) {
		// A sprite code of zero or below has no image and counts as zero size.
		if (state <= 0) {
			return 0;
		} else {
			return game.game.actorSheet.getImageWidth(state + frameCount);
		}
	}

	//根据帧获取精灵尺寸
	public int getHeightAt(int state) {
		if (state <= 0) {
			return 0;
		} else {
			return game.game.actorSheet.getImageHeight(state + frameCount);
		}
	}

	// 计算实体  屏幕顶点X
	public int getScreenX(int cameraX) {
		//获取动作
		int actionByte = typeInfo.tileKind[dataIndex];
		//根据动作 获取精灵坐标
		int state = typeInfo.rowKind[actionByte];
		//场景坐标(WorldX,WorldY)能在屏幕中呈现的X坐标  =
		//场景精灵X坐标（ActorX（人物X坐标） -精灵展示X坐标 ）
		int w = getWidthAt(state);
		// Facing right, the anchor offset is measured from the sprite's left edge; facing left the
		// image is mirrored, so it is measured from the right. With posX 100, cameraX -50, width
		// 30 and anchor 10, the left edge is 40 facing right and 30 facing left.
		return cameraX + posX - (facing != 0 ? w - typeInfo.rowParam[actionByte] : typeInfo.rowParam[actionByte]);
	}

	public int getScreenY(int cameraY)
	{
		int frame = typeInfo.tileKind[dataIndex];
		int state = typeInfo.rowKind[frame];
		// The sprite's last row sits on cameraY + posY - vertOffset: with cameraY 100, posY 20, no
		// lift and height 40, the top is 81 and the last row is 120.
		return (cameraY + posY - vertOffset) - (getHeightAt(state)) + 1;
	}

	//绘制
	public void draw(Graphics g, int scrollX, int scrollY) {
		int frame = typeInfo.tileKind[dataIndex];
		//精灵的表
		int sprite = typeInfo.rowKind[frame];
		//真实坐标
		int realX = getScreenX(scrollX);
		int realY = getScreenY(scrollY);

		if (mode != 3) {
			g.setColor(0);
			// The shadow ellipse stays on the ground at posY while vertOffset lifts the sprite;
			// type 3 actors draw none.
			g.fillArc(posX + scrollX - 10, posY + scrollY - 3, 20, 6, 0, 360);
		}
		if (sprite <= 0) {
			return;
		} else {
			// facing * 73 picks the mirrored frame, the type's palette is patched in, and anchor
			// 20 (TOP|LEFT) puts the image's corner at realX, realY.
			game.game.actorSheet.loadFrameWithPatch(frameCount + sprite + facing * 73, palette, paletteIndex);
			g.drawImage(game.game.actorSheet.currentImage, realX, realY, 20);
		}

		if (typeInfo.hasWeapon) {
			// For types with a weapon, rowHitWidth holds the weapon's frame number instead of a
			// width; a negative value means this frame shows no weapon.
			int weaponFrame = typeInfo.rowHitWidth[frame];
			if (weaponFrame < 0) {
				return;
			} else {
				game.game.actorSheet.loadFrameWithPatch(weaponFrame + facing * 73, game.game.weaponPalettes, game.game.weapon);
				// Facing left, the weapon's x offset is mirrored inside the body sprite's width,
				// so it stays on the same side of the body.
				g.drawImage(game.game.actorSheet.currentImage, realX + (facing == 0 ? typeInfo.rowHitX[frame] : getWidthAt(sprite) - game.game.actorSheet.getImageWidth(weaponFrame) - typeInfo.rowHitX[frame]), realY + typeInfo.rowHitY[frame], 20);
				return;
			}
		} else {
			return;
		}
	}

	//角色移动
	public void update() {
		// A next action of 0 ends the sequence: the actor stays on its last row, and Stage treats
		// it as finished.
		action = typeInfo.tileNextAction[dataIndex];
		if (action == 0) {
			return;
		}
		animId = typeInfo.tileNextStep[dataIndex];
		posX += (1 - (facing << 1)) * typeInfo.tileForward[dataIndex];
		posY += typeInfo.tileLane[dataIndex];
		vertOffset += typeInfo.tileLift[dataIndex];
		if (typeInfo.tileTurn[dataIndex] > 0) {
			facing++;
		}
		// Keeping only the low bit makes a turn from 1 wrap back to 0.
		facing &= 1;
		setAction(action, animId);
	}

	//攻击判定
	//返回值 0 打中  -1未攻击到 >0 打死+value
	public int tryAttack(Actor otherActor) {
		// Targets in action 11, 4 or 2 are never hit, and a frame with zero hit height makes no
		// attack.
		if (otherActor.action == 11) {
			return -1;
		}
		int frame = typeInfo.tileKind[dataIndex];
		int sprite = typeInfo.rowKind[frame];
		if (otherActor.action == 4 || otherActor.action == 2) {
			return -1;
		}
		//无攻击判定
		if (typeInfo.rowHitHeight[frame] == 0) {
			return -1;
		}
		//动作11 y轴范围是10
		if (Math.abs(otherActor.posY - posY) > (action == 11 ? 10 : 5)) {
			return -1;
		}
		int hitX;
		int hitY;
		int hitWidth;
		int hitHeight;
		int hurt;

		if (typeInfo.hasWeapon) { //攻击来自于 精灵
			//属性
			int weaponFrame = typeInfo.rowHitWidth[frame];
			//计算攻击判定坐标 X+ 精灵X+偏移
			hitX = getScreenX(0) + (facing == 0 ? typeInfo.rowHitX[frame] : getWidthAt(sprite) - game.game.actorSheet.getImageWidth(weaponFrame) - typeInfo.rowHitX[frame]);
			//y
			hitY = getScreenY(0) + typeInfo.rowHitY[frame];
			//判定范围
			hitWidth = game.game.actorSheet.getImageWidth(weaponFrame);
			hitHeight = game.game.actorSheet.getImageHeight(weaponFrame);
			// With a weapon, the hit height field is the damage; without one, the damage is a
			// random draw from 10 to 30.
			hurt = typeInfo.rowHitHeight[frame];
		} else {
			hitX = getScreenX(0) + (facing == 0 ? typeInfo.rowHitX[frame] : getWidthAt(sprite) - typeInfo.rowHitWidth[frame] - typeInfo.rowHitX[frame]);
			hitY = getScreenY(0) + typeInfo.rowHitY[frame];
			hitWidth = typeInfo.rowHitWidth[frame];
			hitHeight = typeInfo.rowHitHeight[frame];
			hurt = GameScreen.randomInt(10, 30);
		}

		frame = otherActor.typeInfo.tileKind[otherActor.dataIndex];
		int targetSprite = otherActor.typeInfo.rowKind[frame]; //精灵
		// The target box is 20 wide, centred on posX, and as tall as the target's current sprite,
		// measured up from posY without its lift.
		int boxX = otherActor.posX - 10;
		int boxY = otherActor.posY - otherActor.getHeightAt(targetSprite); //精灵Y 限定Y
		int boxWidth = 20;
		int boxHeight = otherActor.getHeightAt(targetSprite);
		// The boxes overlap unless one lies wholly to one side, so touching edges still count as a
		// hit.
		if (hitX + hitWidth < boxX) {
			return -1;
		} else if (hitX > boxX + boxWidth) {
			return -1;
		} else if (hitY + hitHeight < boxY) {
			return -1;
		} else if (hitY > boxY + boxHeight) {
			return -1;
		} else {
			if (action == 11) {
				// Action 11 costs the attacker 30 health on each hit it lands.
				pendingDamage = 30;
				health -= 30;
			}
			otherActor.pendingDamage = hurt;
			otherActor.health -= hurt;
			// If both actors face the same way, the target's facing becomes 0 or -1, and abs turns
			// -1 into 1, so the target ends up facing the attacker.
			otherActor.facing -= facing == otherActor.facing ? 1 : 0;
			otherActor.facing = Math.abs(otherActor.facing);
			if (otherActor.health > 0) {
				// Light hits (under 20) on a grounded target play action 3; heavy hits, airborne
				// targets and kills play action 4 with the target lifted to 15.
				if (hurt < 20) {
					if (otherActor.vertOffset == 0) {
						otherActor.setAction(3, 0);
					} else {
						otherActor.setAction(4, 0);
						otherActor.vertOffset = 15;
					}
				} else {
					otherActor.setAction(4, 0);
					otherActor.vertOffset = 15;
				}
				return 0;
			} else {
				otherActor.setAction(4, 0);
				otherActor.vertOffset = 15;
				// The result packs the low 4 bits of the health before the hit with the target's
				// mode from bit 16 up. Health 5 hit for 20 gives -15 + 20 = 5, and mode 1 then
				// gives 0x10005.
				return (otherActor.health + hurt & 0xf) + (otherActor.mode << 16);
			}
		}

	}

	public void setAction(int code, int action_) {
		// Action 11 from step 0 needs at least 30 health; otherwise the actor is grounded and put
		// in action 1 instead.
		if (code == 11 && action_ == 0 &&
				health < 30) {
			vertOffset = 0;
			setAction(1, 0);
		} else {
			action = code;
			animId = action_;
			dataIndex = typeInfo.resolveCell(action, animId);
		}
	}

	// 角色移动取值
	public boolean useMove(int param) {
		// The low nibble is a 1-based strip number, where 0 means no move; the bits above it are
		// the held-input mask.
		int index = param & 0xf;
		if (index == 0) {
			return false;
		}
		index -= 1;
		int mask = param >> 4;
		int pos = typeInfo.stripOffsets[index];
		int total = typeInfo.stripLength(index);

		if (total <= 0) {
			return false;
		}
		boolean found = false;
		for (int i = 0; i < total; i++) {
			found = false;
			// An entry matches when all its required bits are inside the mask and, where entryA or
			// entryB is not negative, the current action or step equals it. With mask 5, an entry
			// value of 4 matches and 2 does not.
			if ((typeInfo.entryValues[pos] & mask) == typeInfo.entryValues[pos]) {
				found = true;
				if (typeInfo.entryA[pos] >= 0) {
					if (typeInfo.entryA[pos] != action) {
						found = false;
					} else if (typeInfo.entryB[pos] >= 0 && typeInfo.entryB[pos] != animId) {
						found = false;
					}
				}
			}
			if (found) {
				break;
			}
			pos++;
		}
		if (found) {
			// The matched entry carries the same fields update reads: next action and step,
			// forward, lane and lift deltas, and a turn flag.
			action = typeInfo.entryC[pos];
			animId = typeInfo.entryD[pos];
			posX += (1 - (facing << 1)) * typeInfo.entryE[pos];
			posY += typeInfo.entryF[pos];
			vertOffset += typeInfo.entryG[pos];
			if (typeInfo.entryH[pos] > 0) {
				facing++;
			}
			facing &= 1;
			setAction(action, animId);
		}
		return found;
	}
}
