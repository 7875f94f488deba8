import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's moves on the shipped level, from the keys to position and state. */
public class PlayerTest {
    /**
     * Shared by all tests; each places the player itself with moveTo.
     */
    static MidletHost host;

    @BeforeClass
    public static void start() throws Exception {
        host = MidletHost.start();
    }

    int player(String field) throws Exception {
        return MidletHost.numOf(host.player(), field);
    }

    @Test
    public void jumpsOntoTheLedgeAndChainsTwoStrikes() throws Exception {
        host.moveTo(672, 167);
        host.ticks(2);
        // The '3' key takes the player up and right onto the ledge, whose top puts posY at 143.
        host.tap('3');
        host.ticks(20);
        assertTrue(player("posX") > 700);
        assertEquals(143, player("posY"));
        host.tap(MidletHost.FIRE);
        // Animation 13 is the first strike, checked right after the tap.
        assertEquals(13, player("animation"));
        // FIRE again during the first strike chains the second.
        host.ticks(1);
        host.tap(MidletHost.FIRE);
        // The queued strike starts on the first one's last frame.
        for (int i = 0; i < 15 && player("animation") == 13; i++) host.ticks(1);
        assertEquals(14, player("animation"));
    }

    @Test
    public void landsOnASlopeAndDropsThroughAThinFloor() throws Exception {
        host.moveTo(414, 100);
        host.ticks(15);
        // On the slope the feet rest between 150 and 167, not on either line.
        assertTrue(player("posY") > 150 && player("posY") < 167);
        host.moveTo(250, 100);
        host.ticks(15);
        assertEquals(131, player("posY"));
        // Two DOWN taps six ticks apart drop the player from the thin floor at 131 to the ground
        // at 167.
        host.tap(MidletHost.DOWN);
        host.ticks(6);
        host.tap(MidletHost.DOWN);
        host.ticks(12);
        assertEquals(167, player("posY"));
    }

    @Test
    public void theSpecialWeaponIsRefusedWithoutEnergy() throws Exception {
        host.moveTo(500, 167);
        host.ticks(10);
        host.set("Actor", "combatPowerFound", true);
        // 5 power is too little for the special weapon; 50 going to 40 shows it costs 10.
        host.set("Game", "power", 5);
        host.tap('0');
        host.ticks(1);
        assertNotEquals(18, player("animation"));
        assertEquals(5, host.num("Game", "power"));
        host.set("Game", "power", 50);
        host.tap('0');
        host.ticks(2);
        assertEquals(18, player("animation"));
        assertEquals(40, host.num("Game", "power"));
    }

    @Test
    public void aThrownChainSticksInAWall() throws Exception {
        // Facing the alcove's wall (col 4), the player throws the chain the kind-90 grab hands it.
        host.moveTo(90, 167);
        host.tap(MidletHost.LEFT);
        // Direct calls into the game are made while holding the game object's lock.
        synchronized (host.game()) {
            host.call(host.player(), "startWaypoints", host.get("Actor", "chainThrowWaypoints"));
        }
        Object[] links = (Object[]) host.get("Actor", "chainLinks");
        // Animation 7 is the link in flight; up to 30 ticks for it to change.
        for (int i = 0; i < 30 && MidletHost.numOf(links[0], "animation") == 7; i++) host.ticks(1);
        // The last link thrown is the head: it sticks (animation 8) where the game thread used to die.
        assertEquals(8, MidletHost.numOf(links[0], "animation"));
        // Waits for the throw to finish so no waypoints are still running in the next test.
        for (int i = 0; i < 60 && (Boolean) host.get("Actor", "waypointsActive"); i++) host.ticks(1);
    }
}
