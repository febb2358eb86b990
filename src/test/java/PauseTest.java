/*
 * Checks that pausing the MIDlet stops the frame loop and that starting it again runs the loop
 * once more.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class PauseTest {

    @Test
    public void pauseStopsTheLoopAndShowingTheScreenAgainRestartsIt() throws Exception {
        Sprite player = GameCanvas.player;
        GameMidlet.instance.pauseApp(); // as the host pauses it
        // Three frames let the loop reach its thread check and stop before the count is read.
        Play.frames(3);
        int ticked = player.actionElapsed;
        Play.frames(5);
        assertEquals(ticked, player.actionElapsed);

        GameMidlet.instance.startApp(); // shows the screen again
        Play.frames(5);
        assertTrue(player.actionElapsed > ticked);
    }
}
