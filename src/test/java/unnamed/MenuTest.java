package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The left soft key's menu ring and the shop, in one game run from 开始游戏 (药老 and the chest give). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static int get(String field) throws Exception {
        return Phone.getInt("GameCanvas", field);
    }

    static void expect(String field, int value) throws Exception {
        Phone.waitFor("GameCanvas", field, value, 5000);
    }

    static String bag(String list, int tab) throws Exception {
        return ((Vector[]) Phone.get("GameCanvas", "bag." + list))[tab].toString();
    }

    /** Walks until the coordinate reaches the target (short of whom to face) or the hero stops. */
    static void walk(int key, String xy, int target) throws Exception {
        String field = "instance.player.pos" + xy;
        for (int i = 0, still = 0; i < 60 && still < 2; ++i) {
            int v = get(field);
            // LEFT and UP lower the coordinate, so they stop at or below the target; other keys
            // stop at or above it.
            if (key == Phone.LEFT || key == Phone.UP ? v <= target : v >= target) {
                return;
            }
            Phone.press(key);
            still = get(field) == v ? still + 1 : 0;
        }
    }

    /** Presses the key until the field has the value and keeps it (a script may go on). */
    static void until(int key, String field, int value) throws Exception {
        // The value must still hold 300 ms later, because a script may change it again. The test
        // fails after 30 presses.
        for (int i = 0; i < 30; ++i) {
            if (get(field) == value) {
                Thread.sleep(300);
                if (get(field) == value) {
                    return;
                }
            }
            Phone.press(key);
        }
        fail(field + " is " + get(field));
    }

    /** Select on whom the hero faces (or a message), then through pages, choices and messages. */
    static void talk(int screen) throws Exception {
        Phone.press(Phone.FIRE);
        until(Phone.FIRE, "screenState", screen);
    }

    static void ring(int entry) throws Exception {
        Phone.press(Phone.SOFT1);
        expect("screenState", 8);
        // RIGHT turns the ring until the entry is selected.
        until(Phone.RIGHT, "fightScreen.mainMenuIndex", entry);
        Phone.press(Phone.FIRE);
    }

    static void back() throws Exception {
        until(Phone.SOFT2, "screenState", 5);
    }

    static int sprites() throws Exception {
        return ((Vector) Phone.get("GameCanvas", "instance.sprites")).size();
    }

    static void keys(int key, int n) throws Exception {
        while (n-- > 0) {
            Phone.press(key);
        }
    }

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.start();
        TitleTest.boot();
        Phone.press(Phone.FIRE);
        Phone.waitFor("GameCanvas", "screenState", 7, 30000);
        Phone.press(Phone.SOFT2); // skips the opening scene
        expect("screenState", 5);
        walk(Phone.UP, "Y", 60); // 药老; his gifts end in the 修为 page
        talk(8);
        back();
        walk(Phone.LEFT, "X", 32); // the chest
        Phone.press(Phone.UP);
        talk(5);
        // 300 silver: 100 from the chest and the rest from 药老.
        assertEquals(300, get("bag.gold"));
    }

    @Test
    public void a_equipmentPutOnTwoPiecesOfASet() throws Exception {
        ring(0);
        Phone.press(Phone.FIRE); // 萧炎
        Phone.press(Phone.RIGHT); // 帽子: 青云冠 from the bag
        Phone.press(Phone.FIRE);
        talk(8);
        // 青云冠 raises max HP to 135.
        expect("instance.player.maxHp", 135);
        Phone.press(Phone.DOWN); // 鞋子: 青云靴, and the set's two-piece bonus
        Phone.press(Phone.FIRE);
        talk(8);
        // 青云靴 and the set's two-piece bonus together add 30.
        expect("instance.player.maxHp", 165);
        assertEquals("[][]", bag("resources", 5) + bag("resources", 6));
        keys(Phone.FIRE, 2); // the worn 鞋子: 卸下 (no other shoes, so no 更换装备)
        talk(8);
        // Taking the shoes off removes both their part and the bonus.
        expect("instance.player.maxHp", 135);
        assertEquals("[青云靴  ×1]", bag("resources", 6));
        keys(Phone.FIRE, 2); // the empty slot lists the bag again: put them back on
        talk(8);
        expect("instance.player.maxHp", 165);
        back();
    }

    @Test
    public void b_bagPotionOnTheHero() throws Exception {
        ring(3);
        keys(Phone.FIRE, 4); // 物品, 回血丹, 使用, 萧炎
        // The potion restores the hero to the full 165.
        expect("instance.player.hp", 165);
        assertEquals("[回血丹  ×2, 回气丹  ×2]", bag("items", 0));
        back();
    }

    @Test
    public void c_cultivationRaisesTiersWhileTheQiLasts() throws Exception {
        walk(Phone.RIGHT, "X", 64);
        Phone.press(Phone.UP);
        talk(8);
        expect("fightScreen.state", 27);
        keys(Phone.FIRE, 6); // two tiers for 100 and 200 斗气
        // The two tiers take 300 斗气, leaving 200, and add 30 max HP.
        expect("bag.score", 200);
        assertEquals(1, get("instance.player.selectedIndex"));
        assertEquals(195, get("instance.player.maxHp"));
        // The next tier costs 400, more than the 200 left, so nothing changes.
        keys(Phone.FIRE, 2); // the next costs 400
        expect("fightScreen.state", 27);
        assertEquals(200, get("bag.score"));
        back();
    }

    @Test
    public void d_skillsHealOutsideBattleAndLevelUp() throws Exception {
        ring(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        keys(Phone.FIRE, 3); // 回春术, 使用, on 萧炎
        expect("instance.player.hp", 195);
        // 回春术 costs 12 MP here as in battle.
        assertEquals(28, get("instance.player.mp"));
        assertEquals("萧炎使用了回春术", Phone.get("GameCanvas", "instance.dialogPanel2.text"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        keys(Phone.FIRE, 3); // 烈焰斩, 升级, confirm: 烈焰斩 Lv2 for 100 silver
        expect("fightScreen.equipItem.code", 5);
        // 300 − 100 for 烈焰斩 Lv2.
        assertEquals(200, get("bag.gold"));
        back();
    }

    @Test
    public void e_companionEquipUpgradeFeed() throws Exception {
        ring(2);
        keys(Phone.FIRE, 2); // 青莲地心火, 装备
        assertNotNull(Phone.get("PlayerState2", "currentStage"));
        assertNotNull(Phone.get("GameCanvas", "currentDialog")); // the follower on the map
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        keys(Phone.FIRE, 2); // 升级 for 100 silver
        Phone.waitFor("PlayerState2", "currentStage.state.level", 1, 5000);
        // Another 100 for the companion's level: 200 − 100.
        assertEquals(100, get("bag.gold"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        keys(Phone.FIRE, 4); // 喂养 a 回血丹: a quarter of its price
        // A 回血丹 costs 20 in the shop, and a quarter of it is 5 exp.
        Phone.waitFor("PlayerState2", "currentStage.state.exp", 5, 5000);
        assertEquals("[回血丹  ×1, 回气丹  ×2]", bag("items", 0));
        back();
    }

    @Test
    public void f_questLogListsTheAcceptedTask() throws Exception {
        walk(Phone.RIGHT, "X", 64);
        walk(Phone.DOWN, "Y", 160);
        walk(Phone.RIGHT, "X", 192);
        Phone.press(Phone.DOWN); // 猎户: yes to his task
        talk(5);
        ring(4);
        expect("fightScreen.state", 5);
        assertEquals("狼患", ((Object[]) Phone.get("GameCanvas", "fightScreen.itemList.items"))[0]);
        Phone.press(Phone.FIRE);
        expect("fightScreen.state", 23);
        assertEquals("村外野狼伤人。打倒野狼，带回3颗狼牙交给村民。", Phone.get("GameCanvas", "fightScreen.tooltip.text"));
        back();
    }

    @Test
    public void g0_aCompanionJoinsTheTeamOnce() throws Exception {
        Object game = Phone.get("GameCanvas", "instance");
        for (int i = 0; i < 2; ++i) { // script command 135: 骨灵冷火, the third, joins
            // Added twice; the team must still hold it once.
            game.getClass().getMethod("addTeamMember", int.class).invoke(game, 2);
        }
        assertEquals(2, ((Vector) Phone.get("GameCanvas", "removedUnits")).size());
    }

    @Test
    public void g_shopBuysSellsAndRefusesWithoutSilver() throws Exception {
        walk(Phone.RIGHT, "X", 220);
        walk(Phone.DOWN, "Y", 223);
        walk(Phone.RIGHT, "X", 248); // 商人
        talk(8);
        expect("fightScreen.state", 35);
        Phone.press(Phone.FIRE); // 购买
        keys(Phone.RIGHT, 4);
        // Six pills at 20 each cost 120, more than the 100 on hand, so the buy is refused.
        Phone.press(Phone.FIRE); // 回血丹 x6: 120 silver of 100
        keys(Phone.UP, 5);
        talk(8);
        assertEquals(100, get("bag.gold"));
        keys(Phone.DOWN, 4); // x2
        talk(8);
        // Two pills cost 40: 100 − 40 = 60.
        expect("bag.gold", 60);
        assertEquals("[回血丹  ×3, 回气丹  ×2]", bag("items", 0));
        Phone.press(Phone.SOFT2);
        Phone.press(Phone.RIGHT); // 出售 铁剑 for a tenth of its price
        keys(Phone.FIRE, 2);
        talk(8);
        // 铁剑 sells for 6, a tenth of its price.
        expect("bag.gold", 66);
        assertEquals("[]", bag("resources", 0));
        keys(Phone.SOFT2, 2);
        until(Phone.FIRE, "screenState", 5);
    }

    @Test
    public void h_systemMenuLoadsTheSavedSlotVolumeHelp() throws Exception {
        int x = get("instance.player.posX");
        int n = sprites();
        ring(5);
        keys(Phone.FIRE, 2); // 保存游戏, slot 1
        talk(8);
        back();
        // Moves away so the load has a position to restore.
        walk(Phone.LEFT, "X", x - 16);
        ring(5);
        until(Phone.DOWN, "fightScreen.scrollPos", 1);
        keys(Phone.FIRE, 2); // 读取进度, slot 1: the saved scene again, one hero in it
        // Waits up to 15 seconds for the map with the saved number of sprites.
        for (int i = 0; i < 150 && (get("screenState") != 5 || sprites() != n); ++i) {
            Thread.sleep(100);
        }
        assertEquals(n, sprites());
        assertEquals(x, get("instance.player.posX"));
        // The load restores the team as saved, including the member added in g0.
        Object third = ((Vector) Phone.get("GameCanvas", "removedUnits")).elementAt(1); // the team as it was saved (g0)
        assertEquals(2, ((Number) Phone.of(third, "state.id")).intValue());
        ring(5);
        until(Phone.DOWN, "fightScreen.scrollPos", 2);
        Phone.press(Phone.FIRE); // 游戏设置
        Phone.press(Phone.RIGHT);
        // RIGHT raises the volume from 60 to 80.
        expect("instance.musicVolume", 80);
        Phone.press(Phone.SOFT2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 游戏帮助
        expect("fightScreen.state", 33);
        back();
    }
}
