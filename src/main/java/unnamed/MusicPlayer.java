package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps a single MMAPI Player, and loading a new track releases the previous one first.
 */
public class MusicPlayer {
    private Player player;
    public String currentPath;

    /**
     * Create a player that can play a specified music file.
     * @param path - the path to the file to load
     * @param type - the content type of the file to load
     * @param loop - a flag that indicates whether this should loop infinitely
     */
    public MusicPlayer(String path, String type,
                       boolean loop) {
        load(path, type, loop);
    }

    /** 
     * Loads a certain track into the music player, realizing and prefetching
     * it prior to its eventual need. Any previously loaded track is released.
     * 
     * @param path - the path to the file from the current application JAR
     *            archive
     * @param type - the file type to load
     * @param loop - a flag indicating whether a looped track should be loaded
     *            or not.
     */
    public void load(String path, String type,
                     boolean loop) {
        InputStream in = null;

        System.out.println("Load music: " + path);
        // Recorded before loading, so it names the requested track even if loading fails.
        currentPath = path;
        // Close any currently open music
        release();

        // Class.getResourceAsStream resolves names without a leading slash against java.lang, so
        // paths should start with "/".
        try {
            in = "".getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, type);
            player.realize();
            if (loop == true) {
                // A loop count of -1 repeats indefinitely. It is set here, before prefetch and
                // start.
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }
            player.prefetch(); // This makes sure player is ready to go
            in.close();
            in = null;
        } catch (Exception exc) {
            ImageUtil.printError(exc);
            if (player != null) {
                player.close();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }
    }

    /**
     * Begins playback of the current track
     */
    public void play() {
        if (player == null) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            ImageUtil.printError(e);
        }
    }

    /**
     * Stops the music from playing and frees resources
     */
    public void release() {
        if (player == null) {
            return;
        }
        try {
            setVolume(0);
            // 400 is Player.STARTED. stop() is only needed while playing, and deallocate and close
            // follow either way.
            if (player.getState() == 400) {
                player.stop();
            }
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception exc) {
            ImageUtil.printError(exc);
        }
    }

    /**
     * Sets the volume for the current track, if the player offers a
     * VolumeControl.
     * 
     * @param pct - the volume level to set the track to.
     */
    public void setVolume(int pct) {
        // Needs a loaded player, because a null player throws NullPointerException here; callers
        // check first, as release() does.
        VolumeControl vc = (VolumeControl) player.
                                   getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(pct);
        }
    }


}
