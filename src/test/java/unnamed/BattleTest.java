/*
 * Drives the running game through the Phone helper: it presses keys and reads fields by dotted
 * paths from GameCanvas and BattleScene, and it waits on those fields rather than on fixed delays.
 * The tests run in name order and share one game, so each one starts where the last left the hero,
 * and none can run alone. The setup starts a new game, takes the hall chest's goods, starts a
 * watcher thread and enters the mountain. The helpers turn, act, use and confirm work the battle
 * menu by polling battleLogic's state and subState. d1 then checks what the watcher gathered over
 * all the earlier tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battles of one new game, by keys: on 魔兽山脉 a wolf starts a random battle (attack, 商店, flee), the next wolf
 * is fled from by the item list, the 狼王 lair's script starts a fixed battle (no fleeing, heals, rewards, the script
 * goes on), and a wolf met again (斗气 and status skills) beats the hero, worn down to 1 HP.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    /**
     * Filled only by the watcher thread: each screen state and battle hint goes in once, in the
     * order first seen. a1 reads screens and d1 reads hints.
     */
    static final Vector screens = new Vector(), hints = new Vector();
    /**
     * Written only by the watcher: the number of polls in which the hero's HP fell during
     * battleLogic state 4.
     */
    static int enemyHits;

    /**
     * f is a dotted field path that starts at the GameCanvas instance, e.g. "battleLogic.state".
     */
    static Object game(String f) throws Exception {
        return Phone.get("GameCanvas", "instance." + f);
    }

    static int num(String f) throws Exception {
        return ((Number) game(f)).intValue();
    }

    static int num(Object o, String f) throws Exception {
        return ((Number) Phone.of(o, f)).intValue();
    }

    static int screen() throws Exception {
        return Phone.getInt("GameCanvas", "screenState");
    }

    static Object[] units(String side) throws Exception {
        return (Object[]) game("battleLogic." + side);
    }

    static int count(String item) throws Exception {
        Vector[] tabs = (Vector[]) Phone.get("GameCanvas", "bag.items");
        for (int t = 0; t < tabs.length; ++t) {
            for (int i = 0; i < tabs[t].size(); ++i) {
                if (item.equals(Phone.of(tabs[t].elementAt(i), "item.name"))) {
                    return num(tabs[t].elementAt(i), "count");
                }
            }
        }
        return 0;
    }

    /**
     * The check runs before each press, so nothing is pressed when it already holds. The test
     * fails once 40 presses have not made it true.
     */
    static void pressUntil(int key, Callable<Boolean> check) throws Exception {
        for (int i = 0; !check.call(); ++i) {
            assertTrue("key " + key + " pressed 40 times", i < 40);
            Phone.press(key);
        }
    }

    static boolean menuOpen() throws Exception {
        // Screen 20 with battleLogic state 3 and subState 1 is taken to be the hero's command
        // menu, waiting for input.
        return screen() == 20 && num("battleLogic.state") == 3 && num("battleLogic.subState") == 1;
    }

    static Object turn() throws Exception {
        // Presses past any message box (screen 9) that is still open from the last action.
        pressUntil(Phone.FIRE, () -> screen() != 9);
        Phone.until("the hero's turn", () -> menuOpen() || screen() == 9);
        // A message can come up before the menu does. In that case the call repeats itself to
        // press past it and wait again. It returns the party's first unit, the hero.
        return screen() == 9 ? turn() : units("players")[0];
    }

    /** 0 斗气 1 攻击 2 技能 3 物品 4 商店 5 逃跑 */
    static void act(int action) throws Exception {
        turn();
        // actorPlayer.kind is the highlighted entry. The loop steps toward the wanted one, e.g.
        // from 1 to 4 it presses DOWN until kind reads 4.
        for (int kind; (kind = ((Number) Phone.get("BattleScene", "actorPlayer.kind")).intValue()) != action;) {
            Phone.press(kind < action ? Phone.DOWN : Phone.UP);
        }
        // Fire until the menu closes, which opens the chosen list or target choice.
        pressUntil(Phone.FIRE, () -> !menuOpen());
    }

    static void done() throws Exception {
        // Holds while the battle is at state 3, subState 6, which is taken as the action still
        // playing.
        Phone.until("the end of the action", () -> screen() != 20 || num("battleLogic.state") != 3
                || num("battleLogic.subState") != 6);
    }

    /** confirms the chosen skill, item or attack and its first target, waits for the end */
    static void confirm() throws Exception {
        // Remembers the subState at entry: the first press loop ends once the choice is taken and
        // the subState moves on.
        int sub = num("battleLogic.subState");
        pressUntil(Phone.FIRE, () -> screen() != 20 || num("battleLogic.subState") != sub);
        // The second loop ends when subState 2, the target choice, is left.
        pressUntil(Phone.FIRE, () -> screen() != 20 || num("battleLogic.subState") != 2);
        done();
    }

    /** the named entry of the open skill or item list */
    static void use(String name) throws Exception {
        // subState 5 means the item list is open, so items are paged with RIGHT and skills with
        // DOWN.
        boolean item = num("battleLogic.subState") == 5;
        String field = item ? "battleLogic.selectedItem.item.name" : "battleLogic.selectedSkill.name";
        // Fails after 40 presses if the name is not in the list.
        pressUntil(item ? Phone.RIGHT : Phone.DOWN, () -> name.equals(game(field)));
        confirm();
    }

    static void runScript(String name) throws Exception {
        Object gc = Phone.get("GameCanvas", "instance");
        // Calls the game's own script entry point by reflection. The wait then holds until that
        // script is current and the map (screen 5) is back.
        gc.getClass().getMethod("setScriptName", String.class).invoke(gc, name);
        Phone.until(name, () -> name.equals(game("currentScript")) && screen() == 5);
    }

    @BeforeClass
    public static void newGameOnTheMountain() throws Exception {
        Phone.start();
        TitleTest.boot();
        Phone.press(Phone.FIRE);
        // Screen 22 is the opening text. The right soft key skips it to the map in 萧家.
        Phone.waitFor("GameCanvas", "screenState", 22, 20000);
        Phone.press(Phone.SOFT2);
        Phone.until("萧家", () -> "xiaojia.s".equals(game("currentScript")) && screen() == 5);
        // the chest in the corner of the hall: 100 silver, 3 回血丹, 2 回气丹
        pressUntil(Phone.UP, () -> num("player.posY") <= 60); // up to 药老, then left under the chest
        pressUntil(Phone.LEFT, () -> num("player.posX") <= 32);
        Phone.press(Phone.UP);
        // Fire opens the chest and closes its messages. The loop stops once the map is back and
        // the 100 silver is in the bag.
        pressUntil(Phone.FIRE, () -> screen() == 5 && Phone.getInt("GameCanvas", "bag.gold") == 100);
        Thread watcher = new Thread() { // the screens passed, the battle hints and the blows of enemy turns
            public void run() {
                // hp starts at -1, so the first reading can never count as a blow.
                for (int hp = -1;;) {
                    try {
                        Integer s = new Integer(screen());
                        Object hint = Phone.get("BattleScene", "battleHint");
                        if (!screens.contains(s)) {
                            screens.addElement(s);
                        }
                        if (hint != null && !hints.contains(hint)) {
                            hints.addElement(hint);
                        }
                        // HP is read only on the battle screen in state 4. Everywhere else it is
                        // -1, so a drop counts only between two polls that are both in that state.
                        int now = s.intValue() == 20 && num("battleLogic.state") == 4 ? num(units("players")[0], "hp") : -1;
                        // E.g. 120 on one poll and 104 on the next adds one. A rise from healing,
                        // or a value after -1, adds nothing.
                        enemyHits += now >= 0 && now < hp ? 1 : 0;
                        hp = now;
                        Thread.sleep(20);
                    } catch (Exception e) {
                        // A failed read, such as a field that is null between battles, resets the
                        // comparison instead of ending the thread.
                        hp = -1;
                    }
                }
            }
        };
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests.
        watcher.setDaemon(true);
        watcher.start();
        runScript("shan.s"); // as the back gate's to_shan.s does
    }

    @Test
    public void a1_wolfOnTheMapFlashesIntoABattleWithThePoolsWolves() throws Exception {
        // Up to row 300, then left into a wolf. The press loop ends on the first screen other than
        // the map.
        pressUntil(Phone.UP, () -> num("player.posY") <= 300);
        pressUntil(Phone.LEFT, () -> screen() != 5);
        turn();
        // Screen 25 comes up between the map and the battle, and the watcher recorded it.
        assertTrue(screens.contains(new Integer(25)));
        assertEquals("野狼", Phone.of(units("enemies")[units("enemies").length - 1], "name"));
    }

    @Test
    public void a2_attackShowsItsDamageAndTheWolfsHpFalls() throws Exception {
        Object wolf = units("enemies")[0];
        int hp = num(wolf, "hp");
        for (int i = 0; i < 3 && num(wolf, "hp") == hp; ++i) { // a wolf dodges one blow in 20
            act(1);
            // Fire through the target choice (subState 2), then wait for the HP to fall or the
            // action to end.
            pressUntil(Phone.FIRE, () -> num("battleLogic.subState") != 2);
            Phone.until("the blow", () -> num(wolf, "hp") < hp || num("battleLogic.state") != 3);
        }
        // The HP lost by the one blow that landed; the loop left it unchanged if all three missed,
        // which fails the last assertion.
        int lost = hp - num(wolf, "hp");
        int[] type = (int[]) Phone.get("BattleScene", "effectType"), value = (int[]) Phone.get("BattleScene", "effectValue");
        boolean shown = false;
        for (int i = 0; i < type.length; ++i) {
            // A shown effect counts if its type is 1 or 4 and its number equals the HP lost.
            shown |= (type[i] == 1 || type[i] == 4) && value[i] == lost;
        }
        assertTrue(lost > 0 && shown);
    }

    @Test
    public void a3_shopOpensOverTheBattleAndReturnsToIt() throws Exception {
        act(4);
        Phone.waitFor("GameCanvas", "screenState", 8, 5000);
        // The shop keeps the battle as its previous screen, which lets SOFT2 go back to it.
        assertEquals(20, Phone.getInt("GameCanvas", "previousState"));
        pressUntil(Phone.FIRE, () -> Phone.getInt("GameCanvas", "fightScreen.state") == 36); // 购买
        pressUntil(Phone.RIGHT, () -> ((Vector) Phone.get("GameCanvas", "fightScreen.entryList"))
                .elementAt(Phone.getInt("GameCanvas", "fightScreen.detailScrollBar.index")).toString().startsWith("风行丹"));
        pressUntil(Phone.FIRE, () -> Phone.getInt("GameCanvas", "fightScreen.state") == 38);
        // factorB is the amount to buy. UP raises it until it reads 3.
        pressUntil(Phone.UP, () -> Phone.getInt("GameCanvas", "fightScreen.factorB") == 3);
        pressUntil(Phone.FIRE, () -> screen() == 9); // 购买成功
        pressUntil(Phone.FIRE, () -> screen() == 8);
        pressUntil(Phone.SOFT2, () -> screen() == 20);
        Phone.until("the battle", () -> menuOpen());
        // The chest gave 100 silver and 10 are left, so the three pills cost 90 in all.
        assertEquals(3, count("风行丹"));
        assertEquals(10, Phone.getInt("GameCanvas", "bag.gold"));
    }

    @Test
    public void a4_fleeUsesAWindPill() throws Exception {
        act(5);
        pressUntil(Phone.FIRE, () -> screen() == 5);
        // Fleeing from the menu takes one pill, 3 to 2.
        assertEquals(2, count("风行丹"));
        pressUntil(Phone.RIGHT, () -> num("player.posX") >= 256 || screen() != 5);
        pressUntil(Phone.UP, () -> screen() != 5); // the next wolf
        // The next battle: fleeing through the item list by using the pill itself takes another, 2
        // to 1.
        act(3);
        use("风行丹");
        pressUntil(Phone.FIRE, () -> screen() == 5);
        assertEquals(1, count("风行丹"));
    }

    @Test
    public void b1_lairScriptStartsTheFixedWolfKingBattleThatCannotBeFled() throws Exception {
        // Walking up into the lair runs langwang.s, which talks before the battle.
        pressUntil(Phone.UP, () -> screen() != 5);
        assertEquals("langwang.s", game("currentScript"));
        pressUntil(Phone.FIRE, () -> screen() == 20);
        turn();
        assertEquals("狼王", Phone.of(units("enemies")[0], "name"));
        act(5);
        // Fleeing here brings up a message box instead of leaving the battle. turn() presses past
        // it and the pill count stays 1.
        Phone.waitFor("GameCanvas", "screenState", 9, 5000);
        turn();
        assertEquals(1, count("风行丹"));
    }

    @Test
    public void b2_healSkillAndPotionHealTheHero() throws Exception {
        for (int healed = 0; healed < 2;) {
            Object hero = turn();
            int hp = num(hero, "hp"), mp = num(hero, "mp"), pills = count("回血丹");
            // While the hero is within 15 HP of full, it attacks and lets the wolf king's turns
            // wear the HP down, so that a heal shows.
            if (hp > num(hero, "maxHp") - 15) {
                act(1);
                confirm();
                continue;
            }
            // The first heal is the skill 回春术 from the skill list (2). The second is the pill 回血丹
            // from the item list (3).
            act(++healed == 1 ? 2 : 3);
            use(healed == 1 ? "回春术" : "回血丹");
            assertTrue(num(hero, "hp") > hp);
            // The skill costs 12 MP and uses no pill. The pill costs one 回血丹 and no MP.
            assertEquals(healed == 1 ? mp - 12 : mp, num(hero, "mp"));
            assertEquals(healed == 1 ? pills : pills - 1, count("回血丹"));
        }
    }

    @Test
    public void b3_winShowsAndAddsExperienceSilverAndDropsThenLevelsUp() throws Exception {
        int gold = Phone.getInt("GameCanvas", "bag.gold"), level = num("player.level");
        // Fights until battleLogic state 6, the result. It heals with a pill below 40 HP so the
        // hero survives.
        while (num("battleLogic.state") != 6) {
            if (num(turn(), "hp") < 40) {
                act(3);
                use("回血丹");
            } else {
                act(1);
                confirm();
            }
        }
        String text = (String) game("battleLogic.resultBox.text");
        // Counts taken while the result is still shown: the silver and the dropped pill are
        // expected only after leaving it.
        int pills = count("回血丹"), exp = num("battleLogic.rewardExp"), silver = num("battleLogic.rewardGold");
        // The first page of the result lists the experience, then the silver, each on its own
        // line.
        assertTrue(text, exp >= 120 && text.startsWith("获得经验\n" + exp + "\n获得金钱\n" + silver));
        assertTrue(text, text.indexOf("提升至") > 0 && num("player.level") == level + 1);
        // resultPhase 1 is the next page, which lists the drops, among them 青云冠.
        pressUntil(Phone.FIRE, () -> num("battleLogic.resultPhase") == 1);
        assertTrue(((String) game("battleLogic.resultBox.text")).indexOf("青云冠") > 0);
        pressUntil(Phone.FIRE, () -> screen() != 20);
        assertEquals(gold + silver, Phone.getInt("GameCanvas", "bag.gold"));
        // One 回血丹 was dropped and is in the bag after the result closes.
        assertEquals(pills + 1, count("回血丹"));
    }

    @Test
    public void b4_theScriptGoesOnAfterTheBattle() throws Exception {
        pressUntil(Phone.FIRE, () -> screen() == 10); // 萧炎's words, the 狼牙, then a picture
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 26, 5000); // the 斗气炼体 lesson trains with 3000 of it
        // '0' trains. After the lesson's 3000, 500 斗气 (bag.score) are left.
        Phone.press('0');
        pressUntil(Phone.FIRE, () -> screen() == 5);
        assertEquals(3, count("狼牙"));
        assertEquals(500, Phone.getInt("GameCanvas", "bag.score"));
    }

    @Test
    public void c1_qiSkillCostsQiAndKeepsTheTurn() throws Exception {
        // Back to the foot of the mountain for a random battle, the same way as in a1.
        runScript("shan.s");
        pressUntil(Phone.UP, () -> num("player.posY") <= 300);
        pressUntil(Phone.LEFT, () -> screen() != 5);
        int speed = num(turn(), "initiative");
        act(0);
        use("疾风");
        // The qi skill leaves the command menu open, so the same turn goes on.
        assertTrue(menuOpen());
        // 疾风 took 300 斗气, from 500 to 200.
        assertEquals(200, Phone.getInt("GameCanvas", "bag.score"));
        // initiative rises by 2 for the turn that follows.
        assertEquals(speed + 2, num(turn(), "initiative"));
    }

    @Test
    public void c2_statusSkillDizziesAWolf() throws Exception {
        // Repeats until any wolf has a stunTimer above 0: the skill can miss, and the wolves can
        // fall first.
        for (boolean dizzy = false; !dizzy;) {
            if (num("battleLogic.state") == 6) { // the wolves fell first: on to the other one
                pressUntil(Phone.FIRE, () -> screen() == 5);
                pressUntil(Phone.RIGHT, () -> screen() != 5);
            }
            // Under 8 MP it opens the items to drink a 回气丹 instead. use() then chooses by which
            // list is open.
            act(num(turn(), "mp") < 8 ? 3 : 2);
            use(num("battleLogic.subState") == 5 ? "回气丹" : "迷魂掌");
            for (int i = 0; i < units("enemies").length; ++i) {
                dizzy |= num(units("enemies")[i], "stunTimer") > 0;
            }
        }
    }

    @Test
    public void c3_lostBattleGoesBackToTheTitleWithoutARevive() throws Exception {
        turn();
        for (int i = 0; i < units("players").length; ++i) { // the whole party near its end, before the wolves
            Phone.setInt(units("players")[i], "hp", 1);
        }
        for (int i = 0; i < units("enemies").length; ++i) { // and the wolves out of reach of its blows
            Phone.setInt(units("enemies")[i], "hp", 30000);
        }
        do {
            boolean pill = count("回气丹") > 0; // a turn that does the wolves no harm
            act(pill ? 3 : 1);
            if (pill) {
                use("回气丹");
            } else {
                confirm();
            }
            // Waits for the next command menu or for a message. A message means the wolves have
            // taken the last HP.
            Phone.until("a turn", () -> menuOpen() || screen() == 9);
        } while (screen() != 9);
        Phone.press(Phone.FIRE); // 队伍全灭!
        // After the defeat the game goes back to the title screen (2). It shows no revive choice.
        Phone.waitFor("GameCanvas", "screenState", 2, 10000);
    }

    @Test
    public void d1_enemiesAttackAndCastTheSkillsOfTheirAiTables() throws Exception {
        // Counted by the watcher over every battle above: more than three polls in which an
        // enemy's blow lowered the hero's HP.
        assertTrue(enemyHits > 3);
        for (int i = 0; i < hints.size(); ++i) {
            String hint = (String) hints.elementAt(i);
            // Every hint shown came from the hero's own actions or was one of the two enemy skills
            // named here.
            assertTrue(hint, hint.startsWith("萧炎") || hint.equals("野狼使用了毒牙") || hint.equals("狼王使用了横扫"));
        }
    }
}
