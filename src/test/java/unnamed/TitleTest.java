/*
 * Drives the game's title menu through a headless phone emulator, with tests run in name order
 * because they share one running game. Setup registers a listener that collects every emulator
 * message text, then starts the phone and boots to the title screen, state 2. Each test moves
 * between screens by key presses and waits on game fields read through Phone. A test that ends the
 * game restarts and boots it again before the next test, except the last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The title menu's pages, in one game run that is started again where a job ends the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    // what the game asked the phone to open: headless MicroEmulator only reports it
    static final StringBuffer urls = new StringBuffer();

    @BeforeClass
    public static void toTitle() throws Exception {
        // Registered before Phone.start so no message is missed; urls is never cleared, so text
        // from earlier tests stays searchable.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                urls.append(text);
            }
        });
        Phone.start();
        boot();
    }

    static void boot() throws Exception {
        // Allows up to 20 s for the first screen, state 1, then the left soft key leads to the
        // title menu.
        Phone.waitFor("GameCanvas", "screenState", 1, 20000);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
    }

    /** Moves the title cursor down to the item and selects it. */
    static void choose(int item) throws Exception {
        // At most 20 DOWN presses; FIRE follows even if the cursor never reached the item,
        // selecting whatever is under it.
        for (int i = 0; i < 20 && Phone.getInt("GameCanvas", "instance.selectedIndex3") != item; ++i) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static void assertOpensAndEnds(String url) throws Exception {
        Phone.waitForEnd(5000);
        // Polls up to 50 × 100 ms = 5 s for the URL, but the assertion needs it after "URL: " and
        // prints the whole buffer on failure.
        for (int i = 0; i < 50 && urls.indexOf(url) < 0; ++i) {
            Thread.sleep(100);
        }
        assertTrue(urls.toString(), urls.indexOf("URL: " + url) >= 0);
    }

    @Test
    public void a_helpAndAboutPagesGoBackByRightSoftKey() throws Exception {
        choose(3);
        Phone.waitFor("GameCanvas", "screenState", 16, 5000);
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        choose(4);
        Phone.waitFor("GameCanvas", "screenState", 17, 5000);
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
    }

    @Test
    public void b_hidingPausesUntilRightSoftKey() throws Exception {
        Display display = MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
        Displayable canvas = display.getCurrent();
        // Showing another screen hides the canvas as an incoming call would; afterwards FIRE must
        // leave tick unchanged while closedByHide stays true.
        display.setCurrent(new Form("call"));
        Thread.sleep(500);
        display.setCurrent(canvas);
        Thread.sleep(500);
        int tick = Phone.getInt("ImageUtil", "tick");
        Phone.press(Phone.FIRE);
        assertEquals(tick, Phone.getInt("ImageUtil", "tick"));
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "instance.closedByHide"));
        Phone.press(Phone.SOFT2);
        // Waits up to 100 × 50 ms = 5 s for tick to move, which shows the game running again after
        // SOFT2.
        for (int i = 0; i < 100 && Phone.getInt("ImageUtil", "tick") == tick; ++i) {
            Thread.sleep(50);
        }
        assertEquals(Boolean.FALSE, Phone.get("GameCanvas", "instance.closedByHide"));
        assertEquals(2, Phone.getInt("GameCanvas", "screenState"));
        // Pausing must set closedByHide just as hiding does, and SOFT2 must clear it again.
        MIDletBridge.getMIDletAccess().pauseApp(); // the window minimised: the MIDlet is paused, not hidden
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "instance.closedByHide"));
        Phone.press(Phone.SOFT2);
        assertEquals(Boolean.FALSE, Phone.get("GameCanvas", "instance.closedByHide"));
    }

    @Test
    public void c_volumeStepsBy20AndIsShownAtNextStart() throws Exception {
        choose(2);
        Phone.waitFor("GameCanvas", "screenState", 15, 5000);
        Phone.press(Phone.RIGHT);
        // RIGHT raises the volume to 80, then two LEFT presses step it down 80 → 60 → 40.
        Phone.waitFor("GameCanvas", "instance.musicVolume", 80, 5000);
        Phone.press(Phone.LEFT);
        Phone.waitFor("GameCanvas", "instance.musicVolume", 60, 5000);
        Phone.press(Phone.LEFT);
        Phone.waitFor("GameCanvas", "instance.musicVolume", 40, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        // Item 6 is the exit page, state 33, and SOFT2 there ends the game, so the restart checks
        // that 40 was kept.
        choose(6);
        Phone.waitFor("GameCanvas", "screenState", 33, 5000);
        Phone.press(Phone.SOFT2);
        Phone.restart();
        boot();
        choose(2);
        Phone.waitFor("GameCanvas", "screenState", 15, 5000);
        assertEquals(40, Phone.getInt("GameCanvas", "instance.musicVolume"));
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
    }

    @Test
    public void d_moreGamesOpensGameCenterUrlAndEnds() throws Exception {
        choose(5);
        assertOpensAndEnds("http://127.0.0.1:8080/gamecenter");
        // Opening the game-center URL ends the game, so the next test needs a fresh boot.
        Phone.restart();
        boot();
    }

    @Test
    public void e_exitAdsPageOpensItsTjUrlAndEnds() throws Exception {
        choose(6);
        Phone.waitFor("GameCanvas", "screenState", 33, 5000);
        // RIGHT moves the exit page's choice before SOFT1 opens that choice's URL.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT1);
        assertOpensAndEnds("http://127.0.0.1:8080/tj2");
    }
}
