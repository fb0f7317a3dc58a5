#!/usr/bin/env python3
"""Writes the game's data files /l, /r, /m, /a and /a1 into src/main/resources.

    python3 tools/gen_data.py

Art is a blank placeholder: every image is an indexed-colour PNG (PLTE right after IHDR)
filled with one colour a kind. Levels, scenes, texts and the actor tables are plain
working data in the layouts that SpriteSheet, LevelData, TileHeader, Stage.readLevel and
ScriptScene.load read.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


# ---- containers -------------------------------------------------------------------------

def png(w, h, rgb):
    """Indexed-colour PNG of w x h pixels, all of palette entry 0."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    raw = b"".join(b"\0" + b"\0" * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", struct.pack(">I", rgb)[1:])
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def sheet(frames):
    """Frame count + 1, the offsets (the last one is the end), then the frames."""
    offsets, pos = [], 0
    for f in frames:
        offsets.append(pos)
        pos += len(f)
    offsets.append(pos)
    return bytes([len(offsets)]) + b"".join(struct.pack(">i", o) for o in offsets) + b"".join(frames)


def table(entries):
    """LevelData: count, count+1 offsets in characters, byte length, UTF-8 text."""
    text, offsets = "", []
    for e in entries:
        offsets.append(len(text))
        text += e
    offsets.append(len(text))
    data = text.encode("utf-8")
    return (struct.pack(">H", len(entries)) + b"".join(struct.pack(">h", o) for o in offsets)
            + struct.pack(">i", len(data)) + data)


def signed(values):
    return struct.pack(">%db" % len(values), *values)


# ---- actors (TileHeader) ----------------------------------------------------------------

# Poses (rows) of a fighter, by index: the sprite row each one shows.
STAND, WALK, HIT, RECOVER, FLINCH, LYING, SPECIAL, SPECIAL_RECOVER, CROUCH = range(9)
POSE_KIND = [1, 2, 3, 3, 4, 5, 6, 6, 7]


def run(action, poses, then=(1, 0), fwd=0, lift=0):
    """Cells that play poses one a frame, then go on to action `then`."""
    cells = []
    for k, pose in enumerate(poses):
        nxt = (action, k + 1) if k + 1 < len(poses) else then
        cells.append((pose, nxt[0], nxt[1], fwd, 0, lift, 0))
    return cells


def fighter_actions():
    return {
        1: run(1, [STAND]),                                                # stand
        2: run(2, [LYING] * 10, then=(0, 0)),                              # fall dying, then gone
        3: run(3, [FLINCH] * 3, fwd=-2),                                   # flinch
        4: run(4, [LYING] * 3, then=(4, 3), fwd=-4, lift=-5)               # knocked down from 15,
           + run(4, [LYING] * 8)[3:],                                      # then lies a while
        5: run(5, [HIT, RECOVER, RECOVER]),                                # attack
        6: run(6, [WALK] * 3, fwd=3),                                      # walk
        7: run(7, [WALK]),                                                 # change lane
        8: run(8, [STAND]),                                                # turn
        11: run(11, [SPECIAL], then=(11, 1), fwd=6)                        # special: one lunging
            + run(11, [SPECIAL_RECOVER] * 4)[1:],                          # blow, then recovers
        12: run(12, [CROUCH] * 3),                                         # pick up
        13: run(13, [STAND] * 6, lift=-10),                                # drop in from 60
    }


def entry(action, to, fwd=0, down=0, turn=0, after=0):
    # entryValues (earlier keys), entryA..entryH
    return (after, action, -1, to, 0, fwd, down, 0, turn)


def fighter_moves():
    """The nine move keys; 1, 3, 7 and 9 are left empty."""
    lane = lambda d: [entry(a, 7, down=d) for a in (1, 6)]
    return [
        [],                                                               # 1
        lane(-5),                                                         # 2: lane up
        [],                                                               # 3
        [entry(a, 8, turn=1) for a in (1, 6)],                            # 4: turn
        [entry(6, 11, after=0x6), entry(1, 5)],                           # 5: attack; 6 then 5: special
        [entry(a, 6, fwd=4) for a in (1, 6)],                             # 6: walk
        [],                                                               # 7
        lane(5),                                                          # 8: lane down
        [],                                                               # 9
    ]


def tile_header(flag, rows, actions, strips):
    """rows: (kind, feet x, hit x, hit y, hit width, hit height); actions: action -> cells."""
    cells, seg_offsets = [], []
    for a in range(14):
        seg_offsets.append(len(cells))
        cells += actions.get(a, [])
    entries, strip_offsets = [], []
    for s in strips:
        strip_offsets.append(len(entries))
        entries += s
    out = struct.pack(">bBBBBB", flag, len(rows), len(seg_offsets), len(strips), len(cells), len(entries))
    for col in range(6):
        out += signed([r[col] for r in rows])
    out += b"".join(struct.pack(">h", o) for o in seg_offsets)
    for col in range(7):
        out += signed([c[col] for c in cells])
    out += b"".join(struct.pack(">h", o) for o in strip_offsets)
    out += b"".join(struct.pack(">i", e[0]) for e in entries)
    for col in range(1, 9):
        out += signed([e[col] for e in entries])
    return out


def fighter_rows(sizes, attack, special, weapon):
    """sizes: sprite kind -> (w, h). attack/special: (hit x, hit y, hit width, hit height) of the two
    striking poses: weapon offset, frame and damage when weapon is set, else a hit box."""
    rows = []
    for pose, kind in enumerate(POSE_KIND):
        # striking sprites are wider to the front; the feet stay where standing has them
        feet = sizes[1][0] // 2 if kind in (3, 6) else sizes[kind][0] // 2
        box = (0, 0, -1 if weapon else 0, 0)
        if pose == HIT:
            box = attack
        elif pose == SPECIAL:
            box = special
        elif weapon and pose == RECOVER:
            box = attack[:3] + (0,)
        elif weapon and pose == SPECIAL_RECOVER:
            box = special[:3] + (0,)
        rows.append((kind, feet) + box)
    return rows


PLAYER = {1: (32, 56), 2: (32, 56), 3: (40, 56), 4: (32, 56), 5: (56, 16), 6: (48, 56), 7: (32, 40)}
FOE = {1: (32, 52), 2: (32, 52), 3: (40, 52), 4: (32, 52), 5: (52, 16), 6: (48, 52), 7: (32, 40)}
BOSS = {1: (48, 72), 2: (48, 72), 3: (60, 72), 4: (48, 72), 5: (72, 20), 6: (64, 72), 7: (48, 56)}
OBJECT = {1: (32, 32), 2: (32, 12)}
WEAPONS = {1: (24, 8), 2: (32, 12)}
PICKUP = (24, 16)


def object_header():
    rows = [(1, 16, 0, 0, 0, 0), (2, 16, 0, 0, 0, 0)]
    actions = {
        1: run(1, [0]),
        2: run(2, [1] * 6, then=(0, 0)),
        3: run(3, [0] * 2),
        4: run(4, [0] * 3, lift=-5),
    }
    return tile_header(0, rows, actions, [[] for _ in range(9)])


def headers():
    actions, moves = fighter_actions(), fighter_moves()
    player = fighter_rows(PLAYER, (26, 18, 1, 40), (36, 16, 2, 60), True)
    foe = fighter_rows(FOE, (26, 16, 20, 16), (36, 14, 26, 20), False)
    boss = fighter_rows(BOSS, (40, 20, 24, 20), (52, 18, 30, 24), False)
    return [tile_header(1, player, actions, moves),
            tile_header(0, foe, actions, moves),
            tile_header(0, foe, actions, moves),
            object_header(),
            tile_header(0, boss, actions, moves)]


def actor_sheet():
    """137 frames: weapons below 28, type t's sprite rows from 28/40/47/54/57, pickups
    64+k, and the same again +73 for facing left."""
    grey = 0x808080
    right = [png(8, 8, grey)] * 64
    for k, (w, h) in WEAPONS.items():
        right[k] = png(w, h, 0xc0c0c0)
    for base, sizes, colour in ((28, PLAYER, 0x3060c0), (40, FOE, 0x40a040), (47, FOE, 0xe08020),
                                (54, OBJECT, 0x8b5a2b), (57, BOSS, 0x8030a0)):
        for kind, (w, h) in sizes.items():
            right[base + kind - 1] = png(w, h, colour)
    pickups = [png(PICKUP[0], PICKUP[1], 0xffd700) for _ in range(8)]
    frames = right + [png(8, 8, grey)] + pickups + right
    assert len(frames) == 137
    return sheet(frames)


# ---- levels and scenes ------------------------------------------------------------------

def cells_pattern(cells):
    bits = 0
    for i, c in enumerate(cells):
        bits |= c << (i * 2)
    return bits


def level(difficulty, segments, events):
    """events: (segment, row, type, x from segment start, lane, facing, health value)."""
    out = struct.pack(">bbBHBq", 1, 0, len(segments), len(events), difficulty,
                      cells_pattern([1, 2, 3] * 10))
    out += bytes(4)
    out += b"".join(struct.pack(">h", s - 120) for s in segments)
    for seg, row, kind, x, lane, facing, value in events:
        out += signed([seg, row, kind, x - 64, lane, facing, value])
    return out


def scene(messages, rows):
    """rows: (message byte, banner side, [(type, x, lane, action, animId, facing)]);
    an empty row closes the scene."""
    rows = rows + [(-1, 0, [])]
    data = b""
    for msg, side, actors in rows:
        data += signed([len(actors), msg, side])
        for t, x, lane, action, anim, facing in actors:
            data += signed([t, x - 64, lane, action, anim, facing])
    return (table(messages) + struct.pack(">bbHiq", 1, 0, len(rows), len(data), cells_pattern([1, 2, 3, 1, 2]))
            + bytes(4) + data)


def walk_in(foe, message_rows):
    """The player walks in from the left while the foe comes toward him."""
    rows = []
    for step in range(6):
        rows.append((-1, 0, [(0, 20 + step * 12, 20, 6, step % 3, 0),
                             (foe, 190 - step * 6, 20, 6, step % 3, 1)]))
    stand = [(0, 92, 20, 1, 0, 0), (foe, 164, 20, 1, 0, 1)]
    rows.append((message_rows[0], 0, stand))
    rows.append((message_rows[1], 1, stand))
    return rows


def stories():
    one = ["很久很久以前，　", "魔龙从北方飞来，", "占据了龟之国。　", "国王向勇者求援，",
           "年轻的神龟勇者　", "背起祖传的宝剑，", "踏上了斗恶龙的　", "漫漫征途……　　"]
    two = ["魔龙终于倒下了，", "龟之国重见光明。", "人们欢呼雀跃，　", "传颂着神龟勇者　",
           "的英雄事迹。　　", "然而勇者知道，　", "新的冒险还在前方", "等着他……　　　"]
    for column in one + two:
        assert len(column) == 8, column
    return table(one), table(two)


HELP = ["【操作说明】", "2键：向上移动", "8键：向下移动", "4键：转身", "6键：前进",
        "5键：攻击", "6键后快按5键：", "　冲刺斩(消耗体力)", "5键：拾取道具", "0键：切换武器",
        "左软键：返回", "右软键：暂停", "", "【道具】", "金币：加分", "肉：回复体力", "药：体力全满",
        "剑：武器升级", "", "【目标】", "打倒所有敌人，", "击败魔龙！"]


def menu_sheet():
    story1, story2 = stories()
    level1 = level(1, [360, 360], [
        (0, 0, 3, 110, 25, 0, 0x06),        # crate: drops meat (6)
        (0, 0, 1, 180, 20, 1, 40),
        (0, 1, 2, 170, 30, 1, 40),
        (1, 2, 1, 120, 20, 1, 40),
        (1, 2, 2, 150, 35, 1, 40),
    ])
    level2 = level(1, [360, 360, 360], [
        (0, 0, 3, 100, 20, 0, 0x02),        # crate: drops the second weapon (2)
        (0, 0, 2, 180, 20, 1, 50),
        (1, 1, 1, 150, 25, 1, 50),
        (2, 2, 1, 140, 20, 1, 50),
        (2, 2, 2, 170, 30, 1, 50),
    ])
    level3 = level(2, [360, 360], [
        (0, 0, 1, 160, 20, 1, 30),
        (0, 0, 2, 180, 30, 1, 30),
        (1, 1, 4, 170, 25, 1, 60),          # the boss, first of its row
        (1, 1, 1, 130, 35, 1, 30),
    ])
    scene1 = scene(["前面就是魔龙的地盘了。", "哼，小乌龟也敢来？", "看我把你打回海里！"],
                   walk_in(1, [0, 3]))
    scene2 = scene(["这些小兵不堪一击！", "魔龙大人不会放过你！", "快去城堡报信！"],
                   walk_in(2, [0, 3]))
    scene3 = scene(["终于来到魔龙城堡。", "勇者，你来得正好。", "今天就是你的末日！"],
                   walk_in(4, [0, 3]))
    return sheet([level1, level2, level3, scene1, b"", scene2, b"", scene3, b"", story1, story2])


def resource_sheet():
    frames = [png(144, 73, 0x6080a0),        # backdrop strip, 3 cells of 48
              png(240, 320, 0x204060),       # title and menu background
              png(32, 24, 0xffff00),         # pause sign
              png(64, 50, 0x907050),         # ground
              png(36, 32, 0x3060c0),         # hud icon
              png(240, 140, 0x404040),       # on-screen keypad
              png(200, 8, 0xa0a0a0)]         # message panel
    return sheet(frames + headers() + [table(HELP)])


def midi():
    """A short type-0 MIDI file: a rising phrase on a piano."""
    events = b"\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00"
    for note in (60, 64, 67, 72, 67, 64):
        events += bytes([0x00, 0x90, note, 0x60, 0x60, 0x80, note, 0x40])
    events += b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(events)) + events


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        "l": sheet([png(230, 120, 0x2050a0), png(48, 12, 0x30a030)]),
        "r": resource_sheet(),
        "m": menu_sheet(),
        "a": actor_sheet(),
        "a1": midi(),
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
