/*
 * Checks that casting with '0' pays the skill's cost from qi, sends out an effect of the skill's
 * kind that hits the enemy ahead and ends, and that a skill whose cost can't be paid does nothing
 * but show a message.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class CastTest {

    // below the enemy at (80, 40), facing it
    private Sprite faceTheFirstEnemy(int skill, int qi) {
        Play.restart();
        Play.press(-1, 33);
        GameCanvas.player.skillId = skill;
        GameCanvas.player.qi = qi;
        Sprite enemy = Play.sprite(1);
        // High enough that several hits leave the enemy alive and in the list.
        enemy.hpCurrent = 1000;
        return enemy;
    }

    @Test
    public void eachEffectSkillPaysFliesAndHitsTheEnemyAhead() throws Exception {
        // Skills 3 to 7 each launch an effect; this waits up to 100 x 20 ms for it to end before
        // checking the hit.
        for (int kind = 3; kind <= 7; kind++) {
            Sprite enemy = faceTheFirstEnemy(kind, 100);
            Play.act(48); // '0'
            assertEquals(100 - GameCanvas.getSkillData(kind, 5), GameCanvas.player.qi);
            AttackEffect effect = (AttackEffect) GameCanvas.effects.lastElement();
            assertEquals(kind, effect.kind);
            for (int i = 0; i < 100 && GameCanvas.effects.size() > 0; i++)
                Thread.sleep(20);
            assertEquals("effect " + kind + " ends", 0, GameCanvas.effects.size());
            assertTrue("effect " + kind + " hits", enemy.hpCurrent < 1000);
        }
    }

    @Test
    public void aBlowSkillLandsOnlyWhenItsCostIsPaid() throws Exception {
        // skill 0: a blow of damage 10 for 10 qi
        Sprite enemy = faceTheFirstEnemy(0, 10);
        // Cost 10 from 10 qi leaves 0, and the hit takes 10 + 10 from the attack and the skill.
        Play.act(48);
        assertEquals(0, GameCanvas.player.qi);
        assertEquals(1000 - 10 - 10, enemy.hpCurrent);
        assertNull(GameCanvas.player.messageLines);

        // With 0 qi the cast does no damage and shows the shortage message instead.
        Play.act(48);
        assertEquals(0, GameCanvas.player.qi);
        assertEquals(980, enemy.hpCurrent);
        assertEquals("真气不足", GameCanvas.player.messageLines[0]);
    }
}
