package com.game5a.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/** The MIDlet: shows the one GameCanvas and runs its thread while running is true. */
public class DoMidlet extends MIDlet {

    public static DoMidlet instance;
    public boolean running;

    protected void startApp() {
        instance = this;
        running = true;
        if (GameCanvas.instance == null) {
            new GameCanvas();
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
            GameCanvas.instance.startThread();
        }
    }

    protected void pauseApp() {
        if (GameCanvas.instance != null) {
            GameCanvas.instance.hideNotify();
        }
    }

    // Ends the game loop; GameCanvas.run then calls exit()
    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An application property from the JAD (GameCenterUrl, Tj1Url .. Tj3Url)
    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }
}
