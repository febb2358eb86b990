/*
 * Checks that each walk key moves the player one moveSpeed step and faces it that way, that a held
 * key keeps walking each frame until released, and that the player can't leave the screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class WalkTest {

    @Test
    public void keysWalkAndHeldKeysKeepWalking() throws Exception {
        Play.restart();
        Sprite player = GameCanvas.player;
        int x = player.worldX, y = player.worldY;
        Play.press(-1, 1); // Up
        // A press and release gives exactly one step: keyPressed steps at once and keyReleased
        // clears walkDir before the next frame.
        assertEquals(y - player.moveSpeed, player.worldY);
        Play.press(54, 1); // '6', right
        assertEquals(x + player.moveSpeed, player.worldX);
        Play.press(56, 1); // '8', down
        Play.press(-3, 1); // Left
        // Opposite steps cancel, so the player is back where it started.
        assertEquals(x, player.worldX);
        assertEquals(y, player.worldY);

        // While the key is held, the loop steps every frame, so five frames cover more than one
        // step.
        GameMidlet.gameScreen.keyPressed(-3);
        Play.frames(5);
        GameMidlet.gameScreen.keyReleased(-3);
        int held = player.worldX;
        assertTrue(held < x - player.moveSpeed);
        // After the release walkDir is 0, so the position stays put.
        Play.frames(3);
        assertEquals(held, player.worldX);
    }

    @Test
    public void diagonalsMoveAndFaceTheirOwnWay() {
        Play.restart();
        Sprite player = GameCanvas.player;
        // '1' up-left, '3' up-right, '7' down-left, '9' down-right
        int[] keys = {49, 51, 55, 57};
        int[] dx = {-1, 1, -1, 1};
        int[] dy = {-1, -1, 1, 1};
        // Diagonals are directions 5 to 8 and move one step on each axis.
        for (int i = 0; i < 4; i++) {
            int x = player.worldX, y = player.worldY;
            Play.press(keys[i], 1);
            assertEquals(5 + i, player.facingDir);
            assertEquals(dx[i] * player.moveSpeed, player.worldX - x);
            assertEquals(dy[i] * player.moveSpeed, player.worldY - y);
            // the hit nudge points the way the player walked
            assertEquals(dx[i], player.nudgeX / 2);
            assertEquals(dy[i], player.nudgeY / 2);
        }
    }

    @Test
    public void thePlayerStaysOnTheScreen() {
        Play.restart();
        Sprite player = GameCanvas.player;
        // A hundred steps are more than enough to reach each edge; the player ends less than one
        // step from it.
        Play.press(52, 100); // '4', left
        Play.press(-1, 100); // Up
        assertTrue(player.worldX >= 0 && player.worldX < player.moveSpeed);
        assertTrue(player.worldY >= 0 && player.worldY < player.moveSpeed);
        // Down-right pushes it into the far corner, with its whole body still on the screen.
        Play.press(57, 100); // '9', down-right
        assertTrue(player.worldX + player.width <= GameCanvas.screenWidth);
        assertTrue(player.worldX + player.width > GameCanvas.screenWidth - player.moveSpeed);
        assertTrue(player.worldY + player.height <= GameCanvas.screenHeight);
        assertTrue(player.worldY + player.height > GameCanvas.screenHeight - player.moveSpeed);
    }
}
