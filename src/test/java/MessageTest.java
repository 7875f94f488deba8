import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: a message trigger holds play until a key; a kind-40 actor runs its script to the end. */
public class MessageTest {
    static void ticksUntil(MidletHost host, String field, int value) throws Exception {
        for (int i = 0; i < 60 && host.num("Game", field) != value; i++) host.ticks(1);
        assertEquals(field, value, host.num("Game", field));
    }

    @Test
    public void aMessageFreezesPlayUntilAKey() throws Exception {
        MidletHost host = MidletHost.start();
        host.press(MidletHost.RIGHT);
        ticksUntil(host, "screenState", 14);
        assertEquals("FIRE attacks. UP jumps.", host.get("Game", "messageText"));
        int x = MidletHost.numOf(host.player(), "posX");
        host.ticks(5);
        assertEquals(x, MidletHost.numOf(host.player(), "posX"));
        host.press(MidletHost.FIRE);
        host.ticks(3);
        assertEquals(0, host.num("Game", "screenState"));
        // The key that closed the box did not also attack; RIGHT, still held, walks on.
        assertNotEquals(13, MidletHost.numOf(host.player(), "kind2"));
        assertTrue(MidletHost.numOf(host.player(), "posX") > x);
    }

    @Test
    public void aScriptRunsToItsEnd() throws Exception {
        MidletHost host = MidletHost.start();
        Object p = host.player();
        MidletHost.put(p, "posX", 1400);
        MidletHost.put(p, "posX2", 1400 << 8);
        host.press(MidletHost.RIGHT);
        ticksUntil(host, "scriptDepth", 1);
        assertTrue((Boolean) host.get("Game", "eventActive"));
        assertEquals(1, ((int[]) host.get("Game", "scriptStatus"))[1]);
        ticksUntil(host, "screenState", 5);
        host.press('5');
        ticksUntil(host, "scriptDepth", 0);
        assertFalse((Boolean) host.get("Game", "eventActive"));
        assertNull(host.call("Game", "findActor", 100));
    }
}
