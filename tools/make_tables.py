#!/usr/bin/python3
"""Writes the twelve data tables src/main/resources/*.tbd that GameCanvas.loadDataFiles reads.

Run from anywhere, with the standard library only, then rerun tools/make_font.py (the tables add text):

    /usr/bin/python3 tools/make_tables.py

Every table is big-endian (DataInputStream): an int record count, then the records, each field in the
exact order and width its loader reads it. UTF = writeUTF (u16 length + Java modified UTF-8).
A "list" is one UTF split on ';', a "grid" one UTF of rows "a,b" joined by ';'. BitmapFont.split("")
returns null, so no grid and no number list may be empty (a trailing ';' would add an empty entry).

    file           loader (GameCanvas)     array           what a record is
    role.tbd       loadRoles               heroTemplates   party member template (SkillData)
    jianling.tbd   loadSceneTemplates      roleCards       the three 异火 companions (PlayerState)
    xiuwei.tbd     loadShopTemplates       attributeBonuses cultivation tiers (ItemRecord)
    npc.tbd        loadItems               itemTable       map object template (ItemRecord2)
    enemy.tbd      loadSkills              armorDefs       monster (ActionData)
    skill.tbd      loadBuffs               buffTable       skill (SkillDescriptor)
    item.tbd       loadMonsters            equipTemplates  bag item (Item)
    equip.tbd      loadMaps                gemTemplates    equipment (EquipDef)
    drop.tbd       loadFormations          formationTable  a monster's rewards (FrameData)
    task.tbd       loadTaskTemplates       potionDefs      task (PotionDef)
    box.tbd        loadMonsterTemplates    monsterTemplates chest contents (PointTable)
    taozhuang.tbd  loadComboTemplates      comboTemplates  equipment-set bonus (Attributes)

Sprite names are .a2 files under /action/ and picture lists are names under /action/ without ".png".
A map sprite (npc.tbd, role.tbd sprite) and a battle sprite (role.tbd battle, jianling.tbd,
enemy.tbd) place their pictures differently (tools/make_resources.py unit_a2), so one thing on the
map and in battle has two sprites, the battle one named z_<map sprite>, drawn from the same pictures.
"""
import os
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src", "main", "resources")


# ---------------------------------------------------------------- writers

def mutf8(text):
    """Java's modified UTF-8 (DataOutputStream.writeUTF) with its u16 length."""
    out = bytearray()
    for unit in struct.unpack(">%dH" % (len(text.encode("utf-16-be")) // 2), text.encode("utf-16-be")):
        if 1 <= unit <= 0x7F:
            out.append(unit)
        elif unit <= 0x7FF:
            out += bytes((0xC0 | unit >> 6, 0x80 | unit & 0x3F))
        else:
            out += bytes((0xE0 | unit >> 12, 0x80 | unit >> 6 & 0x3F, 0x80 | unit & 0x3F))
    if len(out) > 0xFFFF:
        raise ValueError("string too long for writeUTF")
    return struct.pack(">H", len(out)) + bytes(out)


def pack(fields):
    """fields: (kind, value) pairs; kind b=byte h=short i=int u=UTF z=bool as byte."""
    out = bytearray()
    for kind, value in fields:
        if kind == "u":
            out += mutf8(value)
        elif kind == "z":
            out += struct.pack(">b", 1 if value else 0)
        else:
            out += struct.pack(">" + kind, value)
    return bytes(out)


def grid(rows):
    """[(a, b), ...] -> "a,b;a,b" (parseShortGrid / parseShortList rows); never empty."""
    if not rows:
        raise ValueError("empty grid")
    return ";".join(",".join(str(v) for v in row) for row in rows)


def plist(values):
    """[x, ...] -> "x;y" (a ';' list); never empty."""
    if not values:
        raise ValueError("empty list")
    return ";".join(str(v) for v in values)


def write(name, records, layout):
    data = struct.pack(">i", len(records)) + b"".join(pack(layout(r)) for r in records)
    with open(os.path.join(RES, name), "wb") as f:
        f.write(data)
    print("%-14s %2d records %5d bytes" % (name, len(records), len(data)))


# ---------------------------------------------------------------- role.tbd
# Party member templates. Entry 0 is the hero (GameCanvas.initBattle); a member joins by its code
# (script command 68). The code is also its map object id, and picks /rolehead_<code>.png and
# /z_<code>.png from res.pak. Avoid code 2 (Unit: code 2 fights in the special "fast" style).
# learns: (level, skill code) — the skills it knows from that level on.

ROLES = [
    dict(code=0, name="萧炎", sprite="hero", images=["hero"], battle="z_hero", battle_images=["hero"],
         immune=0, hp=120, mp=40, atk=12, defense=6, speed=5,
         hp_lv=25, atk_lv=3, mp_lv=8, crit=5, stun_hit=0, poison_hit=0, dodge=5, heavy=0, def_lv=2,
         power=1, weapon_kind=0, armor_kind=2, action_limit=3,
         learns=[(1, 4), (1, 6), (1, 7), (1, 1), (2, 2), (3, 3), (5, 0)]),
    dict(code=1, name="萧薰儿", sprite="hero2", images=["hero2"], battle="z_hero2", battle_images=["hero2"],
         immune=0, hp=100, mp=60, atk=10, defense=5, speed=6,
         hp_lv=20, atk_lv=3, mp_lv=10, crit=3, stun_hit=0, poison_hit=0, dodge=8, heavy=0, def_lv=2,
         power=1, weapon_kind=1, armor_kind=2, action_limit=3,
         learns=[(1, 8), (1, 6)]),
]


def role_layout(r):
    return [("h", r["code"]), ("u", r["name"]), ("u", r["sprite"]), ("u", plist(r["images"])),
            ("u", r["battle"]), ("u", plist(r["battle_images"])), ("b", r["immune"]),
            ("h", r["hp"]), ("h", r["mp"]), ("h", r["atk"]), ("h", r["defense"]), ("h", r["speed"]),
            ("h", r["hp_lv"]), ("b", r["atk_lv"]), ("h", r["mp_lv"]),
            ("b", r["crit"]), ("b", r["stun_hit"]), ("b", r["poison_hit"]), ("b", r["dodge"]),
            ("b", r["heavy"]), ("b", r["def_lv"]), ("b", r["power"]),
            ("b", r["weapon_kind"]), ("b", r["armor_kind"]), ("b", r["action_limit"]),
            ("u", grid(r["learns"]))]


# ---------------------------------------------------------------- jianling.tbd
# The three 异火 companions, GameCanvas.heroes[id]; id must equal the index (addTeamMember).
# bonus: 0 status resistance, 1 skill bonus, 2 speed. skill: the skill.tbd code it casts.
# npc: the npc.tbd INDEX (not id) of its map follower. cap: level cap. speed: battle speed.

COMPANIONS = [
    dict(id=0, name="青莲地心火", sprite="z_jl1", images=["jl1"], bonus=0, skill=11, npc=3, cap=90, speed=4),
    dict(id=1, name="陨落心炎", sprite="z_jl2", images=["jl2"], bonus=1, skill=12, npc=4, cap=90, speed=4),
    dict(id=2, name="骨灵冷火", sprite="z_jl3", images=["jl3"], bonus=2, skill=13, npc=5, cap=90, speed=5),
]


def companion_layout(c):
    return [("h", c["id"]), ("u", c["name"]), ("u", c["sprite"]), ("u", plist(c["images"])),
            ("b", c["bonus"]), ("b", c["skill"]), ("b", c["npc"]), ("h", c["cap"]), ("h", c["speed"])]


# ---------------------------------------------------------------- xiuwei.tbd
# Cultivation tiers; the first ten are GameCanvas.quickSlots. cost = the 斗气 (bag.score) it takes.
# Tier 9 is also what one 斗气炼体 ('0' key, 3000 斗气) adds to every member, and tiers 0-9 what a
# rank-up (every 10 levels) adds. Every tier must raise something (getStatText cuts the last '\n').

TIER_NAMES = ["斗之气一段", "斗之气二段", "斗之气三段", "斗之气四段", "斗之气五段",
              "斗之气六段", "斗之气七段", "斗之气八段", "斗之气九段", "斗者"]
TIER_COSTS = [100, 200, 400, 700, 1000, 1500, 2000, 2800, 3600, 5000]
TIERS = [dict(type=i + 1, name=TIER_NAMES[i], hp=10 * (i + 1), mp=5 * (i + 1), atk=i + 1,
              defense=(i + 2) // 2, crit=1 if i % 3 == 2 else 0, dodge=1 if i % 3 == 1 else 0,
              cost=TIER_COSTS[i], text="修为提升至" + TIER_NAMES[i])
         for i in range(10)]


def tier_layout(t):
    return [("h", t["type"]), ("u", t["name"]), ("h", t["hp"]), ("h", t["mp"]), ("h", t["atk"]),
            ("h", t["defense"]), ("b", t["crit"]), ("b", t["dodge"]), ("h", t["cost"]), ("u", t["text"])]


# ---------------------------------------------------------------- npc.tbd
# Map object templates for script command 38 (id = its sort id). kind = object type: 1 NPC to talk
# to (blocks), 3 map monster (touch starts a battle), 5 companion follower. The id is also
# Actor.kind, which the code tests: 59 = chest (opened by select; tag b~N = box.tbd index N).

NPCS = [
    dict(id=10, name="村民", sprite="npc1", images=["npc1"], kind=1, level=0),
    dict(id=59, name="宝箱", sprite="box1", images=["box1"], kind=1, level=0),
    dict(id=20, name="野狼", sprite="mon1", images=["mon1"], kind=3, level=0),
    # indices 3-5: the companions' map followers (jianling npc field)
    dict(id=41, name="青莲地心火", sprite="jl1", images=["jl1"], kind=5, level=0),
    dict(id=42, name="陨落心炎", sprite="jl2", images=["jl2"], kind=5, level=0),
    dict(id=43, name="骨灵冷火", sprite="jl3", images=["jl3"], kind=5, level=0),
]


def npc_layout(n):
    return [("h", n["id"]), ("u", n["name"]), ("u", n["sprite"]), ("u", plist(n["images"])),
            ("b", n["kind"]), ("b", n["level"])]


# ---------------------------------------------------------------- enemy.tbd
# Monsters (Unit.initFromSpec). At battle start a monster not of fixed level gets, per level of the
# leader (±1, at least 1), the growths added once each. atk..atk_max is its attack range; damage is
# (rand/level + rand) * power - defense. ai: phases (hp below pct% of max, chance% to cast, [(skill
# code, weight%)...]); every phase must list the same number of skills.

ENEMIES = [
    dict(id=1, name="野狼", sprite="z_mon1", images=["mon1"], hp=40, atk=5, atk_max=7, defense=3, speed=4,
         immune=0, crit=5, dodge=5, heavy=0, stun_hit=0, poison_hit=0, sleep_hit=0, animal_hit=0,
         hp_lv=10, atk_lv=1, def_lv=1, ai=[(100, 20, [(9, 100)])], power=1, fixed=False),
    dict(id=2, name="狼王", sprite="mon2", images=["mon2"], hp=150, atk=7, atk_max=10, defense=5, speed=4,
         immune=2, crit=5, dodge=5, heavy=0, stun_hit=0, poison_hit=0, sleep_hit=0, animal_hit=0,
         hp_lv=0, atk_lv=0, def_lv=0, ai=[(100, 0, [(10, 100)]), (50, 30, [(10, 100)])], power=1, fixed=True),
]


def enemy_ai(phases):
    return ";".join("%d,%d|%s" % (pct, chance, ",".join("%d,%d" % sw for sw in skills))
                    for pct, chance, skills in phases)


def enemy_layout(e):
    return [("h", e["id"]), ("u", e["name"]), ("u", e["sprite"]), ("u", plist(e["images"])),
            ("i", e["hp"]), ("h", e["atk"]), ("h", e["defense"]), ("h", e["speed"]), ("b", e["immune"]),
            ("h", e["atk_max"]), ("b", e["crit"]), ("b", e["dodge"]), ("b", e["heavy"]),
            ("b", e["stun_hit"]), ("b", e["poison_hit"]), ("b", e["sleep_hit"]), ("b", e["animal_hit"]),
            ("b", e["hp_lv"]), ("b", e["atk_lv"]), ("b", e["def_lv"]),
            ("u", enemy_ai(e["ai"])), ("b", e["power"]), ("z", e["fixed"])]


# ---------------------------------------------------------------- skill.tbd
# Skills. The code must equal the index (buffTable is indexed by code; the next level of a skill is
# code+1). mode 0 hits enemies, 1 heals/helps allies; tier 1 one target, 2 two, 3 all.
# mp = 真气 cost, qi = 斗气 cost (bag.score; > 0 puts it in the 斗气 menu), gold = gold cost.
# 斗气 skills: code 0 is 灭 (BattleScene.massAttack: every enemy dies, 20000 斗气); codes 1-3 are
# the once-a-battle support skills (GameData.releasedFlags[code-1]); they keep the turn.
# status: one of dizzy/poison/sleep/confuse/animal with chance pct. lv/max_lv: skill level (the
# pips) and top level; up_gold: gold to raise it to code+1. icon: frame of the skill icons.

SKILL_DEFAULTS = dict(effect="eff1", effect_images=["eff1"], mode=0, tier=1, dmg=0, mp=0, qi=0, gold=0,
                      dizzy=0, poison=0, sleep=0, kill=0, confuse=0, animal=0, steal=0, pct=0,
                      heal=0, heal_pct=0, speed=0, atk_pct=0, def_pct=0, crit=0,
                      lv=1, max_lv=1, up_gold=0, icon=0, hits=1, text="")
SKILLS = [
    dict(code=0, name="灭", mode=0, tier=3, dmg=100, qi=20000, icon=5, text="耗尽两万斗气，消灭全部敌人"),
    dict(code=1, name="疾风", mode=1, tier=3, qi=300, speed=2, icon=4, text="全队速度提升"),
    dict(code=2, name="狂暴", mode=1, tier=3, qi=500, atk_pct=30, icon=4, text="全队攻击提升"),
    dict(code=3, name="金刚", mode=1, tier=3, qi=500, def_pct=30, icon=4, text="全队防御提升"),
    dict(code=4, name="烈焰斩", mode=0, tier=1, dmg=150, mp=10, lv=1, max_lv=2, up_gold=100, icon=0,
         text="以斗气化火斩击一名敌人"),
    dict(code=5, name="烈焰斩", mode=0, tier=1, dmg=200, mp=14, lv=2, max_lv=2, icon=0,
         text="以斗气化火斩击一名敌人"),
    dict(code=6, name="回春术", mode=1, tier=1, mp=12, heal=40, heal_pct=20, icon=1, text="恢复一名队友的生命"),
    dict(code=7, name="迷魂掌", mode=0, tier=1, dmg=80, mp=8, dizzy=1, pct=60, icon=2, text="有几率使敌人眩晕"),
    dict(code=8, name="流星雨", mode=0, tier=3, dmg=70, mp=15, icon=3, text="攻击全部敌人"),
    dict(code=9, name="毒牙", mode=0, tier=1, dmg=100, poison=1, pct=50, icon=2, text="野兽的毒牙"),
    dict(code=10, name="横扫", mode=0, tier=3, dmg=90, icon=3, text="攻击全部敌人"),
    dict(code=11, name="青莲火", mode=0, tier=3, dmg=60, icon=3, text="异火焚烧全部敌人"),
    dict(code=12, name="心炎", mode=0, tier=1, dmg=120, icon=0, text="异火灼烧一名敌人"),
    dict(code=13, name="冷火", mode=0, tier=3, dmg=50, sleep=1, pct=30, icon=3, text="异火冰封全部敌人"),
]


def skill_layout(s):
    s = dict(SKILL_DEFAULTS, **s)
    return [("h", s["code"]), ("u", s["name"]), ("u", s["effect"]), ("u", plist(s["effect_images"])),
            ("b", 0), ("b", s["mode"]), ("b", s["tier"]),
            ("h", s["dmg"]), ("h", s["mp"]), ("h", s["qi"]), ("h", s["gold"]),
            ("b", s["dizzy"]), ("b", s["poison"]), ("b", s["sleep"]), ("b", s["kill"]), ("b", s["confuse"]),
            ("b", s["animal"]), ("b", s["steal"]), ("b", s["pct"]), ("b", 0),
            ("i", s["heal"]), ("b", s["heal_pct"]), ("b", s["speed"]), ("b", s["atk_pct"]),
            ("b", s["def_pct"]), ("b", s["crit"]), ("b", s["lv"]), ("b", 0),
            ("z", False), ("z", s["tier"] == 3), ("b", 0), ("b", s["icon"]),
            ("h", s["up_gold"]), ("b", s["max_lv"]), ("b", s["hits"]), ("u", s["text"])]


# ---------------------------------------------------------------- item.tbd
# Bag items. shops: ids of the shops that sell it (1 = village shop opened by script command 109 1,
# 11 = the battle shop, 12 = the game-menu shop while st < 43; 0 = sold nowhere). icon: frame 0-6.
# hp/hp_pct and mp/mp_pct restore; revive (还魂), cure (status), flee (id 11 is the 风行丹 the battle's
# flee command uses up); gains are permanent. keeps_turn: using it in battle does not end the turn.
# quality 0-3 (name colour); tab 0 items, 1 special, 2 quest. text: shown after the name (on its own
# line for quest items); the effects are listed by the game itself.

ITEM_DEFAULTS = dict(icon=0, price=0, shops=[0], hp=0, hp_pct=0, mp=0, mp_pct=0, use1=0, use2=0,
                     gain_atk=0, gain_def=0, gain_hp=0, gain_mp=0, gain_crit=0, gain_dodge=0,
                     revive=False, cure=False, flee=False, feed=0, keeps_turn=False, quality=0, tab=0, text="")
ITEMS = [
    dict(id=1, name="回血丹", icon=0, price=20, shops=[1, 11, 12], hp=80),
    dict(id=2, name="回气丹", icon=1, price=25, shops=[1, 11, 12], mp=40),
    dict(id=3, name="还魂丹", icon=2, price=80, shops=[1, 11, 12], hp_pct=30, revive=True, quality=1),
    dict(id=4, name="清心散", icon=3, price=15, shops=[1, 11, 12], hp=20, cure=True),
    dict(id=5, name="培元丹", icon=4, price=300, shops=[12], gain_hp=20, quality=2, tab=1),
    dict(id=6, name="狼牙", icon=5, price=0, shops=[0], quality=0, tab=2, text="野狼的牙齿，村民要的东西"),
    dict(id=11, name="风行丹", icon=6, price=30, shops=[1, 11, 12], flee=True),
]


def item_layout(t):
    t = dict(ITEM_DEFAULTS, **t)
    return [("h", t["id"]), ("u", t["name"]), ("b", t["icon"]), ("h", t["price"]), ("u", plist(t["shops"])),
            ("h", t["hp"]), ("b", t["hp_pct"]), ("h", t["mp"]), ("b", t["mp_pct"]),
            ("h", t["use1"]), ("h", t["gain_atk"]), ("h", t["gain_def"]),
            ("b", t["gain_hp"]), ("b", t["gain_mp"]), ("b", t["gain_crit"]), ("b", t["gain_dodge"]),
            ("z", t["revive"]), ("z", t["cure"]), ("z", t["flee"]), ("h", t["use2"]),
            ("z", t["keeps_turn"]),  # stored inverted: 0 = restricted = ends the turn
            ("b", t["quality"]), ("b", t["tab"]), ("u", t["text"])]


# ---------------------------------------------------------------- equip.tbd
# Equipment. slot 0 weapon 武, 1 armour 防, 2 accessory 饰, 3 hat 帽, 4 shoes 鞋. kind = bag group;
# a member wears in slot 0 its role's weapon kind, in slot 1 its armour kind, in slots 2-4 kinds
# 7, 5, 6. icon: frame 0-26. req: level needed. set: taozhuang set id (-1 none).

EQUIP_DEFAULTS = dict(quality=0, price=0, shops=[0], atk=0, defense=0, speed=0, mp=0, hp=0, crit=0, dodge=0,
                      stun=0, poison=0, sleep=0, heavy=0, icon=0, req=1, set=-1, set_name="")
EQUIPS = [
    dict(id=101, name="铁剑", slot=0, kind=0, price=60, shops=[1, 12], atk=6, icon=0),
    dict(id=102, name="布衣", slot=1, kind=2, price=50, shops=[1, 12], defense=4, hp=20, icon=1),
    dict(id=103, name="青玉佩", slot=2, kind=7, quality=1, price=80, shops=[1, 12], mp=15, crit=3, icon=2),
    dict(id=104, name="青云冠", slot=3, kind=5, quality=1, price=90, defense=2, hp=15, icon=3,
         set=1, set_name="青云套装"),
    dict(id=105, name="青云靴", slot=4, kind=6, quality=1, price=90, defense=1, speed=1, dodge=3, icon=4,
         set=1, set_name="青云套装"),
    dict(id=106, name="桃木杖", slot=0, kind=1, price=60, shops=[1, 12], atk=5, mp=10, icon=5),
]


def equip_layout(e):
    e = dict(EQUIP_DEFAULTS, **e)
    return [("h", e["id"]), ("u", e["name"]), ("b", e["slot"]), ("b", e["quality"]), ("i", e["price"]),
            ("u", plist(e["shops"])), ("z", False), ("h", e["atk"]), ("b", e["kind"]),
            ("h", e["defense"]), ("h", e["speed"]), ("h", e["mp"]), ("h", 0), ("h", e["hp"]),
            ("b", e["crit"]), ("b", e["dodge"]), ("b", e["stun"]), ("b", e["poison"]), ("b", e["sleep"]),
            ("b", e["heavy"]), ("b", e["icon"]), ("b", e["req"]), ("b", 0), ("b", e["set"]), ("u", e["set_name"])]


# ---------------------------------------------------------------- drop.tbd
# What beating a monster gives; index = enemy id (Enemy uses findMap(id)). exp + rand(exp_span),
# gold + rand(gold_span); items/equips: (id, chance %) rows, at least one row each (use chance -1
# for "never").

DROPS = [
    dict(index=1, exp=30, exp_span=10, gold=15, gold_span=10, items=[(1, 20), (6, 50)], equips=[(105, 5)]),
    dict(index=2, exp=120, exp_span=20, gold=100, gold_span=20, items=[(1, 100), (3, 50)], equips=[(104, 100)]),
]


def drop_layout(d):
    return [("h", d["index"]), ("i", d["exp"]), ("b", d["exp_span"]), ("h", d["gold"]), ("b", d["gold_span"]),
            ("u", grid(d["items"])), ("u", grid(d["equips"]))]


# ---------------------------------------------------------------- task.tbd
# Tasks (script commands 84-89 by id). main: listed first in the quest log. The three grids and
# cost/duration/note are read but not used by the game; they record the task's need and reward.

TASKS = [
    dict(id=1, name="狼患", main=True, kind=0,
         text="村外野狼伤人。打倒野狼，带回3颗狼牙交给村民。",
         needs=[(6, 3)], cost=0, duration=0, rewards=[(1, 3)], penalties=[(0, 0)], note="奖励：回血丹×3、银两100"),
]


def task_layout(t):
    return [("h", t["id"]), ("u", t["name"]), ("u", t["text"]), ("z", t["main"]), ("b", t["kind"]),
            ("u", grid(t["needs"])), ("h", t["cost"]), ("h", t["duration"]),
            ("u", grid(t["rewards"])), ("u", grid(t["penalties"])), ("u", t["note"])]


# ---------------------------------------------------------------- box.tbd
# Chests, by index N of the chest object's tag b~N. silver; items (bag item id, count), at least one;
# equips (equipment id, count), may be empty.

BOXES = [
    dict(silver=100, items=[(1, 3), (2, 2)], equips=[(101, 1)]),
]


def box_layout(b):
    return [("h", 0), ("h", 0), ("h", b["silver"]), ("u", grid(b["items"])),
            ("u", grid(b["equips"]) if b["equips"] else "")]


# ---------------------------------------------------------------- taozhuang.tbd
# Set bonuses: worn pieces of set `set` -> bonus. The equipment page lists the 2-, 3- and 4-piece
# bonus of every set piece, so each set needs all three records, each raising something.

SET_BONUSES = [
    dict(id=1, pieces=2, set=1, hp=30, mp=10, atk=3, defense=3, dodge=2, crit=2, speed=1),
    dict(id=2, pieces=3, set=1, hp=60, mp=20, atk=6, defense=5, dodge=3, crit=3, speed=1),
    dict(id=3, pieces=4, set=1, hp=100, mp=30, atk=10, defense=8, dodge=5, crit=5, speed=2),
]


def set_layout(s):
    return [("h", s["id"]), ("b", s["pieces"]), ("b", s["set"]), ("h", s["hp"]), ("h", s["mp"]), ("h", 0),
            ("h", s["atk"]), ("h", s["defense"]), ("b", s["dodge"]), ("b", s["crit"]), ("b", s["speed"])]


def check():
    for i, s in enumerate(SKILLS):
        assert s["code"] == i, "skill code must equal its index"
    for i, c in enumerate(COMPANIONS):
        assert c["id"] == i and NPCS[c["npc"]]["kind"] == 5
    assert ROLES[0]["code"] == 0 and len(COMPANIONS) >= 3 and len(TIERS) >= 10
    enemy_ids = set(e["id"] for e in ENEMIES)
    assert enemy_ids <= set(d["index"] for d in DROPS), "every enemy needs a drop record"
    for e in ENEMIES:
        counts = set(len(p[2]) for p in e["ai"])
        assert len(counts) == 1 and all(sum(w for _, w in p[2]) == 100 for p in e["ai"])
    for s in SET_BONUSES:
        assert any(s[k] > 0 for k in ("hp", "mp", "atk", "defense", "dodge", "crit", "speed"))
    for t in TIERS:
        assert any(t[k] != 0 for k in ("hp", "mp", "atk", "defense", "crit", "dodge"))


def main():
    check()
    write("role.tbd", ROLES, role_layout)
    write("jianling.tbd", COMPANIONS, companion_layout)
    write("xiuwei.tbd", TIERS, tier_layout)
    write("npc.tbd", NPCS, npc_layout)
    write("enemy.tbd", ENEMIES, enemy_layout)
    write("skill.tbd", SKILLS, skill_layout)
    write("item.tbd", ITEMS, item_layout)
    write("equip.tbd", EQUIPS, equip_layout)
    write("drop.tbd", DROPS, drop_layout)
    write("task.tbd", TASKS, task_layout)
    write("box.tbd", BOXES, box_layout)
    write("taozhuang.tbd", SET_BONUSES, set_layout)


if __name__ == "__main__":
    main()
