import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Job 5: an enemy hurts the player, dies under its attack and comes back from its level record. */
public class EnemyTest {
    MidletHost host;

    @After
    public void stop() throws Exception {
        if (host != null) host.call(host.midlet, "pauseApp");
    }

    Object actor(int uid) throws Exception {
        return host.call("Game", "findActor", uid);
    }

    void movePlayer(int x) throws Exception {
        Object p = host.player();
        MidletHost.put(p, "posX", x);
        MidletHost.put(p, "posX2", x << 8);
        MidletHost.put(p, "facingLeft", false);
    }

    /** Strikes the hoverer (uid 20, level 0) with FIRE from its left until it is in the respawn states 5-7. */
    Object killHoverer() throws Exception {
        Object enemy = actor(20);
        for (int i = 0; i < 10 && !respawning(enemy); i++) {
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
        return state >= 5 && state <= 7;
    }

    @Test
    public void theHovererHurtsThePlayerAndDiesUnderItsAttack() throws Exception {
        host = MidletHost.start();
        int health = host.num("Game", "health");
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
        assertEquals(0, MidletHost.numOf(enemy, "flags") & 0x480);
        assertEquals(198, MidletHost.numOf(enemy, "posX"));
        assertEquals(167, MidletHost.numOf(enemy, "posY"));
        assertEquals(30, MidletHost.numOf(enemy, "elapsed"));
    }

    @Test
    public void afterAHitThePlayerIsSparedForAWhileThenHurtAgain() throws Exception {
        host = MidletHost.start();
        int x = MidletHost.numOf(actor(20), "posX");
        movePlayer(x);
        host.ticks(2);
        int hurt = host.num("Game", "health");
        assertTrue(hurt < host.num("Game", "maxHealth"));
        // Under a second (the cooldown drainEnergy starts) touching it again does no harm.
        for (int i = 0; i < 4; i++) {
            movePlayer(x);
            host.ticks(1);
        }
        assertEquals(hurt, host.num("Game", "health"));
        host.ticks(30);
        movePlayer(x);
        host.ticks(2);
        assertTrue(host.num("Game", "health") < hurt);
    }
}
