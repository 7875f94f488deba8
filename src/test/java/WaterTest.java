import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Level 2 (type 3): swimming in the kind-42 water, and the end of a kind-73 shot. */
public class WaterTest {
    static MidletHost host;

    @After
    public void stop() throws Exception {
        // Paused (as in EnemyTest), the level's rocks cannot kill the player and its checkpoint save the level
        // while later tests run; and its end by the next test's MIDlet must not save it either (as in BossTest).
        synchronized (host.game()) {
            // Set under the game's lock, as the other direct changes to game state in these tests
            // are.
            host.set("Game", "shouldSaveOnExit", false);
        }
        // pauseApp is called on the MIDlet itself.
        host.call(host.midlet, "pauseApp");
    }

    /** Starts the game in level 2 with the player standing at (x, y). */
    static MidletHost level2(int x, int y) throws Exception {
        host = MidletHost.start();
        synchronized (host.game()) {
            // Level 2 starts under the game's lock; moveTo then places the player in it.
            host.call("Game", "startLevel", 2);
        }
        host.moveTo(x, y);
        return host;
    }

    @Test
    public void thePlayerFallingIntoTheWaterSwims() throws Exception {
        MidletHost host = level2(972, 140);
        Object p = host.player();
        // Waits up to 20 ticks for the swim animation, then two more before reading the position.
        for (int i = 0; i < 20 && MidletHost.numOf(p, "animation") != 24; i++) host.ticks(1);
        host.ticks(2);
        Object water = host.call("Game", "findActor", 41);
        // levelTypes is indexed by level: level 2 is type 3.
        assertEquals(3, ((int[]) host.get("Game", "levelTypes"))[2]);
        // The type-3 rules read the water's surface as Game.waterLevel.
        assertEquals(156, ((int[]) MidletHost.of(water, "bounds"))[1]);
        assertEquals(156, host.num("Game", "waterLevel"));
        // Swimming: anim 24, held 20 px under the surface, 2 px a tick across.
        assertEquals(24, MidletHost.numOf(p, "animation"));
        assertTrue((Boolean) MidletHost.of(p, "inWater"));
        // 156 + 20 = 176.
        assertEquals(176, MidletHost.numOf(p, "posY"));
        int x = MidletHost.numOf(p, "posX");
        host.press(MidletHost.RIGHT);
        host.ticks(5);
        host.release(MidletHost.RIGHT);
        // Five ticks at 2 px a tick: at least 8 px, leaving one tick for the start.
        assertTrue(MidletHost.numOf(p, "posX") >= x + 8);
        assertEquals(176, MidletHost.numOf(p, "posY"));
    }

    @Test
    public void aPlayerWalkingOffTheBankRidesTheRaisedFloatDownAndSwims() throws Exception {
        MidletHost host = level2(795, 131);
        // The volley of rocks that each start drops around the player falls first; the one in the player's lane hurts.
        for (int i = 0; i < 200 && host.num("Game", "health") == host.num("Game", "maxHealth"); i++) host.ticks(1);
        host.moveTo(795, 131);
        // The attack opens the valve, and the water it raises lifts the float level with the bank.
        host.tap(MidletHost.FIRE);
        // 40 ticks for the valve to open and the water to rise.
        host.ticks(40);
        Object p = host.player();
        host.press(MidletHost.RIGHT);
        host.ticks(10);
        host.release(MidletHost.RIGHT);
        Object carried = host.get("Actor", "riding");
        assertNotNull(carried);
        assertEquals(65, MidletHost.numOf(carried, "kind"));
        for (int i = 0; i < 40 && !(Boolean) host.get("Actor", "canSwim"); i++) host.ticks(1);
        assertTrue((Boolean) host.get("Actor", "canSwim"));
        host.ticks(10);
        // Dropped, the player swims 20 px under the raised surface (130), and the float comes back up without them.
        assertNull(host.get("Actor", "riding"));
        assertEquals(24, MidletHost.numOf(p, "animation"));
        // 130 + 20 = 150.
        assertEquals(150, MidletHost.numOf(p, "posY"));
    }

    @Test
    public void aRockThatHitsThePlayerEndsWithoutEndingTheLevel() throws Exception {
        MidletHost host = level2(606, 131);
        Object rock = null;
        Object[] actors = (Object[]) host.get("Game", "actors");
        for (int i = 0; i < host.num("Game", "actorCount") && rock == null; i++) {
            // The first kind-73 actor whose uid is -1.
            if (actors[i] != null && MidletHost.numOf(actors[i], "kind") == 73 && MidletHost.numOf(actors[i], "uid") == -1) rock = actors[i];
        }
        // The launcher's first rock, dropped right over the player.
        synchronized (host.game()) {
            // State 102 is the falling rock; it is placed over the player with velY 1536, which is
            // 6 << 8.
            host.call(rock, "setState", 102);
            MidletHost.put(rock, "posX", 606);
            MidletHost.put(rock, "posY", 80);
            MidletHost.put(rock, "velY", 1536);
        }
        for (int i = 0; i < 20 && MidletHost.numOf(rock, "state") == 102; i++) host.ticks(1);
        // State 103 follows the hit.
        assertEquals(103, MidletHost.numOf(rock, "state"));
        assertTrue(host.num("Game", "health") < host.num("Game", "maxHealth"));
        // Its end schedules screen state 12 only for a life its hit has ended: the player, alive, plays on in level 2.
        host.ticks(12);
        assertEquals(2, host.num("Game", "level"));
        assertEquals(0, host.num("Game", "screenState"));
        assertFalse((Boolean) host.get("Game", "finished"));
    }
}
