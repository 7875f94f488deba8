import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level objects of level 0 (platform uid 30, switch 10 and gate 11, hit blocks 32, camera zones, traps 60-61,
 * lift 62) and of level 1 (three-piece platform uids 173-175, crumbling floor 178, beam 185 and its link 186,
 * back-to-checkpoint trigger 188).
 */
public class LevelObjectTest {
    /**
     * host is shared by every test in the class; level1 is created only when first needed.
     */
    static MidletHost host, level1;

    /** A second game, moved on to level 1 as a level's end does it. */
    static MidletHost level1() throws Exception {
        // Started once and reused until a test sets it back to null.
        if (level1 == null) {
            level1 = MidletHost.start();
            level1.endLevel();
        }
        return level1;
    }

    @BeforeClass
    public static void start() throws Exception {
        host = MidletHost.start();
    }

    @AfterClass
    public static void noSave() throws Exception {
        // The next test's MIDlet ends this one, which must not leave level 1 saved for it to start in.
        if (level1 != null) {
            synchronized (level1.game()) {
                level1.set("Game", "shouldSaveOnExit", false);
            }
        }
    }

    /** Puts the player at (x, 167), standing, facing left or right. */
    static Object standAt(int x, boolean left) throws Exception {
        // The player goes to (x, 167) in both position forms. velX is zeroed so earlier motion is
        // not carried over, and two ticks let it settle.
        Object p = host.player();
        MidletHost.put(p, "posX", x);
        MidletHost.put(p, "posY", 167);
        MidletHost.put(p, "fixedX", x << 8);
        MidletHost.put(p, "fixedY", 167 << 8);
        MidletHost.put(p, "velX", 0);
        MidletHost.put(p, "facingLeft", left);
        host.ticks(2);
        return p;
    }

    int tile(int col, int row) throws Exception {
        // tileAt returns a boxed number, so it is unwrapped here.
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
        // On the platform the player stands at 165, 2 px above the ground level of 167.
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

    /** Starts platform uid 30 on a leg of the given variant from its place in level 0, in a box 132 px tall. */
    static Object platformLeg(int variant) throws Exception {
        Object platform = host.call("Game", "findActor", 30);
        synchronized (host.game()) {
            // The box spans x 834-942 and y 104-236 (236 - 104 = 132 tall). cooldown3 holds the
            // variant, and zeroing state and timer starts the leg afresh.
            MidletHost.put(platform, "posY", 172);
            MidletHost.put(platform, "fixedY", 172 << 8);
            MidletHost.put(platform, "posX", 852);
            MidletHost.put(platform, "fixedX", 852 << 8);
            MidletHost.put(platform, "boxBounds", new int[] { 834, 104, 942, 236 });
            MidletHost.put(platform, "cooldown3", variant);
            MidletHost.put(platform, "state", 0);
            MidletHost.put(platform, "timer", 0);
        }
        return platform;
    }

    @Test
    public void theDiagonalPlatformsKeepToTheirBoxAndTurnAtItsEdge() throws Exception {
        // A game of its own: a level-1 game started before this test has ended the shared one.
        host = MidletHost.start();
        // Cleared so the next level1() starts a new level-1 game rather than reusing the ended
        // one.
        level1 = null;
        standAt(780, false);
        // Variant 4 (right and down) moves as fast down as its box's shape asks, so it stays in the box.
        Object platform = platformLeg(4);
        for (int i = 0; i < 6; i++) {
            host.ticks(1);
            // 236 is the box's bottom edge.
            assertTrue(MidletHost.numOf(platform, "posY") <= 236);
        }
        // Variant 6 heads right and up, toward the edges its end test waits for, and turns into 7 there.
        platformLeg(6);
        host.ticks(2);
        assertTrue(MidletHost.numOf(platform, "velX") > 0 && MidletHost.numOf(platform, "velY") < 0);
        for (int i = 0; i < 100 && MidletHost.numOf(platform, "cooldown3") == 6; i++) host.ticks(1);
        assertEquals(7, MidletHost.numOf(platform, "cooldown3"));
        assertTrue(MidletHost.numOf(platform, "posX") > 900);
        // Puts the platform back on variant 0 in a 12 px tall box around y 172, for later tests on
        // this shared game.
        platformLeg(0);
        MidletHost.put(platform, "boxBounds", new int[] { 834, 164, 942, 176 });
    }

    @Test
    public void theSwitchOpensItsGate() throws Exception {
        standAt(96, true);
        // 24 is the closed gate's tile.
        assertEquals(24, tile(4, 12));
        strike();
        host.ticks(25);
        // The sum is 0 once all three gate tiles are cleared.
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
        // At x 1540 the player is in the zone to the left, so the view sits 132 px further left,
        // at 1416.
        assertEquals(1548 - 132, host.num("Game", "cameraX"));
    }

    @Test
    public void aTrapBeamHurtsWhileOnAndTheSweptBeamKeepsItsLength() throws Exception {
        // Subtype 0 (uid 60): once triggered, its beam from (1350, 120) to the floor hurts while on.
        standAt(1320, false);
        // 20 ticks at x 1320 set the trap off; at x 1350 the player stands in its beam.
        host.ticks(20);
        standAt(1350, false);
        assertTrue(host.num("Game", "health") < host.num("Game", "maxHealth"));
        // Refilled so the sweep part starts from full health.
        host.set("Game", "health", host.num("Game", "maxHealth"));
        // Subtype 1 (uid 61): its 52 px beam sweeps out and back (107-110) and stays 52 px long.
        standAt(1090, false);
        Object sweep = host.call("Game", "findActor", 61);
        // Forces the sweep to start.
        MidletHost.put(sweep, "state", 102);
        for (int i = 0; i < 6; i++) {
            host.ticks(13);
            // Measured from (1176, 112). More than 40 px (40 * 40 = 1600) leaves room for rounding
            // on a 52 px beam; 6 checks, 13 ticks apart, cover 78 ticks.
            int dx = MidletHost.numOf(sweep, "savedX") - 1176, dy = MidletHost.numOf(sweep, "savedY") - 112;
            assertTrue(MidletHost.numOf(sweep, "state") >= 107 && dx * dx + dy * dy > 40 * 40);
        }
    }

    @Test
    public void theLiftSinksUnderThePlayerAndOpensItsGateTillLeft() throws Exception {
        Object p = host.player();
        // Set directly rather than through standAt, which would put the player at ground level 167
        // instead of dropping it onto the lift from y 120.
        MidletHost.put(p, "posX", 1250);
        MidletHost.put(p, "posY", 120);
        MidletHost.put(p, "fixedX", 1250 << 8);
        MidletHost.put(p, "fixedY", 120 << 8);
        host.ticks(40);
        Object lift = host.call("Game", "findActor", 62);
        Object gate = host.call("Game", "findActor", 63);
        // Lift sunk to 185 and gate up at 108; once the player steps off, the gate returns to 168
        // and the lift rises.
        assertEquals(185, MidletHost.numOf(lift, "posY"));
        assertEquals(108, MidletHost.numOf(gate, "posY"));
        standAt(1320, false);
        host.ticks(2);
        assertEquals(168, MidletHost.numOf(gate, "posY"));
        assertTrue(MidletHost.numOf(lift, "posY") < 185);
    }

    @Test
    public void theThreePiecePlatformSinksUnderThePlayer() throws Exception {
        MidletHost h = level1();
        Object middle = h.call("Game", "findActor", 174);
        h.moveTo(2352, 95);
        h.ticks(20);
        assertEquals(82, MidletHost.numOf(h.get("Actor", "riding"), "kind"));
        assertTrue(MidletHost.numOf(middle, "posY") > 110);
    }

    @Test
    public void theLinkShowsTheBeamOnlyOnceTheFloorHasEnded() throws Exception {
        MidletHost h = level1();
        Object beam = h.call("Game", "findActor", 185);
        h.ticks(3);
        // Bit 0x80 is set while floor 178 exists, and cleared once it is removed.
        assertTrue((MidletHost.numOf(beam, "flags") & 0x80) != 0);
        h.call("Game", "removeActor", h.call("Game", "findActor", 178));
        h.ticks(3);
        assertEquals(0, MidletHost.numOf(beam, "flags") & 0x80);
    }

    @Test
    public void theBackToCheckpointTriggerTakesTheCheckpointLastReached() throws Exception {
        MidletHost h = level1();
        // A checkpoint reached after the one the trigger names (uid 170): the warp's far end stands for it.
        h.call("Game", "storeCheckpoint", h.call("Game", "findActor", 181));
        h.moveTo(2850, 172);
        h.ticks(3);
        // At uid 181 (x 2712, pushed out of the wall beside it), not at uid 170 (x 2070).
        assertTrue(Math.abs(MidletHost.numOf(h.player(), "posX") - 2712) < 12);
        // Screen state 0 is ordinary play after the warp.
        assertEquals(0, h.num("Game", "screenState"));
    }
}
