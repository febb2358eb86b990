/*
 * Checks that blows take 10 health from the enemy ahead, show its bar and a spark effect, remove
 * it at zero and let the sparks run out, and that an enemy behind the player is not hit.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class AttackTest {

    @Test
    public void blowsShowTheBarAndSparksAndRemoveTheEnemyAtZero() throws Exception {
        Play.restart();
        Sprite player = GameCanvas.player;
        Sprite enemy = Play.sprite(1);
        // from (80, 170) up to y 71, just below the enemy at (80, 40), facing it
        Play.press(-1, 33);
        Play.act(-5); // Select
        // At 10 per blow, the three blows below take it to 10 and the fourth takes it to 0, which
        // removes it.
        assertEquals(40, enemy.hpCurrent);
        assertTrue(enemy.barTimer < 1000);
        AttackEffect sparks = (AttackEffect) GameCanvas.effects.lastElement();
        assertSame(enemy, sparks.unit);
        assertEquals(-1, sparks.kind);

        Play.act(53); // '5'
        Play.act(53);
        Play.act(53);
        assertEquals(10, enemy.hpCurrent);
        assertTrue(GameMidlet.gameScreen.isValid(enemy));
        Play.act(53);
        assertFalse(GameMidlet.gameScreen.isValid(enemy));
        assertFalse(GameCanvas.sprites.contains(enemy));
        // Fifteen frames give the run loop time to finish the sparks and drop them.
        Play.frames(15);
        assertEquals(0, GameCanvas.effects.size());
    }

    @Test
    public void anEnemyBehindThePlayerIsNotHit() throws Exception {
        Play.restart();
        Sprite enemy = Play.sprite(3);
        // from (80, 170) right to x 113, beside the enemy at (136, 100), facing away from it
        Play.press(-1, 23);
        Play.press(-4, 11);
        // One Left press turns the player away from the enemy on its right, so the blow point lies
        // a body to the left and misses.
        Play.press(-3, 1);
        Play.act(-5);
        assertEquals(enemy.hpMax, enemy.hpCurrent);
        // One Right press faces the enemy again, and the blow takes 10.
        Play.press(-4, 1);
        Play.act(-5);
        assertEquals(enemy.hpMax - 10, enemy.hpCurrent);
    }
}
