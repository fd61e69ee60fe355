/*
 * Plays the shipped story in one game from the title, each test going on from where the last one
 * stopped. Helpers read GameCanvas instance fields and Menu's variables by dotted paths. walk
 * holds a key until a player field reaches a value. page and message press select through dialogue
 * (screen 7) and message boxes (screen 9) and return their text. The quest log's first entry is
 * read by reflection to check its state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs on the map and in story scenes, in one game run along the shipped story: the opening, the chest, 萧薰儿
 * and the hunter's task in 萧家, the back door to 魔兽山脉, flying to the wolf king, and home to the hunter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    @BeforeClass
    public static void toTitle() throws Exception {
        Phone.start();
        TitleTest.boot();
    }

    static int state() throws Exception {
        return getInt("screenState");
    }

    static void waitFor(int state) throws Exception {
        Phone.waitFor("GameCanvas", "screenState", state, 20000);
    }

    static int getInt(String field) throws Exception {
        return Phone.getInt("GameCanvas", "instance." + field);
    }

    static Object get(String field) throws Exception {
        return Phone.get("GameCanvas", "instance." + field);
    }

    static int at(String field) throws Exception {
        return getInt("player." + field);
    }

    static void walk(int key, String field, int value) throws Exception {
        // Holds the key until the field reaches value, failing after 30 seconds.
        Phone.holdUntil(key, "GameCanvas", "instance.player." + field, value, 30000);
    }

    static Object var(String name) throws Exception {
        return ((Hashtable) Phone.get("Menu", "variables")).get(name);
    }

    static int task(String field) throws Exception {
        Object task = ((Vector) get("globalList")).elementAt(0);
        // Reads a public field of the first task in the quest log. state is 1 once the task is
        // taken and 2 once it is done.
        return task.getClass().getField(field).getInt(task);
    }

    /** Presses select until the dialogue page on the screen is gone; returns who said what. */
    static String page() throws Exception {
        // Each page has its own rows object, so the loop stops when it changes or the dialogue
        // screen closes.
        Object rows = get("choiceList.rows");
        String said = get("boxText") + "：" + get("choiceList.rows.text");
        while (state() == 7 && get("choiceList.rows") == rows) {
            Phone.press(Phone.FIRE);
        }
        return said;
    }

    /** Closes the message box with select; returns its text. */
    static String message() throws Exception {
        waitFor(9);
        String text = (String) get("dialogPanel2.text");
        Phone.press(Phone.FIRE);
        return text;
    }

    @Test
    public void a_openingTypesTextMovesTheCameraAndTheRightSoftKeySkipsIt() throws Exception {
        Phone.press(Phone.FIRE);
        waitFor(22);
        // Screen 22 is the typed opening: a fade is running and the village music plays.
        assertEquals(Boolean.TRUE, get("fadeActive"));
        assertEquals("斗之力，三段！", ((String[]) get("textLines"))[0]);
        assertEquals("/mid/xiaojia.mid", get("midiPlayer.currentPath"));
        waitFor(7);
        assertEquals(0, getInt("cameraX"));
        page();
        Phone.until("萧战", () -> state() == 7 && "萧战".equals(get("boxText")));
        // The scene moved the camera right between the first page and 萧战's.
        assertTrue(getInt("cameraX") > 0);
        Phone.press(Phone.SOFT2);
        Phone.until("the skip script", () -> state() == 5 && "xiaojia.s".equals(get("currentScript")));
        // After the skip, no scene command is left pending, and the player stands at row 80, where
        // a new game starts.
        assertNull(get("pendingCommand"));
        assertEquals(80, at("posY"));
    }

    @Test
    public void b_selectOpensTheChestForGood() throws Exception {
        walk(Phone.LEFT, "posX", 16);
        walk(Phone.UP, "posY", 52);
        int things = ((Vector) get("units")).size();
        Phone.press(Phone.FIRE);
        assertEquals("获得：\n100银两", message());
        // The chest shows one message per kind of goods. The rest are closed here.
        while (state() == 9) {
            message();
        }
        assertEquals(100, getInt("bag.gold"));
        assertEquals("[回血丹  ×3, 回气丹  ×2]", ((Object[]) get("bag.items"))[0].toString());
        assertEquals("[铁剑  ×1]", ((Object[]) get("bag.resources"))[0].toString());
        // The opened chest leaves the map's list of units.
        assertEquals(things - 1, ((Vector) get("units")).size());
    }

    @Test
    public void c_arrowsWalkThroughTheDoorUntilAWallAndTheCameraFollows() throws Exception {
        walk(Phone.RIGHT, "posX", 56);
        assertEquals(0, getInt("cameraY"));
        walk(Phone.DOWN, "posY", 220);
        // Holding DOWN for 600 ms more moves nothing, since row 220 meets a wall. The camera has
        // scrolled down 64 to follow.
        Phone.hold(Phone.DOWN, 600);
        assertEquals(64, at("posX"));
        assertEquals(220, at("posY"));
        assertEquals(64, getInt("cameraY"));
    }

    @Test
    public void d_selectFacingAnNpcRunsHerDialoguePageByPageAndSheJoins() throws Exception {
        // The digit keys '2' and '6' walk up and right like the arrows.
        walk('2', "posY", 192);
        walk('6', "posX", 76);
        Phone.press(Phone.FIRE);
        waitFor(7);
        assertNotNull(get("dialogSprite"));
        assertEquals("萧薰儿：萧炎哥哥，你要去后山吗？薰儿陪你一起去。", page());
        waitFor(7);
        assertEquals("萧炎：好，有薰儿在身边，我便放心了。", page());
        assertEquals("萧薰儿加入了队伍！", message());
        assertEquals(2, ((Vector) get("party")).size());
    }

    @Test
    public void e_theChoiceLandsInLastchoiceAndLeadsToTheTaskOfferAndSevenShowsTheTask() throws Exception {
        walk('6', "posX", 172);
        Phone.press(Phone.FIRE);
        Phone.until("the choice", () -> page() != null && state() == 13);
        // lastchoice is -1 while the choice is open and 0 once its first answer is taken.
        assertEquals(-1, var("lastchoice"));
        Phone.press(Phone.FIRE);
        waitFor(12);
        assertEquals(0, var("lastchoice"));
        Phone.press(Phone.FIRE);
        waitFor(7);
        assertEquals("[狼患]", get("globalList").toString());
        // Taking the offer puts 狼患 in the quest log at state 1.
        assertEquals(1, task("state"));
        page();
        // '7' shows the task list as a message.
        Phone.press('7');
        assertEquals("狼患", message());
    }

    @Test
    public void f_noFlyingInTheVillageAndTooLittleDouqiToTrain() throws Exception {
        Phone.press('1');
        // In the village, '1' (fly) only queues a notice. '0' (train) asks for more 斗气 than the
        // bag holds.
        assertEquals("[该功能尚未开启。]", get("messageQueue").toString());
        Phone.press('0');
        assertEquals("斗气不足", message());
    }

    @Test
    public void g_steppingOnTheBackDoorCellRunsItsScript() throws Exception {
        walk(Phone.DOWN, "posY", 344);
        Phone.until("the back door", () -> state() == 7 && "to_shan.s".equals(get("currentScript")));
        page();
        // Screen 11 shows the mountain's title and a toast that names the fly key.
        Phone.until("the mountain", () -> state() == 11 && "魔兽山脉".equals(get("titleText")));
        assertEquals("魔兽山脉·外围\n按 1 键可以飞行", get("toast.text"));
        assertEquals("/mid/shanmai.mid", get("midiPlayer.currentPath"));
        waitFor(5);
    }

    @Test
    public void h_oneFliesAndLandsOnlyOnWalkableGround() throws Exception {
        Phone.press('1');
        // player.dizzy reads true while flying, and a flying animation is set.
        assertEquals(Boolean.TRUE, get("player.dizzy"));
        assertNotNull(get("player.animation"));
        walk(Phone.UP, "posY", 240);
        Phone.press('1');
        // Landing above ground that cannot be walked is refused with a notice, and the player
        // stays in the air.
        assertEquals("[此处不能降落]", get("messageQueue").toString());
        assertEquals(Boolean.TRUE, get("player.dizzy"));
        // over the lake and the wolves to the wolf king's den
        walk(Phone.RIGHT, "posX", 256);
        walk(Phone.UP, "posY", 148);
    }

    @Test
    public void i_wolfKingSceneMovesAndShakesTheCameraTintsShowsAPictureAndTeachesTraining() throws Exception {
        Phone.until("the den", () -> state() == 7);
        int x = getInt("cameraX");
        assertEquals("萧炎：好重的腥气……", page());
        Phone.until("the wolf king", () -> state() == 7 && "狼王".equals(get("boxText")));
        assertTrue(getInt("cameraX") < x);
        boolean shaken = false;
        // Polls every 50 ms, 20 times, for about a second, waiting for a shake offset.
        for (int i = 0; i < 20 && !shaken; ++i, Thread.sleep(50)) {
            shaken = getInt("effectDx") != 0;
        }
        assertTrue(shaken);
        page();
        waitFor(20);
        // Select attacks through the battle, for at most two minutes.
        for (long end = System.currentTimeMillis() + 120000; state() == 20 && System.currentTimeMillis() < end; ) {
            Phone.press(Phone.FIRE);
        }
        Phone.until("the victory", () -> state() == 7);
        assertEquals(Boolean.TRUE, get("filterOn"));
        // The victory scene tints the screen red, and the tint is off again by the time the
        // picture (screen 10) shows.
        assertEquals(0xff0000, getInt("tintColor"));
        page();
        assertEquals("获得：\n狼牙 × 3", message());
        waitFor(10);
        assertEquals(Boolean.FALSE, get("filterOn"));
        assertNotNull(get("popupImage"));
        assertEquals("狼王獠牙：带回给萧家的猎户", get("toast.text"));
        Phone.press(Phone.SOFT2);
        // 斗气炼体 with the 斗气 the scene gives
        waitFor(26);
        int hp = at("maxHp"), qi = getInt("bag.score");
        Phone.press('0');
        // One training message for each of the two party members.
        assertTrue(message().startsWith("萧炎\n斗气炼体\n"));
        assertTrue(message().startsWith("萧薰儿\n斗气炼体\n"));
        assertEquals(qi - 3000, getInt("bag.score"));
        // Training took 3000 斗气 and raised the hero's maxHp by 100.
        assertEquals(hp + 100, at("maxHp"));
    }

    @Test
    public void j_homeTheChestStaysOpenAndTheHunterTakesTheTeethAndCompletesTheTask() throws Exception {
        waitFor(5);
        walk(Phone.LEFT, "posX", 176);
        walk(Phone.DOWN, "posY", 472);
        // from is 0 on coming back into 萧家 from the mountain.
        Phone.until("萧家", () -> state() == 5 && "xiaojia.s".equals(get("currentScript")) && var("from").equals(0));
        for (Object thing : (Vector) get("units")) {
            // No unit of kind 59 is on the map any more: the chest opened in b is not put back.
            assertNotEquals(59, thing.getClass().getField("kind").getInt(thing));
        }
        Phone.press('1');
        // '1' lands here, and player.dizzy reads false again.
        assertEquals(Boolean.FALSE, get("player.dizzy"));
        walk(Phone.UP, "posY", 192);
        walk(Phone.RIGHT, "posX", 172);
        Phone.press(Phone.FIRE);
        waitFor(7);
        assertEquals("猎户：正是狼王的獠牙！三少爷果然了得！", page());
        assertEquals("失去：\n狼牙 × 3", message());
        assertEquals("完成任务：狼患", message());
        // The task is done (state 2), and its name now carries (完成).
        assertEquals("[狼患(完成)]", get("globalList").toString());
        assertEquals(2, task("state"));
    }
}
