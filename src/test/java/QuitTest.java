/*
 * Checks that the right soft key ends the MIDlet, clears the game statics and stops the frame
 * loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class QuitTest {

    @Test
    public void theRightSoftKeyEndsTheMidletAndCleansUp() throws Exception {
        Thread loop = GameCanvas.thread;
        Play.press(-7, 1);
        assertNull(GameMidlet.instance);
        assertNull(GameCanvas.sprites);
        assertNull(GameCanvas.effects);
        assertNull(GameCanvas.defaultPack);
        assertNull(GameCanvas.extraPack);
        // The loop exits at its next thread check, because cleanup cleared the thread field.
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
