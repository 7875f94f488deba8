import static org.junit.Assert.*;

import org.junit.Test;

/** Pausing the MIDlet stops the level; starting it again goes on from the same state. */
public class PauseTest {
    /**
     * Position and timer of every live actor; equal strings mean nothing moved or counted.
     */
    static String snapshot(MidletHost host) throws Exception {
        StringBuilder sb = new StringBuilder();
        Object[] actors = (Object[]) host.get("Game", "actors");
        for (int i = 0; i < host.num("Game", "actorCount"); i++) {
            if (actors[i] != null) sb.append(MidletHost.numOf(actors[i], "posX")).append(',')
                    .append(MidletHost.numOf(actors[i], "posY")).append(',')
                    .append(MidletHost.numOf(actors[i], "timer")).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void nothingMovesWhilePausedAndPlayGoesOnAfter() throws Exception {
        MidletHost host = MidletHost.start();
        host.press(MidletHost.RIGHT);
        host.ticks(3);
        host.access().pauseApp();
        // Gives a frame already under way time to finish before the first snapshot.
        Thread.sleep(100);
        String paused = snapshot(host);
        // 700 ms would span many frames if the loop were still running.
        Thread.sleep(700);
        assertEquals(paused, snapshot(host));
        host.access().startApp();
        // A key held before the pause is not still held after it.
        assertEquals(0, host.num("Game", "held"));
        // RIGHT is pressed again, since the key held before the pause was dropped.
        host.press(MidletHost.RIGHT);
        host.ticks(8);
        assertNotEquals(paused, snapshot(host));
    }
}
