/*
 * Plays one game from the title through the Phone helper, in name order, with each test going on
 * from the last. It starts a new game and lets the opening scene run out. It saves in slot one,
 * quits and starts again, then loads that slot and checks that the save brings back the place and
 * position. It also checks the stats dialog's score line and the result of ImageUtil.wrapText.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game from the title, saved in the in-game system menu and continued after the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void toTitle() throws Exception {
        Phone.start();
        TitleTest.boot();
    }

    /** Pages through the scene's dialogue with select until the player walks the map and no script runs. */
    static void playScene() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // the map shows between a scene's steps too: the scene has ended once it stays for a second
        for (int still = 0; still < 10; ++still) {
            if (Phone.getInt("GameCanvas", "screenState") != 5 || Phone.getInt("GameCanvas", "instance.mode") == 2) {
                still = -1;
            }
            assertTrue("the scene did not end", System.currentTimeMillis() < end);
            // Screen 7 is a dialogue page: select turns it. The scene fails if it has not ended
            // within 60 seconds.
            if (Phone.getInt("GameCanvas", "screenState") == 7) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void a_newGameRunsStartScriptAndLeavesThePlayerOnTheMap() throws Exception {
        Phone.press(Phone.FIRE);
        playScene();
        assertEquals("萧家", Phone.get("GameCanvas", "instance.titleText"));
        assertEquals(80, Phone.getInt("GameCanvas", "instance.player.posY"));
    }

    @Test
    public void b_continueListsTheSavedSlotAndRestoresIt() throws Exception {
        // Four steps down from row 80, so that the saved position differs from the one a new game
        // starts at.
        for (int i = 0; i < 4; ++i) {
            Phone.press(Phone.DOWN);
        }
        int y = Phone.getInt("GameCanvas", "instance.player.posY");
        assertTrue(y > 80);
        // menu, left to 系统, 保存, the first slot
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.SOFT1);
        // fightScreen.state 30 is the save-slot list. The soft key then saves into the first slot.
        Phone.waitFor("GameCanvas", "fightScreen.state", 30, 5000);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("GameCanvas", "screenState", 9, 5000);
        // The expected label of slot one is the scene title plus the save time stored for it.
        String slot = "萧家 (" + ((String[]) Phone.get("GameCanvas", "instance.recordTimes"))[0] + ")";
        // past the message, up to 回主菜单, confirm; then 退出游戏 and start again
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT2);
        Phone.restart();
        TitleTest.boot();

        TitleTest.choose(1);
        Phone.waitFor("GameCanvas", "screenState", 14, 5000);
        Object[] items = (Object[]) Phone.get("GameCanvas", "instance.listMenu.items");
        // Only the first of the three slots was saved, and the other two read 空.
        assertEquals(slot + "|空|空", items[0] + "|" + items[1] + "|" + items[2]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        // Selecting an empty slot loads nothing, and a second later the list is still up.
        assertEquals(14, Phone.getInt("GameCanvas", "screenState"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        playScene();
        assertEquals("萧家", Phone.get("GameCanvas", "instance.titleText"));
        // Loading brings back the posY saved after the four steps.
        assertEquals(y, Phone.getInt("GameCanvas", "instance.player.posY"));
    }

    @Test
    public void c_statsCommandShowsTheScoreUntilTheRightSoftKeyLeadsToTheTitle() throws Exception {
        Object game = Phone.get("GameCanvas", "instance");
        // The score is computed before the dialog opens, and the dialog's text must end with that
        // same number.
        int score = ((Number) game.getClass().getMethod("computeScore").invoke(game)).intValue();
        game.getClass().getMethod("showStatsDialog").invoke(game); // script command 108
        Phone.waitFor("GameCanvas", "screenState", 24, 5000);
        assertTrue(((String) Phone.get("GameCanvas", "instance.optionMenu.text")).endsWith("总积分：" + score));
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
    }

    @Test
    public void d_typedTextWrapsTheSameAtAWidthOfWholeCharacters() {
        String text = "斗之力，三段！曾经的天才少年，三年来斗气不进反退";
        // Widths 204 and 205 must give the same lines, so one extra pixel does not change where
        // the text breaks at size 17.
        assertArrayEquals(ImageUtil.wrapText(text, 205, 17), ImageUtil.wrapText(text, 204, 17));
    }
}
