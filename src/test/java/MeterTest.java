import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pickups change the meters within their maxima; power comes back over time. */
public class MeterTest {
    /**
     * One MIDlet serves every test in the class, so each test first sets the meters and flags it
     * reads.
     */
    static MidletHost host;

    @BeforeClass
    public static void start() throws Exception {
        host = MidletHost.start();
    }

    @Test
    public void theHealthPickupIsCollectedAndCappedAtTheMaximum() throws Exception {
        host.set("Game", "health", 50);
        host.moveTo(1200, 167);
        // The pickup here adds 6: health goes from 50 to 56.
        host.ticks(12);
        assertEquals(56, host.num("Game", "health"));
        // The pickup's first use shows its hint, which a key dismisses.
        assertEquals(14, host.num("Game", "screenState"));
        host.tap(MidletHost.FIRE);
        host.set("Game", "health", 98);
        // A second pickup: 98 plus what it adds would pass the maximum, so health stops at 100.
        host.moveTo(30, 160);
        host.ticks(12);
        assertEquals(100, host.num("Game", "health"));
    }

    @Test
    public void theCombatItemTurnsPowerOn() throws Exception {
        host.moveTo(500, 167);
        host.set("Actor", "combatPowerFound", false);
        // The kind-48 combat item (anim 2) as a chest drops it, on the player.
        synchronized (host.game()) {
            host.call(host.player(), "spawnChild", 48, 21, 2, 0, 0, 308, false);
        }
        host.ticks(3);
        // Finding the item leaves power at 0; only regeneration fills it.
        assertEquals(0, host.num("Game", "power"));
        assertEquals(true, host.get("Actor", "combatPowerFound"));
        // Its hint holds play until a key closes it; then power refills.
        assertEquals(14, host.num("Game", "screenState"));
        host.tap(MidletHost.FIRE);
        // Just short of five seconds on the timer, so the next few ticks add one step of 10.
        host.set("Actor", "regenTimer", 4990);
        host.ticks(3);
        assertEquals(10, host.num("Game", "power"));
    }

    @Test
    public void powerComesBackTenPointsEveryFiveSeconds() throws Exception {
        host.moveTo(500, 167);
        host.set("Actor", "combatPowerFound", true);
        host.set("Actor", "regenTimer", 0);
        host.set("Game", "power", 50);
        // The timer starts from 0, so ten ticks are far from five seconds and power stays at 50.
        host.ticks(10);
        assertEquals(50, host.num("Game", "power"));
        host.set("Actor", "regenTimer", 4990);
        host.ticks(2);
        assertEquals(60, host.num("Game", "power"));
    }
}
