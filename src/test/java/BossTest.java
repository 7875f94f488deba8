import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Job 8: the boss at the end of level 0 is fought in a locked view, and beating it starts the next level. */
public class BossTest {
    MidletHost host;

    /** Starts the game and puts the player in the arena, left of the boss and facing it. */
    void enterArena() throws Exception {
        host = MidletHost.start();
        toTheBoss();
        host.ticks(3);
    }

    void toTheBoss() throws Exception {
        synchronized (host.game()) {
            Object player = host.player();
            MidletHost.put(player, "posX", 1690);
            MidletHost.put(player, "posX2", 1690 << 8);
        }
    }

    @After
    public void noSave() throws Exception {
        // Starting the next test's MIDlet ends this one, which must not leave its progress saved.
        // Between ticks: a level started in the last one sets the flag at its end.
        synchronized (host.game()) {
            host.set("Game", "shouldSaveOnExit", false);
        }
    }

    void fire() throws Throwable {
        host.tap(MidletHost.FIRE);
    }

    int state() throws Exception {
        Object b = host.actorOfKind(90);
        return b == null ? -1 : MidletHost.numOf(b, "state");
    }

    void until(int state, int maxTicks) throws Exception {
        for (int i = 0; i < maxTicks && state() != state; i++) host.ticks(1);
        assertEquals(state, state());
    }

    @Test
    public void aBossHitEnoughTimesIsDefeatedAndTheNextLevelStarts() throws Throwable {
        enterArena();
        // The view is locked on the arena, and the boss has woken.
        assertEquals(1632, host.num("Game", "cameraX"));
        assertTrue(state() >= 105);
        for (int i = 0; i < 150 && state() != 3; i++) {
            fire();
            host.ticks(3);
            // Back in reach after a knock-back.
            toTheBoss();
        }
        assertEquals(3, state());
        // Still pressing: a pickup a minion dropped may show a hint, which holds play until a key.
        for (int i = 0; i < 300 && host.num("Game", "level") == 0; i++) fire();
        assertEquals(1, host.num("Game", "level"));
    }

    @Test
    public void theGrabLandsTheFinisherAndThrownChainsBounceOff() throws Throwable {
        enterArena();
        until(105, 10);
        Object boss = host.actorOfKind(90);
        // The grab window, which the boss opens after two dash loops.
        synchronized (host.game()) {
            host.call(boss, "setState", 121);
        }
        int hp = MidletHost.numOf(boss, "elapsed");
        fire();
        until(126, 200);
        // The finisher combo the grab hands the player hits the boss (states 124 on).
        assertTrue(MidletHost.numOf(boss, "elapsed") < hp);
        hp = MidletHost.numOf(boss, "elapsed");
        // Mashing FIRE breaks the hold; the player throws its chain at the boss, outside the
        // boss's vulnerable states 105-123, so the throws bounce off (animation 8) and do no harm.
        for (int i = 0; i < 10 && state() == 126; i++) fire();
        boolean bounced = false;
        for (int i = 0; i < 100 && state() != 128; i++) {
            bounced |= state() == 127 && MidletHost.numOf(boss, "kind2") == 8;
            host.ticks(1);
        }
        assertTrue(bounced);
        assertEquals(hp, MidletHost.numOf(boss, "elapsed"));
    }
}
