package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;

/**
 * Runs the game in headless MicroEmulator as the README starts it, presses its keys and reads its
 * fields. The game's classes live in the emulator's own class loader, so they are read by reflection.
 */
public class Phone {

    /**
     * Negative codes for the arrows, select and soft keys; the tests press digit keys with the
     * positive Canvas.KEY_NUM codes instead.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /**
     * Null until start has seen the MIDlet; get fails before then.
     */
    private static ClassLoader loader;

    public static void start() throws Exception {
        final String[] args = { "--appclasspath", "target/classes", "--propertiesjad", "Program.jad",
            "--rms", "memory", "--resizableDevice", "240", "320", "com.game5a.client.DoMidlet" };
        // The emulator runs on its own thread so start can poll it. As a daemon, that thread does
        // not keep the JVM alive after the tests.
        Thread emulator = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + 20000;
        // Checking the loader first keeps get from running before it is known. The loop then waits
        // for the canvas too, not only the MIDlet.
        while (loader == null || get("GameCanvas", "instance") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(100);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            }
        }
    }

    /** Presses and releases a key as the phone's keypad does. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        // The pauses give the game's thread time to see the key down, and then up, before the next
        // press.
        Thread.sleep(150);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** A static field of a game class, or a field along a path of fields: get("GameCanvas", "instance", "menu"). */
    public static Object get(String className, String field) throws Exception {
        // Example: "instance.menu" gives ["instance", "menu"]. The first name is a static field of
        // the class; each later one is read from the value before it. A null along the path
        // returns null.
        String[] path = field.split("\\.");
        Class c = loader.loadClass("unnamed." + className);
        Object value = field(c, path[0]).get(null);
        for (int i = 1; i < path.length && value != null; ++i) {
            value = field(value.getClass(), path[i]).get(value);
        }
        return value;
    }

    public static int getInt(String className, String field) throws Exception {
        // Throws if the field is null or not a number.
        return ((Number) get(className, field)).intValue();
    }

    /** Waits until a static int field has the value, failing after the timeout. */
    public static void waitFor(String className, String field, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (getInt(className, field) != value) {
            if (System.currentTimeMillis() > end) {
                // The message reads the field again, so it can show a newer value than the one
                // that failed.
                throw new AssertionError(className + "." + field + " is " + getInt(className, field) + ", not " + value);
            }
            Thread.sleep(50);
        }
    }

    private static Field field(Class c, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so inherited ones are found by walking
        // the superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until the game has ended itself and the emulator shows its launcher. */
    public static void waitForEnd(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The game has ended once the current MIDlet is gone or comes from another loader, such as
        // the launcher's.
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == loader) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not end");
            }
            Thread.sleep(50);
        }
    }

    /** After the game ended, starts it again as the emulator's launcher does (the record stores stay). */
    public static void restart() throws Exception {
        waitForEnd(10000);
        // The restarted game gets a new loader, so the loop waits until the loader differs from
        // this one.
        ClassLoader old = loader;
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (loader == old || get("GameCanvas", "instance") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start again");
            }
            Thread.sleep(100);
            // Only the game's MIDlet sets the loader, so the launcher's loader is never taken for
            // the game's.
            if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.game5a.client.DoMidlet")) {
                loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            }
        }
    }

    /** Holds a key down for a while, as a player walking into a wall does. */
    public static void hold(int keyCode, long millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Holds a key down until an int field has reached the value or gone past it, failing after the timeout. */
    public static void holdUntil(int keyCode, String className, String field, int value, long millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The direction from the field to the value. When it is 0, the field is already there and
        // the key is only tapped.
        int side = Integer.signum(value - getInt(className, field));
        long end = System.currentTimeMillis() + millis;
        display.keyPressed(keyCode);
        try {
            while (side != 0 && Integer.signum(value - getInt(className, field)) == side) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(className + "." + field + " is " + getInt(className, field) + ", not " + value);
                }
                Thread.sleep(10);
            }
        } finally {
            display.keyReleased(keyCode);
        }
        Thread.sleep(150);
    }

    /** A field along a path of fields of an object: of(unit, "level.hp"). */
    public static Object of(Object value, String field) throws Exception {
        String[] path = field.split("\\.");
        for (int i = 0; i < path.length && value != null; ++i) {
            value = field(value.getClass(), path[i]).get(value);
        }
        return value;
    }

    /** Sets an int field of an object, for a test's own setup. */
    public static void setInt(Object object, String field, int value) throws Exception {
        field(object.getClass(), field).setInt(object, value);
    }

    /** Waits until the check holds, failing with "no WHAT" after 30 seconds. */
    public static void until(String what, Callable<Boolean> check) throws Exception {
        // The check is called first, so a check that already holds returns without a wait.
        for (long end = System.currentTimeMillis() + 30000; !check.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
        }
    }
}
