package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/** The full-story offer at the gate of 魔兽山脉 (gate.s), and what stays closed until it is bought. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

    /**
     * One game run serves the whole class. The tests run in name order, each from where the last
     * one left off: d needs the mall that c opens.
     */
    @BeforeClass
    public static void toTitle() throws Exception {
        Phone.start();
        TitleTest.boot();
    }

    static int state() throws Exception {
        return Phone.getInt("GameCanvas", "screenState");
    }

    /** A field of a game object (a battle unit). */
    static Field field(Object owner, String name) throws Exception {
        // Unlike Phone's field, this looks only in the unit's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Chooses the command with this label on the screen shown, as the emulator delivers a soft key's command. */
    static void command(String label) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable shown = display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(shown);
        // The first command whose label matches exactly is chosen.
        for (int i = 0; i < list.size(); ++i) {
            if (((Command) list.elementAt(i)).getLabel().equals(label)) {
                display.commandAction((Command) list.elementAt(i), shown);
                return;
            }
        }
        fail("no command " + label);
    }

    /** A new game, its opening skipped; out of 萧家 by the back door, then flying north to the gate. */
    static Form newGameToGate() throws Exception {
        TitleTest.choose(0);
        // Waits up to 15 seconds (300 × 50 ms) for the opening, which the right soft key then
        // skips.
        for (int i = 0; i < 300 && Phone.get("GameCanvas", "instance.pendingCommand") == null; ++i) {
            Thread.sleep(50);
        }
        Phone.press(Phone.SOFT2);
        toMap();
        Phone.holdUntil(Phone.DOWN, "GameCanvas", "instance.player.posY", 160, 20000);
        Phone.holdUntil(Phone.RIGHT, "GameCanvas", "instance.player.posX", 160, 20000);
        // Holds down until words are shown (state 7).
        Phone.holdUntil(Phone.DOWN, "GameCanvas", "screenState", 7, 20000);
        toMap();
        Phone.press(Canvas.KEY_NUM1);
        return toOffer();
    }

    /** Walks up into the gate and pages its words until its offer is shown. */
    static Form toOffer() throws Exception {
        Phone.holdUntil(Phone.UP, "GameCanvas", "screenState", 7, 30000);
        // At most 50 presses; stops once the words close.
        for (int i = 0; i < 50 && state() == 7; ++i) {
            Phone.press(Phone.FIRE);
        }
        return toForm();
    }

    /** Waits for the pay dialog's form. */
    static Form toForm() throws Exception {
        // State 31 is the pay dialog. Its Form can be shown a little later, so the display is
        // polled for up to 5 seconds.
        Phone.waitFor("GameCanvas", "screenState", 31, 5000);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof Form); ++i) {
            Thread.sleep(100);
        }
        return (Form) display.getCurrent();
    }

    /** Pages the scripts' words with select until the player walks the map and no script runs or waits. */
    static void toMap() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The idle test must hold on two polls in a row, 100 ms apart, so a gap between two script
        // steps is not taken for the end.
        for (int calm = 0; calm < 2; Thread.sleep(100)) {
            assertTrue("the scene did not end", System.currentTimeMillis() < end);
            if (state() == 7) {
                Phone.press(Phone.FIRE);
            }
            boolean idle = state() == 5 && Phone.getInt("GameCanvas", "instance.mode") % 3 == 0
                && Phone.get("GameCanvas", "instance.pendingScript") == null;
            calm = idle ? calm + 1 : 0;
        }
    }

    /** Answers the offer; the gate script reads the answer with command 111 and speaks again. */
    static void answer(String command, int lastvalue) throws Exception {
        command(command);
        Phone.waitFor("GameCanvas", "screenState", 7, 10000);
        // canAutoBuy follows the answer: true only when paid (lastvalue 1).
        assertEquals(Boolean.valueOf(lastvalue == 1), Phone.get("GameCanvas", "canAutoBuy"));
        // The Hashtable holds Integer objects, so an Integer is compared.
        assertEquals(new Integer(lastvalue), ((Hashtable) Phone.get("Menu", "variables")).get("lastvalue"));
        toMap();
    }

    @Test
    public void a_fullStoryOfferAnswersUnpaidConfirmedOrCancelled() throws Exception {
        Form offer = newGameToGate();
        assertEquals("开启全部剧情", offer.getTitle());
        assertTrue(((StringItem) offer.get(0)).getText().startsWith("●开启全部剧情！"));
        answer("确定", 0);
        // 48 is where the gate sends a player who did not pay.
        assertEquals(48, Phone.getInt("GameCanvas", "instance.player.posY")); // sent back from the gate
        toOffer();
        answer("取消", 0);
        assertEquals(48, Phone.getInt("GameCanvas", "instance.player.posY"));
    }

    @Test
    public void b_withoutItMallUpsellsAndReviveStayClosedAndALostBattleEndsTheGame() throws Exception {
        // right soft key: no mall; 0, 斗气炼体 without 斗气: a message (9), not an offer to buy (13)
        Phone.press(Phone.SOFT2);
        // State 9 is a message; 13 would be an offer to buy.
        Phone.press(Canvas.KEY_NUM0);
        Phone.waitFor("GameCanvas", "screenState", 9, 5000);
        Phone.press(Phone.FIRE);
        // land; down to the wall, along it to its opening: the 狼王's den
        Phone.press(Canvas.KEY_NUM1);
        Phone.holdUntil(Phone.DOWN, "GameCanvas", "instance.player.posY", 120, 20000);
        Phone.holdUntil(Phone.RIGHT, "GameCanvas", "instance.player.posX", 256, 20000);
        Phone.holdUntil(Phone.DOWN, "GameCanvas", "screenState", 6, 20000);
        // Pages words for up to 30 seconds (300 × 100 ms) until the battle (state 20).
        for (int i = 0; i < 300 && state() != 20; ++i) {
            if (state() == 7) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(100);
        }
        Phone.waitFor("GameCanvas", "instance.battleLogic.subState", 1, 30000);
        // the 斗气 skills without 斗气: a message, not an offer to buy
        Object hero = ((Object[]) Phone.get("GameCanvas", "instance.battleLogic.players"))[0];
        // At most six presses to bring kind 0 up.
        for (int i = 0; i < 6 && field(hero, "kind").getByte(hero) != 0; ++i) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("GameCanvas", "screenState", 9, 5000);
        // the hero, hurt to 1 HP, attacks until he falls: no revive offer (31), the title
        field(hero, "hp").setInt(hero, 1);
        for (int i = 0; i < 600 && state() != 2; ++i) {
            int state = state();
            int step = Phone.getInt("GameCanvas", "instance.battleLogic.state") == 3
                ? Phone.getInt("GameCanvas", "instance.battleLogic.subState") : 0;
            // A revive offer (state 31) at any point fails the test.
            assertNotEquals(31, state);
            if (state == 9 || state == 20 && (step == 2 || step == 1 && field(hero, "kind").getByte(hero) == 1)) {
                Phone.press(Phone.FIRE);
            } else if (state == 20 && (step == 1 || step == 4)) {
                Phone.press(step == 1 ? Phone.DOWN : Phone.SOFT2);
            }
            Thread.sleep(100);
        }
        assertEquals(2, state());
        assertEquals(0, field(hero, "hp").getInt(hero));
    }

    @Test
    public void c_paidStandInGrantsTheFullStoryAndOpensTheMall() throws Exception {
        newGameToGate();
        // Paying must leave these fields as they were. Only the compared strings must match.
        String kept = "goldCount gemCount resurrectFlag skipAnimation phoenixDestroyed halfCostFlag autoBattle"
            + " instance.active2 bag.gold bag.score", before = values(kept);
        // Reset in finally, so the later tests see the payment refused again.
        Connection.setPaid(true);
        try {
            answer("确定", 1);
        } finally {
            Connection.setPaid(false);
        }
        assertEquals(before, values(kept));
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 30, 5000);
    }

    @Test
    public void d_halfQiCostFromTheMallHalvesTheCostOfTraining() throws Exception {
        // Item 2 of the mall.
        for (int i = 0; i < 10 && Phone.getInt("GameCanvas", "instance.menu2.cursor") != 2; ++i) {
            Phone.press(Phone.DOWN); // 斗气消耗减半
        }
        Phone.press(Phone.FIRE);
        toForm();
        Connection.setPaid(true);
        try {
            command("确定");
            Phone.until("the half cost", () -> Boolean.TRUE.equals(Phone.get("GameCanvas", "halfCostFlag")));
        } finally {
            Connection.setPaid(false);
        }
        Phone.waitFor("GameCanvas", "screenState", 30, 10000);
        BattleTest.pressUntil(Phone.SOFT2, () -> state() == 5);
        // 2000 − 1500 = 500, the halved cost of 3000.
        Phone.setInt(Phone.get("GameCanvas", "bag"), "score", 2000);
        Phone.press(Canvas.KEY_NUM0); // 斗气炼体 for 1500 of the 3000
        Phone.waitFor("GameCanvas", "bag.score", 500, 5000);
    }

    @Test
    public void e_halfQiCostHalvesTheQiSkillsInBattle() throws Exception {
        BattleTest.runScript("shan.s"); // land, on to the wolves
        BattleTest.pressUntil(Canvas.KEY_NUM1, () -> Boolean.FALSE.equals(Phone.get("GameCanvas", "instance.player.dizzy")));
        BattleTest.pressUntil(Phone.UP, () -> BattleTest.num("player.posY") <= 300);
        BattleTest.pressUntil(Phone.LEFT, () -> state() != 5);
        BattleTest.pressUntil(Phone.FIRE, () -> Phone.get("GameCanvas", "instance.itemList2") == null); // the gate's words
        BattleTest.act(0);
        BattleTest.use("疾风"); // 150 of its 300, as its description says
        // 500 − 150 = 350.
        assertEquals(350, Phone.getInt("GameCanvas", "bag.score"));
    }

    static String values(String fields) throws Exception {
        StringBuffer b = new StringBuffer();
        for (String f : fields.split(" ")) {
            b.append(f).append('=').append(Phone.get("GameCanvas", f)).append(' ');
        }
        return b.toString();
    }
}
