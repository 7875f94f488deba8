import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Enemies hurt the player, die under its attack and come back from their level records; their shots and bombs. */
public class EnemyTest {
    MidletHost host;

    @After
    public void stop() throws Exception {
        // host stays null if start() threw, and then there is nothing to pause.
        if (host != null) host.call(host.midlet, "pauseApp");
    }

    Object actor(int uid) throws Exception {
        return host.call("Game", "findActor", uid);
    }

    /**
     * Always faces right, so a strike from the enemy's left aims at it.
     */
    void movePlayer(int x) throws Exception {
        Object p = host.player();
        MidletHost.put(p, "posX", x);
        MidletHost.put(p, "fixedX", x << 8);
        MidletHost.put(p, "facingLeft", false);
    }

    /** Strikes the hoverer (uid 20, level 0) with FIRE from its left until it is in the respawn states 5-7. */
    Object killHoverer() throws Exception {
        Object enemy = actor(20);
        // At most 10 strikes. Each one presses FIRE for a single tick, then waits 12 ticks for the
        // hit and the knock-back to play out.
        for (int i = 0; i < 10 && !respawning(enemy); i++) {
            // 18 px to the enemy's left, taken again each round because knock-backs move it.
            movePlayer(MidletHost.numOf(enemy, "posX") - 18);
            host.press(MidletHost.FIRE);
            host.ticks(1);
            host.release(MidletHost.FIRE);
            host.ticks(12);
        }
        assertTrue(respawning(enemy));
        return enemy;
    }

    static boolean respawning(Object enemy) throws Exception {
        int state = MidletHost.numOf(enemy, "state");
        // Inclusive on both ends: 5, 6 and 7 all count as respawning.
        return state >= 5 && state <= 7;
    }

    @Test
    public void theHovererHurtsThePlayerAndDiesUnderItsAttack() throws Exception {
        host = MidletHost.start();
        int health = host.num("Game", "health");
        // From x 160, 12 ticks of walking right run the player into the hoverer.
        movePlayer(160);
        host.press(MidletHost.RIGHT);
        host.ticks(12);
        host.release(MidletHost.RIGHT);
        assertTrue(host.num("Game", "health") < health);
        killHoverer();
    }

    @Test
    public void aKilledEnemyComesBackAsItsRecordPlacesIt() throws Exception {
        host = MidletHost.start();
        // The knock-backs of the fight carry it off its place (198, 167 in level0.txt) before it dies.
        Object enemy = killHoverer();
        movePlayer(260);
        for (int i = 0; i < 80 && MidletHost.numOf(enemy, "state") != 101; i++) {
            // A dropped pickup may show a hint that holds play: key 7, which no key mask reads, closes it.
            if (host.num("Game", "screenState") == 14) host.press('7');
            host.ticks(1);
        }
        assertEquals(101, MidletHost.numOf(enemy, "state"));
        // Both bits of 0x480 must be cleared on its return.
        assertEquals(0, MidletHost.numOf(enemy, "flags") & 0x480);
        assertEquals(198, MidletHost.numOf(enemy, "posX"));
        assertEquals(167, MidletHost.numOf(enemy, "posY"));
        // Back to its full 30 hit points, not to what it had left when it died.
        assertEquals(30, MidletHost.numOf(enemy, "hitPoints"));
    }

    @Test
    public void afterAHitThePlayerIsSparedForAWhileThenHurtAgain() throws Exception {
        host = MidletHost.start();
        int x = MidletHost.numOf(actor(20), "posX");
        movePlayer(x);
        // Two ticks standing on it are enough for the first hit.
        host.ticks(2);
        int hurt = host.num("Game", "health");
        assertTrue(hurt < host.num("Game", "maxHealth"));
        // Under a second (the cooldown drainEnergy starts) touching it again does no harm.
        for (int i = 0; i < 4; i++) {
            movePlayer(x);
            host.ticks(1);
        }
        assertEquals(hurt, host.num("Game", "health"));
        // About 36 ticks after the first hit the cooldown has run out.
        host.ticks(30);
        movePlayer(x);
        host.ticks(2);
        assertTrue(host.num("Game", "health") < hurt);
    }
    /** Level 1, reached as the level-0 boss's defeat reaches it (screen state 12 with the player alive). */
    void toLevel1() throws Exception {
        host = MidletHost.start();
        host.endLevel();
        assertEquals(1, host.num("Game", "level"));
    }

    @Test
    public void theChaserStrikesThePlayerWithItsAttackBox() throws Exception {
        toLevel1();
        host.moveTo(440, 167);
        int health = host.num("Game", "health");
        // It stops short of a player who stands still, 10 to 23 px beyond its body, and its strike reaches them there.
        for (int i = 0; i < 60 && host.num("Game", "health") == health; i++) host.ticks(1);
        // 102 is the chaser's attack state.
        assertEquals(102, MidletHost.numOf(actor(100), "state"));
        assertTrue(host.num("Game", "health") < health);
    }

    @Test
    public void theWalkerFiresAHomingShotThatHurts() throws Exception {
        toLevel1();
        host.moveTo(560, 167);
        int health = host.num("Game", "health");
        Object shot = null;
        for (int i = 0; i < 90 && shot == null; i++) {
            host.ticks(1);
            shot = host.actorOfKind(18);
        }
        assertNotNull(shot);
        assertEquals(102, MidletHost.numOf(actor(101), "state"));
        // The shot gets 10 ticks to reach the player.
        for (int i = 0; i < 10 && host.num("Game", "health") == health; i++) host.ticks(1);
        assertTrue(host.num("Game", "health") < health);
    }

    @Test
    public void theCeilingDropperComesDownAndClimbsBackToItsCeiling() throws Exception {
        toLevel1();
        host.moveTo(940, 167);
        Object dropper = actor(105);
        boolean dropped = false;
        // Runs until it has both dropped and returned to state 110, or 60 ticks pass.
        for (int i = 0; i < 60 && !(dropped && MidletHost.numOf(dropper, "state") == 110); i++) {
            host.ticks(1);
            // A posY past 130 counts as having come down from the ceiling.
            dropped |= MidletHost.numOf(dropper, "posY") > 130;
        }
        assertTrue(dropped);
        assertEquals(110, MidletHost.numOf(dropper, "state"));
        // Back under the ceiling (row 7, y 84..96), not risen through it.
        assertTrue(Math.abs(MidletHost.numOf(dropper, "posY") - 100) < 12);
    }

    @Test
    public void aBombsBlastLeavesACopyOfItInItsFirstState() throws Exception {
        host = MidletHost.start();
        // Level 0's thrower (uid 24, col 126) throws its bomb at the player; it blows up on touch (state 105).
        host.moveTo(1440, 167);
        Object bomb = awaitBomb(105, 120);
        assertNotNull(bomb);
        // Waits until the bomb that blew up is no longer the first state-105 bomb.
        for (int i = 0; i < 40 && bomb(105) == bomb; i++) {
            // The blast's knock-back puts the player in the script starter at col 118; key 7 closes its message.
            if (host.num("Game", "screenState") == 5) host.press('7');
            host.ticks(1);
        }
        assertNotSame(bomb, bomb(105));
        Object left = bomb(0);
        assertNotNull(left);
        assertEquals(1700, MidletHost.numOf(left, "cooldown3"));
        // The copy sits at the blown bomb's x.
        assertEquals(MidletHost.numOf(bomb, "posX"), MidletHost.numOf(left, "posX"));
        assertNull(MidletHost.of(left, "target2"));
    }

    @Test
    public void theBombCarriersDropTheirBombs() throws Exception {
        toLevel1();
        // Spawner uid 121 (col 62) sends three kind-2 carriers of subType 12 in from the left; in state 126 each lets go.
        host.moveTo(744, 167);
        Object bomb = awaitBomb(102, 150);
        assertNotNull(bomb);
        // No carrier holds the bomb once it has been let go.
        assertNull(host.call("Game", "findHolder", bomb));
        int y = MidletHost.numOf(bomb, "posY");
        host.ticks(3);
        // y grows downward, so a larger posY means it is falling.
        assertTrue(MidletHost.numOf(bomb, "posY") > y);
    }

    /** The first kind-16 bomb seen in the given state within n ticks, or null. */
    Object awaitBomb(int state, int n) throws Exception {
        Object bomb = null;
        for (int i = 0; i < n && bomb == null; i++) {
            host.ticks(1);
            bomb = bomb(state);
        }
        return bomb;
    }

    /** The first kind-16 bomb in the given state, or null. */
    Object bomb(int state) throws Exception {
        Object[] actors = (Object[]) host.get("Game", "actors");
        // actorCount is read on each pass; slots at or past it are ignored and null slots are
        // skipped.
        for (int i = 0; i < host.num("Game", "actorCount"); i++) {
            Object a = actors[i];
            if (a != null && MidletHost.numOf(a, "kind") == 16 && MidletHost.numOf(a, "state") == state) return a;
        }
        return null;
    }
}
