package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.Gamelet in MicroEmulator with no display, as its host does, sends keys and taps
 * the way the device sends them, and reads the game's own objects by reflection: they come
 * from MicroEmulator's MIDlet class loader, not from the test's.
 */
public class GameHarness {
    public static Object app, screen;

    public static void start() throws Exception {
        Thread host = new Thread(() -> Headless.main(
                new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "game.Gamelet"}));
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 400 && app == null; i++) {
            Thread.sleep(50);
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                app = get(midlet, "canvas");
            }
        }
        screen = get(app, "panel");
        waitState(0);
    }

    /** A class of the game, as the MIDlet loaded it. */
    public static Class<?> type(String name) throws Exception {
        return app.getClass().getClassLoader().loadClass("unnamed." + name);
    }

    public static Object make(String name, Object... args) throws Exception {
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** o stands for its class's statics when it is a Class, else for itself. */
    private static Class<?> classOf(Object o) {
        return o instanceof Class ? (Class<?>) o : o.getClass();
    }

    private static Object instance(Object o) {
        return o instanceof Class ? null : o;
    }

    private static Field field(Object o, String name) throws Exception {
        for (Class<?> c = classOf(o); c != null; c = c.getSuperclass()) {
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

    /** A field of o, or a static field when o is a Class. */
    public static Object get(Object o, String name) throws Exception {
        return field(o, name).get(instance(o));
    }

    public static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(instance(o), value);
    }

    public static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = classOf(o); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(instance(o), args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static int state() throws Exception {
        return num(screen, "state");
    }

    public static void frames(int n) throws InterruptedException {
        Thread.sleep(n * 70L);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        frames(2);
        display().keyReleased(key);
        frames(2);
    }

    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(2);
    }

    public static void waitState(int wanted) throws Exception {
        for (int i = 0; i < 400 && state() != wanted; i++) {
            Thread.sleep(50);
        }
        assertEquals(wanted, state());
        // the state is set first, then entered within the same frame
        frames(2);
    }
}
