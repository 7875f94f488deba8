import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GloftSOFD as MicroEmulator's headless host starts it. The host loads the MIDlet's classes
 * on a class loader of its own, so the game's members are reached by name through that loader.
 */
final class MidletHost {
    /**
     * The GloftSOFD instance from the host's class loader; compared only by identity.
     */
    final Object midlet;

    private MidletHost(Object midlet) {
        this.midlet = midlet;
    }

    static {
        // The host keeps record stores in files under the user's home: each test JVM gets an empty one.
        try {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static MidletHost start() throws Exception {
        // The MIDlet of an earlier start in this JVM, if any, so the loop waits for a new one.
        Object before = MIDletBridge.getCurrentMIDlet();
        Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "file", "GloftSOFD" }));
        // A daemon thread, so the host does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        // Up to 200 polls of 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("GloftSOFD")) {
                MidletHost host = new MidletHost(m);
                // Ready once the player exists and more than two frames have run, so the level is
                // loaded and the loop ticks.
                if (host.get("Game", "player") != null && host.num("Game", "frameCount") > 2) return host;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    Class<?> type(String name) throws Exception {
        // The test's own loader would give other Class objects than the running game's, with other
        // static fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String cls, String name) throws Exception {
        // Static fields only: the field is read with a null receiver.
        return field(type(cls), name).get(null);
    }

    void set(String cls, String name, Object v) throws Exception {
        field(type(cls), name).set(null, v);
    }

    int num(String cls, String name) throws Exception {
        // Widens any numeric field to int; a boolean or object field throws ClassCastException.
        return ((Number) get(cls, name)).intValue();
    }

    static Object of(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static int numOf(Object o, String name) throws Exception {
        return ((Number) of(o, name)).intValue();
    }

    static void put(Object o, String name, Object v) throws Exception {
        field(o.getClass(), name).set(o, v);
    }

    /** Calls a method by name and argument count, on an object or (target = class name) a class. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        // Superclasses are searched too; argument types are not checked, so the first method
        // matching name and count wins.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // A handle, not Method.invoke: after 15 calls that one needs a class the host's
                    // class loader cannot give it.
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    // A class-name target calls a static method; otherwise the handle is bound to
                    // the receiver.
                    if (!(target instanceof String)) h = h.bindTo(target);
                    try {
                        return h.invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        // Exceptions and errors pass through unchanged; only other Throwables are
                        // wrapped.
                        throw e;
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The first actor of a kind in the level, or null. */
    Object actorOfKind(int kind) throws Exception {
        Object[] actors = (Object[]) get("Game", "actors");
        // Only the first actorCount slots are live, and empty ones are skipped.
        for (int i = 0; i < num("Game", "actorCount"); i++) {
            if (actors[i] != null && numOf(actors[i], "kind") == kind) return actors[i];
        }
        return null;
    }

    Object game() throws Exception {
        return get("GloftSOFD", "gameScreen");
    }

    Object player() throws Exception {
        return get("Game", "player");
    }

    /** Puts the player at a spot of the level, as if it had walked there. */
    void moveTo(int x, int y) throws Exception {
        // Ten frames run before the player is placed.
        ticks(10);
        Object p = player();
        put(p, "velX", 0);
        put(p, "velY", 0);
        put(p, "posX", x);
        put(p, "posY", y);
        // fixedX and fixedY hold the position with 8 fraction bits (x << 8, so 1400 becomes
        // 358400); both forms are set so they agree.
        put(p, "fixedX", x << 8);
        put(p, "fixedY", y << 8);
    }

    /** Ends the level as the exit and a boss's defeat do (screen state 12, the player alive): the next one starts. */
    void endLevel() throws Exception {
        call("Game", "setScreenState", 12);
        ticks(3);
    }

    /** A key pressed for one tick. */
    void tap(int keyCode) throws Exception {
        press(keyCode);
        ticks(1);
        release(keyCode);
    }

    /** A key as the phone delivers it to the Canvas. */
    void press(int keyCode) throws Exception {
        call(game(), "keyPressed", keyCode);
    }

    void release(int keyCode) throws Exception {
        call(game(), "keyReleased", keyCode);
    }

    void ticks(int n) throws Exception {
        // Waits for n more frames of the game's own loop, polling every 10 ms; after n * 40 polls
        // (0.4 s a frame) it returns without failing.
        int end = num("Game", "frameCount") + n;
        for (int i = 0; i < n * 40 && num("Game", "frameCount") < end; i++) Thread.sleep(10);
    }

    /** Calls the MIDlet as the host does: on a thread that carries the MIDlet's context. */
    org.microemu.MIDletAccess access() {
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet));
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet);
    }

    /** Ends the MIDlet as the host does; returns once its game loop has stopped, as a phone's next start follows. */
    void destroy() throws Exception {
        access().destroyApp(true);
        // The host stops the MIDlet's threads after destroyApp: a loop still ticking on a checkpoint would
        // write the store while the next start reads it.
        for (int i = 0, last = -1, same = 0; i < 300 && same < 10; i++) {
            int n = num("Game", "frameCount");
            same = n == last ? same + 1 : 0;
            last = n;
            Thread.sleep(30);
        }
    }

    /** Key codes MicroEmulator's default device gives the arrows and FIRE. */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5;
}
