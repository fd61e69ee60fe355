package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Starts the game as the README does: splash, music prompt, left soft key, title menu with music on. */
public class BootTest {

    @Test
    public void passesSplashAndMusicPromptToTitle() throws Exception {
        Phone.start();
        Phone.waitFor("GameCanvas", "screenState", 1, 20000);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        assertEquals(60, Phone.getInt("GameCanvas", "instance.musicVolume"));
    }
}
