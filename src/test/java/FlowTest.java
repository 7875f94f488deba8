import static org.junit.Assert.*;

import org.junit.Test;

/** Death returns the player to the last checkpoint; a level's end starts the next level. */
public class FlowTest {
    @Test
    public void deathReturnsToTheCheckpointAndTheLevelEndStartsTheNextLevel() throws Exception {
        MidletHost host = MidletHost.start();
        // Standing at x 1326 for 3 ticks makes it the checkpoint the death returns to.
        host.moveTo(1326, 167);
        host.ticks(3);
        // Into the deadly pit.
        host.moveTo(540, 167);
        // 45 ticks cover the death and the return.
        host.ticks(45);
        assertEquals(0, host.num("Game", "screenState"));
        assertEquals(host.num("Game", "maxHealth"), host.num("Game", "health"));
        // Within 12 px, because the return may nudge the player.
        assertTrue(Math.abs(MidletHost.numOf(host.player(), "posX") - 1326) < 12);

        // Screen state 12 with the player alive is the end of a level, as the boss and the exit set it.
        host.endLevel();
        assertEquals(1, host.num("Game", "level"));
        // Level 1 starts the player at x 42.
        assertEquals(42, MidletHost.numOf(host.player(), "posX"));
        // Level 1's exit starts level 2.
        host.moveTo(4488, 167);
        host.ticks(5);
        assertEquals(2, host.num("Game", "level"));
    }
}
