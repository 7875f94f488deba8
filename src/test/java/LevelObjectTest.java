import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: level objects of level 0 (platform uid 30, switch 10 and gate 11, hit blocks 32, camera zones). */
public class LevelObjectTest {
    static MidletHost host;

    @BeforeClass
    public static void start() throws Exception {
        host = MidletHost.start();
    }

    /** Puts the player at (x, 167), standing, facing left or right. */
    static Object standAt(int x, boolean left) throws Exception {
        Object p = host.player();
        MidletHost.put(p, "posX", x);
        MidletHost.put(p, "posY", 167);
        MidletHost.put(p, "posX2", x << 8);
        MidletHost.put(p, "posY2", 167 << 8);
        MidletHost.put(p, "velX", 0);
        MidletHost.put(p, "facingLeft", left);
        host.ticks(2);
        return p;
    }

    int tile(int col, int row) throws Exception {
        return ((Number) host.call("Game", "tileAt", col, row)).intValue();
    }

    void strike() throws Exception {
        host.press(MidletHost.FIRE);
        host.ticks(1);
        host.release(MidletHost.FIRE);
    }

    @Test
    public void thePlayerRidesThePlatformOverThePit() throws Exception {
        Object p = standAt(836, false);
        Object platform = host.call("Game", "findActor", 30);
        for (int i = 0; i < 150 && MidletHost.numOf(p, "posX") < 904; i++) host.ticks(1);
        assertSame(platform, host.get("Actor", "riding"));
        assertEquals(165, MidletHost.numOf(p, "posY"));
        host.press(MidletHost.RIGHT);
        host.ticks(16);
        host.release(MidletHost.RIGHT);
        host.ticks(4);
        // Off the platform onto the ground past the pit.
        assertTrue(MidletHost.numOf(p, "posX") > 940);
        assertEquals(167, MidletHost.numOf(p, "posY"));
        assertEquals(host.num("Game", "maxHealth"), host.num("Game", "health"));
    }

    @Test
    public void theSwitchOpensItsGate() throws Exception {
        standAt(96, true);
        assertEquals(24, tile(4, 12));
        strike();
        host.ticks(25);
        assertEquals(0, tile(4, 11) + tile(4, 12) + tile(4, 13));
    }

    @Test
    public void aStruckHitBlockClearsItsTiles() throws Exception {
        standAt(1096, false);
        assertEquals(24, tile(92, 12));
        strike();
        host.ticks(8);
        assertEquals(0, tile(92, 12) + tile(93, 12) + tile(92, 13) + tile(93, 13));
    }

    @Test
    public void theCameraKeepsInsideTheZoneThePlayerIsIn() throws Exception {
        standAt(1560, false);
        host.ticks(2);
        assertEquals(1548, host.num("Game", "cameraX"));
        standAt(1540, false);
        host.ticks(2);
        assertEquals(1548 - 132, host.num("Game", "cameraX"));
    }
}
