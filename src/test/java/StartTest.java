/*
 * Checks that startup builds the player and three enemies from sprite.d at their stored positions
 * with their own frame counts, points the menu listener at the game screen and runs the loop, and
 * that the resource packs read entries and report missing ones as null.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StartTest {

    @Test
    public void startBuildsThePlayerAndEnemiesAndRunsTheLoop() throws Exception {
        // The 16-bit count at the head of sprite.d gives four sprites.
        assertEquals(4, GameCanvas.sprites.size());
        Sprite player = GameCanvas.player;
        assertSame(player, Play.sprite(0));
        assertEquals(1, player.mirror);
        assertTrue(player.hitChance > 0);
        assertEquals(80, player.worldX);
        assertEquals(170, player.worldY);
        assertEquals(10, player.frames.length);
        // enemies drawn each way: animType 8, animType 4, and 4 facings of animMode 0
        int[] frames = {10, 4, 8};
        for (int i = 1; i < 4; i++) {
            Sprite enemy = Play.sprite(i);
            assertEquals(-1, enemy.skillId);
            assertEquals(enemy.initX, enemy.worldX);
            assertEquals(enemy.initY, enemy.worldY);
            assertEquals(frames[i - 1], enemy.frames.length);
        }
        assertSame(GameMidlet.gameScreen, GridMenu.listener);
        assertEquals(11, GameCanvas.state);

        // Both values advance over five frames only if the loop is ticking the sprites.
        long drawn = player.tickTime;
        int ticked = player.actionElapsed;
        Play.frames(5);
        assertTrue(player.tickTime > drawn);
        assertTrue(player.actionElapsed > ticked);
    }

    @Test
    public void packReadsNestedEntries() {
        ResourcePak pack = GameCanvas.defaultPack;
        byte[] table = pack.getBytes("/sprite.d");
        // A 2-byte count and four records of 44 bytes make 178 bytes.
        assertEquals(2 + 4 * GameCanvas.spriteRecordSize, table.length);
        // sprite.d is entry 0: stored shorter than its table only through back-references
        assertTrue(pack.offsets[1] - pack.offsets[0] < table.length);
        // Bytes 6 and 7 of record 0, read big-endian, give 80, the player's starting worldX
        // checked above.
        assertEquals(80, (table[2 + 6] & 0xff) << 8 | table[2 + 7] & 0xff);

        assertEquals("重拳", pack.getString("/sk0.t"));
        Image shadow = GameCanvas.extraPack.getImage("/rf.i");
        assertEquals(16, shadow.getWidth());
        assertEquals(24, shadow.getHeight());
        // A name missing from the pack gives null.
        assertNull(pack.getImage("/none.i"));
    }
}
