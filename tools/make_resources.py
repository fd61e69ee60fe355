#!/usr/bin/python3
"""Writes the game's placeholder pictures, .a2 animations, silent music, /res.pak and /dcn.bin
into src/main/resources. Run from the project root: /usr/bin/python3 tools/make_resources.py

Every picture is blank: transparent, or one plain colour where the game draws it as a full-screen
background (a transparent one would leave the last frame on screen), where the player must find
what it marks (the sprites of people, monsters, chests and companions, one colour a kind; each
tile of the tileset; the cursors, pointers and arrows, in CURSOR), or where it is a cursor
cell. The pictures that only hold characters (the title menu's labels, the menu letters, the
battle commands, the digit strips, the companion page's options, the menu ring and panel titles)
get them drawn with the game's own 12x12 font /12.fn; a word that the code does not name stays
blank. Sizes follow how the code cuts each picture (cells of width/N, fixed source rectangles)
and where it places it; the note beside each entry says which use fixes it. Names that come from
the data tables and scripts (sprites, portraits, popup pictures, music) are listed in DATA_NAMES.
"""
import functools
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
CLEAR = None
WHITE = 0xffffff
CURSOR = 0xff8000                      # cursors, pointers, arrows and the chosen cell
HERO, VILLAGER, MONSTER, CHEST = 0x3060e0, 0x30a040, 0xc03030, 0xe0a020
FIRE = 0x9040c0                        # the 异火 (companions), apart from the hero they follow

# ---------------------------------------------------------------- names the tables and scripts use
DATA_NAMES = {
    # map sprites: role.tbd (description/detailLines), npc.tbd (villager, map monster, chest,
    # companion followers); their colour: the kind's
    'map_sprites': {'hero': HERO, 'hero2': HERO, 'npc1': VILLAGER, 'mon1': MONSTER, 'box1': CHEST,
                    'jl1': FIRE, 'jl2': FIRE, 'jl3': FIRE},
    # battle sprites, drawn from the map sprites' pictures: role.tbd (title/extraLines), jianling.tbd
    # (also the companion card and raise pages), enemy.tbd; mon2 has its own picture
    'battle_sprites': ['z_hero', 'z_hero2', 'z_jl1', 'z_jl2', 'z_jl3', 'z_mon1', 'mon2'],
    # skill.tbd effect sprites (description, picture names in detailLines)
    'effects': ['eff1'],
    # role codes: battle cards /z_N (N = role code, 3 for a companion) and menu heads /rolehead_N
    'role_codes': [0, 1, 2, 3],
    # script command 39 (showDialog) portrait N: /head_N.a2 with /head_N.png and /head_Ny.png
    'heads': [1, 2, 3],
    # script popup pictures /pic/NAME.png (command 96)
    'popups': ['langya'],
    # music: fengmian (title) and zhandou (every battle) are fixed by the code; the scripts name
    # the others (command 119)
    'music': ['fengmian', 'zhandou', 'xiaojia', 'shanmai'],
}

# ---------------------------------------------------------------- PNG


def rgba(colour):
    return b'\0\0\0\0' if colour is None else bytes(((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, 255))


def png(w, h, fill=CLEAR, ink=None, rects=()):
    """An RGBA PNG of w x h in one colour (None: transparent); rects are (x, y, w, h, colour) areas
    over it, and ink is {(x, y): colour} over those."""
    rows = []
    for y in range(h):
        row = bytearray(rgba(fill) * w)
        for (rx, ry, rw, rh, colour) in rects:
            if ry <= y < ry + rh:
                row[rx * 4:(rx + rw) * 4] = rgba(colour) * rw
        if ink:
            for x in range(w):
                if (x, y) in ink:
                    row[x * 4:x * 4 + 4] = rgba(ink[(x, y)])
        rows.append(b'\0' + bytes(row))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


@functools.lru_cache(maxsize=None)
def load_font():
    """The glyphs of /12.fn: {char: set of ink (x, y)} (format in BitmapFont.loadFontFile)."""
    path = os.path.join(ROOT, '12.fn')
    glyphs = {}
    if not os.path.exists(path):
        return 12, 12, glyphs
    data = open(path, 'rb').read()
    w, h, n = struct.unpack('>bbh', data[:4])
    size = (w * h + 7) // 8
    p = 4
    for _ in range(n):
        code = struct.unpack('>H', data[p:p + 2])[0]
        bits = data[p + 2:p + 2 + size]
        glyphs[chr(code)] = set((i % w, i // w) for i in range(w * h) if bits[i // 8] >> (i % 8) & 1)
        p += 2 + size
    return w, h, glyphs


def text_ink(text, x0, y0, colour=WHITE):
    """{(x, y): colour} of text drawn with the font from (x0, y0), advancing as BitmapFont does."""
    fw, fh, glyphs = load_font()
    ink = {}
    for c in text:
        for (x, y) in glyphs.get(c, ()):
            ink[(x0 + x, y0 + y)] = colour
        x0 += fw >> 1 if ord(c) <= 0x7f else fw
    return ink


def text_png(lines, cell_w, cell_h, x0=0, y0=0, horizontal=False, colour=WHITE):
    """Words drawn with the font from (x0, y0) of their cell: one label per row (or, horizontal,
    one character per cell)."""
    ink = {}
    if horizontal:
        for i, c in enumerate(lines):
            ink.update(text_ink(c, i * cell_w + x0, y0, colour))
        return png(cell_w * len(lines), cell_h, CLEAR, ink)
    for row, label in enumerate(lines):
        ink.update(text_ink(label, x0, row * cell_h + y0, colour))
    return png(cell_w, cell_h * len(lines), CLEAR, ink)


def digits_png(cell_w, cell_h, x0, y0, colour):
    """0-9 in cells of cell_w x cell_h; the font's digits have their ink in columns 0-5 and rows
    2-9 of the glyph."""
    return text_png('0123456789', cell_w, cell_h, x0, y0, True, colour)

# ---------------------------------------------------------------- .a2 (ActionFile.readFrom)


def a2(images, actions, motions, base=(0, 0), parts=()):
    """The plainest .a2: images pictures, parts[i] the (x, y, w, h) parts of picture i (none where
    not given), actions a number of empty actions or a list of actions, each a list of layers
    (picture, part, dx, dy) drawn at the origin plus (dx, dy), every body box the base size, and
    motions, each a list of frames; a frame is an action index, or (index, flags) where flag bit 0
    (flipY) marks the frame on which a hit lands."""
    out = bytearray(struct.pack('>b', images))
    for i in range(images):                                   # partCount per image, its parts
        rects = parts[i] if i < len(parts) else ()
        out += struct.pack('>h', len(rects))
        for (x, y, w, h) in rects:
            out += struct.pack('>hhBB', x, y, w, h)
    if isinstance(actions, int):
        actions = [[] for _ in range(actions)]
    out += struct.pack('>h', len(actions))
    for layers in actions:
        out += struct.pack('>B', len(layers))
        for (image, part, dx, dy) in layers:
            out += struct.pack('>bhbhh', image, part, 0, dx, dy)
        out += struct.pack('>??', False, False)               # no hit box, no attack box
        out += struct.pack('>hhhh', 0, 0, base[0], base[1])   # body box
    out += struct.pack('>BBh', base[0], base[1], len(motions))
    for frames in motions:
        out += struct.pack('>B', len(frames))
        for f in frames:
            index, flags = f if isinstance(f, tuple) else (f, 0)
            out += struct.pack('>hhhB', index, 0, 0, flags)
        out += struct.pack('>?', True)
    return bytes(out)


HIT = (0, 1)   # a frame with the hit flag


def unit_a2(w, h, dx, base):
    """Hero, NPC, monster, chest and companion sprites: one action drawing the whole w x h picture
    from (dx, -h). On the map the origin is the middle of the foot box's bottom (Actor.draw), so
    dx = -w/2; in battle (Unit.paint) and on the companion pages it is the bottom left of the
    base-size box centred on the unit, which is the unit's width and height, so dx = (base - w)/2,
    which also keeps the picture in place when mirrored. On the map motion animState*4+facing
    (Actor, clamped); in battle motion (state<<1)+variant for states 0-9 (Unit.continueFrame), so
    20. The attack (state 2: motions 4, 5) and cast (state 5: motions 10, 11) motions land their hit
    on the middle frame (Unit.isInAttackRange / isSkillReady)."""
    motions = [[0] for _ in range(20)]
    for m in (4, 5, 10, 11):
        motions[m] = [0, HIT, 0]
    return a2(1, [[(0, 0, dx, -h)]], motions, base, [[(0, 0, w, h)]])


def map_sprite():
    return unit_a2(32, 48, -16, (32, 48))


def battle_sprite(base_w):
    return unit_a2(32, 48, (base_w - 32) // 2, (base_w, 48))


def effect_a2(images=1, count=2):
    """A skill effect: GameData lands the skill on the flagged frames of motion 0."""
    return a2(images, 1, [[0, HIT, 0]] + [[0, 0] for _ in range(count - 1)], (48, 48))

# ---------------------------------------------------------------- MIDI


def silent_midi():
    """A format-0 SMF with one track holding only its end."""
    track = b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

# ---------------------------------------------------------------- /dcn.bin (SmsPayment)


def dcn_encode(plain):
    """The inverse of SmsPayment.decodeChars: shifts digits and capitals, adds the dropped last char."""
    out = []
    for c in plain:
        if c.isdigit():
            d = int(c)
            out.append(str(d - 7 if d >= 7 else d + 3))
        elif 'A' <= c <= 'Z':
            out.append(chr(ord(c) - 23) if c >= 'X' else chr(ord(c) + 3))
        else:
            out.append(c)
    return ''.join(out) + '#'


def dcn_bin():
    """Charge codes for the fees the offers use (GameCanvas.showPromo: 4 for the full story, 2 for the
    rest). The numbers are dummy local values: nothing is sent to a real operator."""
    lines = [
        'DJSMSCode3:' + dcn_encode('TEST04|4;TEST02|2'),
        'DJSMSDest3:' + dcn_encode('00000000'),
        'DJSMSDesc3:本次将收取#MONEY#元（测试用）',
        'DJSMSShortCode3:0',
        'DJSMSChan3:' + dcn_encode('000'),
        'DJSMSFree3:' + dcn_encode('00000001'),
    ]
    return ('\n'.join(lines) + '\n').encode('utf-8')

# ---------------------------------------------------------------- the manifest

WENZI = '等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱'
TITLE_ITEMS = ['开始游戏', '继续游戏', '游戏设置', '游戏帮助', '游戏关于', '更多精彩', '退出游戏']
# battle commands, row k = BattleScene.handleActionMenu(k); the arrows of drawStatusBadge stand at
# y 48 + 18k + {-5,0,0,0,3,3}[k], x {0,0,0,0,6,6}[k] and 70 more; the words between them
BATTLE_COMMANDS = ['斗气', '攻击', '技能', '物品', '商店', '逃跑']
BATTLE_COMMAND_AT = [(33, 43), (33, 66), (33, 84), (33, 102), (39, 123), (39, 141)]
# menu ring slot k (GameMenu.updateMainMenu): its page; the system page (5) is named nowhere
RING = ['装备', '技能', '异火', '物品', '任务', '']
# the 异火 page's options, rows of GameMenu.onEquipAction
PET_OPTIONS = ['装备', '升级', '喂养']
# tile1.png, 16x16 tiles 4 a row: 0 floor, 1 wall, 2 yard, 3 door, 4 a yard tree's trunk (blocks),
# 5 its crown (upper layer), 6 water, 7 unused
TILES = [0xc8a878, 0x505060, 0x70a050, 0xa06030, 0x6b4a2a, 0x2e6b2e, 0x40c0d0, 0x808080]


def manifest():
    """{resource path: bytes} for the jar, and {entry name: bytes} for /res.pak."""
    files = {}
    pak = {}

    # -- boot path (GameCanvas constructor, loadTitleImages, loadGameImages)
    files['/sp.png'] = png(240, 320, 0x000000)          # splash, centred on the screen
    files['/cp.png'] = png(240, 320, 0xffffff)          # second splash at tick 20
    files['/zhuda.png'] = png(80, 100)                  # title figure at the bottom right
    files['/pic/huang.png'] = digits_png(10, 12, 2, 0, 0xffe040)  # digits /10 (BurstEffect, battle numYellow strip: cells >= 10 wide)
    files['/pic/fengmian.png'] = png(240, 320, 0x102040)  # title background, full screen, opaque
    files['/pic/d_zs.png'] = png(20, 20)                # wood-frame corner; its height is the corner height
    files['/pic/menufont.png'] = text_png(TITLE_ITEMS, 48, 16, 0, 2)  # 7 labels stacked, drawFrame(width, height/7)
    files['/pic/qiu.png'] = png(12, 12, CURSOR)         # title arrows
    files['/pic/dian_f.png'] = png(15, 5)               # sparkles, 3 cells of width/3 (Effect kind 0-2)
    files['/pic/d_jt.png'] = png(8, 12)                 # volume arrows (rotated)
    files['/pic/key0.png'] = png(16, 16)                # message-box key icon
    files['/action/face.a2'] = a2(1, 1, [[0]] * 4, (16, 16))
    files['/action/biaoqing.png'] = png(16, 16)

    # -- new game (loadImages)
    files['/pic/sayRect.png'] = png(40, 18)             # name tag: caps 0, 1 of width/2; 2px middle cell 11
    files['/pic/xiao.png'] = png(15, 5)                 # HUD coins, 3 cells 5 high (bobPhases 0-2)
    files['/pic/caidan.png'] = png(30, 30)              # HUD menu icon
    files['/pic/jinnang.png'] = png(24, 24)             # HUD badge
    files['/pic/load1.png'] = png(216, 40)              # loading bar, revealed by tenths
    files['/pic/screenshine.png'] = png(120, 160)       # flash, one quarter mirrored to the 4 corners
    files['/pic/huang1.png'] = png(40, 16)              # silver banner (BurstEffect)
    for i in range(3):
        files['/mg%d.png' % i] = png(200, 100)          # promo page picture
        files['/action/s%d.png' % (i + 1)] = png(120, 40)  # companion card caption (loadActionPage)
    files['/action/n_p2.a2'] = a2(2, 1, [[0]] * 4, (32, 48))
    files['/action/n_p3.a2'] = a2(3, 1, [[0]] * 4, (32, 48))
    for name in ('n_p2', 'y', 'n_p3', 'chi'):
        files['/action/%s.png' % name] = png(32, 48)
    files['/action/shenqi.a2'] = a2(2, 1, [[0, 0, 0, 0]] * 8, (64, 64))   # motion = set frame (loadEquipAssets)
    files['/action/shenqi.png'] = png(64, 64)
    files['/action/n_fei.a2'] = map_sprite()            # the hero flying (GameCanvas.setFlying)
    files['/action/n_fei.png'] = png(32, 48, HERO)
    files['/action/anjian.a2'] = a2(1, 1, [[0, 0]], (24, 24))
    files['/action/anjian.png'] = png(24, 24)

    # -- weather (WeatherEffect types 1-4)
    for i in range(4):
        files['/pic/rain%d.png' % i] = png(2, 10)
        files['/pic/s_%d.png' % (i + 1)] = png(6, 6)
    for i in range(3):
        files['/pic/snow%d.png' % i] = png(4, 4)
    files['/pic/yun.png'] = png(80, 50)                 # clouds on an 80x50 grid

    # -- battle (BattleScene.loadStep)
    files['/action/eff_qun.a2'] = a2(7, 1, [[0, 0]] * 12, (48, 48))  # status sprites, motions 0-11
    for name in ('zhongdupaopao', 'xiaoemo', 'hunshui', 'xuanyun2', 'zi', 'eff_qun', 'eff19'):
        files['/action/%s.png' % name] = png(48, 48)
    for i in (1, 2, 3):
        files['/action/bianhua%d.a2' % i] = a2(2, 1, [[0, 0]] * 3, (32, 48))  # animKind 0-2
    files['/action/xiaodongwu.png'] = png(32, 48)
    files['/action/yun.png'] = png(32, 48)
    files['/action/si.a2'] = a2(1, 1, [[0, 0, 0]] * 2, (48, 48))      # motions 0, 1
    files['/action/yan.png'] = png(48, 48)
    files['/pic/z_l.png'] = png(63, 11, CURSOR)         # command arrows, 3 cells 21x11
    files['/pic/targeticon.png'] = png(28, 27, CURSOR)  # target mark, 2 cells 14x27
    files['/pic/bao_s.png'] = digits_png(10, 14, 2, 1, 0xff4040)  # crit digits /10
    files['/pic/bao.png'] = png(24, 14)                 # crit label
    files['/pic/lv.png'] = digits_png(10, 12, 2, 0, 0x40e040)     # heal digits, cut by numYellow's width/10
    files['/pic/lan.png'] = digits_png(10, 12, 2, 0, 0x40a0ff)    # mana digits, the same
    ink = {}
    for word, (x, y) in zip(BATTLE_COMMANDS, BATTLE_COMMAND_AT):
        ink.update(text_ink(word, x, y))
    files['/pic/z_h.png'] = png(102, 174, CLEAR, ink)   # command panel ((240-102)/2, (320-174)/2-20)
    files['/pic/minjiebeijing.png'] = png(22, 18)       # banner end (x + w - 22)

    # -- the maps' tiles (Camera), one flat colour each
    files['/map/tile1.png'] = png(64, 32, CLEAR, None, [(i % 4 * 16, i // 4 * 16, 16, 16, c) for i, c in enumerate(TILES)])

    # -- data-named sprites (tables), portraits and music (scripts)
    for name, colour in DATA_NAMES['map_sprites'].items():
        files['/action/%s.a2' % name] = map_sprite()
        files['/action/%s.png' % name] = png(32, 48, colour)
    for name in DATA_NAMES['battle_sprites']:
        # a monster's box is 50 wide, the width that centres its HP bar (Unit.paintHpBar)
        files['/action/%s.a2' % name] = battle_sprite(base_w=50 if 'mon' in name else 32)
    files['/action/mon2.png'] = png(32, 48, MONSTER)
    for name in DATA_NAMES['effects']:
        files['/action/%s.a2' % name] = effect_a2()
        files['/action/%s.png' % name] = png(48, 48)
    for name in DATA_NAMES['popups']:
        files['/pic/%s.png' % name] = png(200, 120)
    for name in DATA_NAMES['music']:
        files['/mid/%s.mid' % name] = silent_midi()

    # -- /res.pak: HUD (loadImages)
    pak['/fanhui.png'] = png(30, 16)                    # corner label, bottom right
    pak['/d.png'] = png(120, 24)                        # HUD bar half, mirrored; menu footer
    pak['/biaozhi.png'] = png(42, 14)                   # 3 cells of width/3
    for c, colour in (('white', WHITE), ('red', 0xff4040), ('yellow', 0xffe040), ('green', 0x40e040)):
        pak['/num_%s.png' % c] = digits_png(6, 8, 0, -2, colour)  # digits /10 (6 px, drawn 1 px overlapped)
    pak['/dqt.png'] = png(4, 6)                         # 斗气 bar: cap, and cell 1 of 2x6
    pak['/dqk.png'] = png(35, 19)                       # bar frame: cell 0 16x19, cells 2-6 5x19
    # battle
    pak['/fighticon.png'] = png(60, 12)                 # 5 cells, by unitType
    pak['/jineng.png'] = png(96, 24)                    # skill icons 12x12, 8 a row, 2 rows (spare4 0-15)
    pak['/bar.png'] = png(6, 8)                         # scroll track cap
    pak['/biao.png'] = png(80, 16)                      # panel header
    # the menu ring (GameMenu.paintStatsPanel): slot k shows action k, the chosen one plays motion k,
    # then shows action 18+k; the page of slot k has title 12+k (centred, in the header). Row 0 the
    # words, row 1 the chosen cells
    ink = {}
    for k, word in enumerate(RING):
        ink.update(text_ink(word, k * 24, 0))
        ink.update(text_ink(word, k * 24, 12))
    pak['/biaoti.png'] = png(144, 24, CLEAR, ink, [(0, 12, 144, 12, CURSOR)])
    parts = [(k % 6 * 24, k // 6 * 12, 24, 12) for k in range(12)]
    actions = [[(0, k, 0, -12)] for k in range(6)] + [[] for _ in range(6)] \
        + [[(0, k, -12, -11)] for k in range(6)] + [[(0, 6 + k, 0, -12)] for k in range(6)] + [[] for _ in range(7)]
    pak['/biaoti.a2'] = a2(1, actions, [[18 + k] * 4 for k in range(6)], (24, 12), [parts])  # actions 0-30, motions 0-5
    for c in ('w', 'r', 'y', 'g'):
        pak['/xiegang_%s.png' % c] = png(5, 8)          # slash between numbers
    for n in DATA_NAMES['role_codes']:
        pak['/z_%d.png' % n] = png(68, 67)              # battle card 68x67
        pak['/rolehead_%d.png' % n] = png(24, 24)       # menu head
    pak['/itemback.png'] = png(22, 22)                  # bag cell (step width + 2)
    pak['/yao.png'] = png(154, 22)                      # item icons, 7 cells of width/7 (icon 0-6)
    pak['/xiaojian.png'] = png(6, 6, CURSOR)            # pointer, and the chosen frame's corner (x + w - 6)
    pak['/biao2.png'] = png(75, 15)                     # status icons: cells 0-3 of 15, cell 6 of 10
    for n in DATA_NAMES['heads']:
        pak['/head_%d.png' % n] = png(80, 100)
        pak['/head_%dy.png' % n] = png(80, 100)
        pak['/head_%d.a2' % n] = a2(2, 1, [[0, 0]], (80, 100))     # dialogue portrait, blink motion 0
    # menus (GameMenu.loadAllImages)
    pak['/yin.png'] = png(24, 8)                        # companion marker
    pak['/lv2.png'] = png(14, 7)                        # level dots, 2 cells 7x7
    pak['/lv3.png'] = png(80, 10)                       # level units, 10 cells
    pak['/systemicon.png'] = png(8, 10, CURSOR)         # menu arrow
    pak['/shopse.png'] = png(24, 12)                    # check box, 2 cells 12x12
    pak['/equipicon.png'] = png(594, 22)                # equipment icons, 27 cells of width/27 (icon 0-26)
    pak['/qiandai.png'] = png(14, 14)                   # purse
    pak['/zz.png'] = png(10, 8, CURSOR)                 # pointer
    pak['/wenzi.png'] = text_png(WENZI, 12, 12, horizontal=True)  # drawCharset: width/len(charset)
    pak['/pet_option0.png'] = text_png(PET_OPTIONS, 40, 12, 2)  # 3 rows of words, over the buttons
    pak['/pet_option1.png'] = png(54, 36, CLEAR, None, [(0, 18, 54, 18, CURSOR)])  # 2 rows: button, chosen button
    pak['/pet_option2.png'] = png(58, 90)               # slot backdrop (panelWidth/3 x 90)
    pak['/pet_option3.png'] = png(64, 16)               # badge, 4 cells
    pak['/pet_option4.png'] = png(8, 8)                 # star
    pak['/pet_option5.png'] = png(10, 5)                # dots, 2 cells
    pak['/raise_0.png'] = png(2, 4)                     # fill, cells 1x4
    pak['/raise_1.png'] = png(12, 9)                    # bar, 4 cells
    pak['/x0.png'] = png(7, 7)
    pak['/x1.png'] = png(7, 7)
    for name in ('lv', 'lv1', 'dian'):
        pak['/%s.png' % name] = png(8, 10)
    pak['/lv.a2'] = a2(3, 1, [[0]] * 10, (8, 10))      # motion = level tens

    files['/dcn.bin'] = dcn_bin()
    return files, pak


def pack(entries):
    """ResourcePack: int count, then per entry UTF name, int size, bytes."""
    out = bytearray(struct.pack('>i', len(entries)))
    for name in sorted(entries):
        data = entries[name]
        key = name.encode('utf-8')
        out += struct.pack('>H', len(key)) + key + struct.pack('>i', len(data)) + data
    return bytes(out)


def main():
    files, pak = manifest()
    files['/res.pak'] = pack(pak)
    for name, data in sorted(files.items()):
        path = os.path.join(ROOT, name.lstrip('/'))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
    print('%d files, %d res.pak entries' % (len(files), len(pak)))


if __name__ == '__main__':
    main()
