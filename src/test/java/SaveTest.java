import static org.junit.Assert.*;

import org.junit.Test;

/** Exit writes the save image, and the next start of the MIDlet continues from it. */
public class SaveTest {
    @Test
    public void exitSavesAndTheNextStartRestores() throws Exception {
        // With no record the game starts fresh.
        MidletHost first = MidletHost.start();
        int startX = MidletHost.numOf(first.player(), "posX");
        assertEquals(first.num("Game", "maxHealth"), first.num("Game", "health"));
        // 102 is where a fresh start puts the player, kept to tell the restored spot apart.
        assertEquals(102, startX);
        // The player is put on the checkpoint, which saves where it stands.
        Object checkpoint = first.actorOfKind(23);
        Object player = first.player();
        int cx = MidletHost.numOf(checkpoint, "posX");
        MidletHost.put(player, "posX", cx);
        MidletHost.put(player, "fixedX", cx << 8);
        // Three ticks on the checkpoint let it save; only then is the player moved 40 px off it.
        first.ticks(3);
        MidletHost.put(player, "posX", cx - 40);
        first.set("Game", "health", 37);
        first.set("Actor", "combatPowerFound", true);
        first.destroy();

        MidletHost second = MidletHost.start();
        assertNotSame(first.midlet, second.midlet);
        assertEquals(37, second.num("Game", "health"));
        assertEquals(true, second.get("Actor", "combatPowerFound"));
        assertEquals(0, second.num("Game", "level"));
        int x = MidletHost.numOf(second.player(), "posX");
        // Restored within 12 px of the checkpoint, not at the last position nor more than 100 px
        // from the fresh start.
        assertTrue(Math.abs(x - cx) < 12 && Math.abs(x - startX) > 100);
    }
}
