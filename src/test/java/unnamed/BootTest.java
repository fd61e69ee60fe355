package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Starts the game as the README does: splash, music prompt, left soft key, title menu with music on;
 * the choice is kept for the next start, where the right soft key turns the music off.
 */
public class BootTest {

    @Test
    public void passesSplashAndMusicPromptToTitle() throws Exception {
        Phone.start();
        Phone.waitFor("GameCanvas", "screenState", 1, 20000);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        // Accepting music with the left soft key sets the volume to 60.
        assertEquals(60, Phone.getInt("GameCanvas", "instance.musicVolume"));

        // 退出游戏 (up from the first item), its ads page, right soft key: the game ends
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("GameCanvas", "screenState", 33, 5000);
        Phone.press(Phone.SOFT2);
        Phone.restart();
        Phone.waitFor("GameCanvas", "screenState", 1, 20000);
        // The choice survived the restart. The prompt shows again, and the right soft key then
        // sets the volume to 0.
        assertEquals(60, Phone.getInt("GameCanvas", "instance.musicVolume"));
        Phone.press(Phone.SOFT2);
        Phone.waitFor("GameCanvas", "screenState", 2, 5000);
        assertEquals(0, Phone.getInt("GameCanvas", "instance.musicVolume"));
    }
}
