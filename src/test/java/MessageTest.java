import static org.junit.Assert.*;

import org.junit.Test;

/** A message trigger holds play until a key; a kind-40 actor runs its script to the end. */
public class MessageTest {
    /**
     * Steps one frame at a time until the static Game field holds the value, for at most 60
     * frames; the assert then names the field that never got there.
     */
    static void ticksUntil(MidletHost host, String field, int value) throws Exception {
        for (int i = 0; i < 60 && host.num("Game", field) != value; i++) host.ticks(1);
        assertEquals(field, value, host.num("Game", field));
    }

    @Test
    public void aMessageFreezesPlayUntilAKey() throws Exception {
        MidletHost host = MidletHost.start();
        host.press(MidletHost.RIGHT);
        // Walking right reaches the trigger, whose message is shown in screen state 14.
        ticksUntil(host, "screenState", 14);
        assertEquals("FIRE attacks. UP jumps.", host.get("Game", "messageText"));
        int x = MidletHost.numOf(host.player(), "posX");
        // RIGHT is still held, so an unchanged posX after five ticks shows play is frozen while
        // the box is up.
        host.ticks(5);
        assertEquals(x, MidletHost.numOf(host.player(), "posX"));
        host.press(MidletHost.FIRE);
        host.ticks(3);
        assertEquals(0, host.num("Game", "screenState"));
        // The key that closed the box did not also attack; RIGHT, still held, walks on.
        assertNotEquals(13, MidletHost.numOf(host.player(), "animation"));
        assertTrue(MidletHost.numOf(host.player(), "posX") > x);
    }

    @Test
    public void aScriptRunsToItsEnd() throws Exception {
        MidletHost host = MidletHost.start();
        Object p = host.player();
        MidletHost.put(p, "posX", 1400);
        // fixedX holds posX with 8 fraction bits (1400 << 8 = 358400); both are set so they agree
        // on the next tick.
        MidletHost.put(p, "fixedX", 1400 << 8);
        host.press(MidletHost.RIGHT);
        ticksUntil(host, "scriptDepth", 1);
        assertTrue((Boolean) host.get("Game", "eventActive"));
        assertEquals(1, ((int[]) host.get("Game", "scriptStatus"))[1]);
        ticksUntil(host, "screenState", 5);
        // In screen state 5 the script waits for a key; '5' lets it run on to depth 0.
        host.press('5');
        ticksUntil(host, "scriptDepth", 0);
        assertFalse((Boolean) host.get("Game", "eventActive"));
        // A script run to its end removes its starter, uid 100.
        assertNull(host.call("Game", "findActor", 100));
    }

    @Test
    public void aScriptRunWhileInsideEndsWhenThePlayerLeaves() throws Exception {
        MidletHost host = MidletHost.start();
        // The starter set to run its script only while the player is inside (angle 1, cooldown3 0).
        Object starter = host.call("Game", "findActor", 100);
        MidletHost.put(starter, "angle", 1);
        MidletHost.put(starter, "cooldown3", 0);
        host.moveTo(1400, 167);
        host.press(MidletHost.RIGHT);
        ticksUntil(host, "scriptDepth", 1);
        // Released, so from here only moveTo places the player.
        host.release(MidletHost.RIGHT);
        ticksUntil(host, "screenState", 5);
        host.press('5');
        // 60 px to the right puts the player outside the starter, which ends the script before its
        // end.
        host.moveTo(1460, 167);
        ticksUntil(host, "scriptDepth", 0);
        // Ended this way, the script leaves its starter in place.
        assertSame(starter, host.call("Game", "findActor", 100));
    }

    @Test
    public void aStarterOfAScriptStillMarksItsTargetsAtAngle4() throws Exception {
        MidletHost host = MidletHost.start();
        // Angles 2 and up act on the uids [16-18] whatever cooldown3 (1 here) is: angle 4 marks them.
        Object starter = host.call("Game", "findActor", 100);
        MidletHost.put(starter, "angle", 4);
        MidletHost.put(starter, "auxLinkId", 30);
        host.moveTo(1420, 167);
        // No key is pressed: standing there for three ticks is enough for the starter to act.
        host.ticks(3);
        assertTrue((MidletHost.numOf(host.call("Game", "findActor", 30), "flags") & 0x400) != 0);
        assertNull(host.call("Game", "findActor", 100));
    }
}
