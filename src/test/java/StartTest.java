import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts, loads its level and runs the loop; the arrows move the player. */
public class StartTest {
    @Test
    public void theLevelRunsAndRightMovesThePlayer() throws Exception {
        MidletHost host = MidletHost.start();
        assertTrue(host.num("Game", "actorCount") > 10);
        assertEquals(0, MidletHost.numOf(host.player(), "kind"));
        // Five ticks before the starting position is read.
        host.ticks(5);
        int x = MidletHost.numOf(host.player(), "posX");
        host.press(MidletHost.RIGHT);
        host.ticks(15);
        host.release(MidletHost.RIGHT);
        // More than 24 px in 15 ticks with RIGHT held.
        assertTrue(MidletHost.numOf(host.player(), "posX") > x + 24);
    }
}
