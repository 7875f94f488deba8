import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The boss at the end of level 0 is fought in a locked view, and beating it starts the next level. */
public class BossTest {
    /**
     * Set by each test, either in enterArena or by its own start.
     */
    MidletHost host;

    /** Starts the game and puts the player in the arena, left of the boss and facing it. */
    void enterArena() throws Exception {
        host = MidletHost.start();
        toTheBoss();
        // Lets the view lock and the boss wake before the first assertion.
        host.ticks(3);
    }

    /**
     * posX and fixedX move together: fixedX holds the position with 8 fraction bits (1690 << 8 =
     * 432640), so setting only one leaves the two disagreeing.
     */
    void toTheBoss() throws Exception {
        // Held on the game object so the move lands between ticks, not inside one.
        synchronized (host.game()) {
            Object player = host.player();
            MidletHost.put(player, "posX", 1690);
            MidletHost.put(player, "fixedX", 1690 << 8);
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

    /**
     * -1 while no kind-90 actor exists, so until() never matches a missing boss.
     */
    int state() throws Exception {
        Object b = host.actorOfKind(90);
        return b == null ? -1 : MidletHost.numOf(b, "state");
    }

    /**
     * Stops early once the state is reached, and fails if it is not reached within maxTicks.
     */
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
        // At most 150 strikes, 3 ticks apart; state 3 is the defeated boss.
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
            // Under the lock so the forced state is not overwritten mid-tick.
            host.call(boss, "setState", 121);
        }
        // Taken before the grab so the finisher's damage can be measured.
        int hp = MidletHost.numOf(boss, "hitPoints");
        fire();
        until(126, 200);
        // The finisher combo the grab hands the player hits the boss (states 124 on).
        assertTrue(MidletHost.numOf(boss, "hitPoints") < hp);
        hp = MidletHost.numOf(boss, "hitPoints");
        // Past the arena's thin floor (col 138), which would stop the chain, mashing FIRE breaks the hold;
        // the player throws its chain at the boss, outside the boss's vulnerable states 105-123, so
        // the links bounce off (animation 1; the boss flinches, animation 8) and do no harm.
        host.moveTo(1676, 167);
        for (int i = 0; i < 10 && state() == 126; i++) fire();
        Object[] links = (Object[]) host.get("Actor", "chainLinks");
        boolean bounced = false;
        // OR-ing the check means a single tick showing the bounce is enough.
        for (int i = 0; i < 100 && state() != 128; i++) {
            bounced |= state() == 127 && MidletHost.numOf(boss, "animation") == 8 && links[0] != null && MidletHost.numOf(links[0], "animation") == 1;
            host.ticks(1);
        }
        assertTrue(bounced);
        assertEquals(hp, MidletHost.numOf(boss, "hitPoints"));
    }

    @Test
    public void theSecondBossFallsAfterItsBeamsIsBeatenAndTheLevelFlowMovesOn() throws Throwable {
        host = MidletHost.start();
        synchronized (host.game()) {
            host.call("Game", "startLevel", 1);
        }
        // Into level 1's arena (its kind-22 zone), where the boss's wake-up box comes into view.
        host.moveTo(4040, 167);
        Object boss = host.actorOfKind(100);
        // Its first attack: four items orbit it, each with a beam out to the walls.
        for (int i = 0; i < 60 && MidletHost.numOf(boss, "state") != 102; i++) host.ticks(1);
        assertNotNull(host.get("Actor", "beams"));
        // The orbit ends, it drops and sits (104), open to the player's strikes.
        for (int i = 0; i < 250 && MidletHost.numOf(boss, "state") != 104; i++) host.ticks(1);
        assertEquals(104, MidletHost.numOf(boss, "state"));
        synchronized (host.game()) {
            // One hit point left, so a single strike defeats it; 16 px to its left and facing
            // right puts the strike on it.
            MidletHost.put(boss, "hitPoints", 1);
            Object player = host.player();
            int x = MidletHost.numOf(boss, "posX") - 16;
            MidletHost.put(player, "posX", x);
            MidletHost.put(player, "fixedX", x << 8);
            MidletHost.put(player, "facingLeft", false);
        }
        fire();
        host.ticks(2);
        assertEquals(3, MidletHost.numOf(boss, "state"));
        for (int i = 0; i < 200 && host.num("Game", "level") == 1; i++) host.ticks(1);
        assertEquals(2, host.num("Game", "level"));
    }
}
