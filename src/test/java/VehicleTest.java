import static org.junit.Assert.*;

import org.junit.Test;

/** Level 1's vehicle (kind 69) is boarded by a jump, flown, and a death ends the ride. */
public class VehicleTest {
    @Test
    public void aJumpBoardsTheVehicleAndALastHitEndsTheRide() throws Exception {
        MidletHost host = MidletHost.start();
        // Level 0 ends and level 1, with the vehicle, begins.
        host.endLevel();
        // Under the vehicle's floor: walking there does not board it, a jump up does.
        host.moveTo(3180, 167);
        host.ticks(3);
        // State 0 after walking under it: not boarded.
        assertEquals(0, MidletHost.numOf(host.player(), "state"));
        host.tap(MidletHost.UP);
        for (int i = 0; i < 20 && MidletHost.numOf(host.player(), "state") != 2; i++) host.ticks(1);
        assertEquals(2, MidletHost.numOf(host.player(), "state"));
        host.press(MidletHost.RIGHT);
        host.ticks(5);
        host.release(MidletHost.RIGHT);
        Object half = host.get("Game", "pairFirst");
        assertTrue(MidletHost.numOf(host.player(), "posX") > 3200);
        // The vehicle half moves with the player: both have the same posX.
        assertEquals(MidletHost.numOf(host.player(), "posX"), MidletHost.numOf(half, "posX"));
        // A hit that takes the last health: the halves leave the dying player, and the level starts again.
        synchronized (host.game()) {
            host.set("Game", "health", 1);
            host.call(host.player(), "onCollide", 4, 5, 0, host.player());
        }
        // Waits, up to 100 ticks, while health is 0, so the level has started again before the
        // checks.
        for (int i = 0; i < 100 && host.num("Game", "health") == 0; i++) host.ticks(1);
        // The player, back at the level's start, falls again.
        host.moveTo(100, 100);
        host.ticks(20);
        // Not left hanging from the vehicle: the player falls to the ground at 167.
        assertEquals(false, host.get("Actor", "hanging"));
        assertEquals(167, MidletHost.numOf(host.player(), "posY"));
    }
}
