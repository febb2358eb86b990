import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class SkillMenuTest {

    @Test
    public void theMenuListsTheSkillsScrollsAndConfirmPicksOne() {
        Sprite player = GameCanvas.player;
        Play.press(-6, 1);
        GridMenu menu = GameMidlet.gameScreen.skillMenu;
        assertEquals(8, menu.labels.length);
        assertEquals("重拳", menu.labels[0]);
        assertEquals("八方阵", menu.labels[7]);
        assertTrue(menu.rows < menu.labels.length);

        int y = player.worldY;
        Play.press(-2, 5); // Down goes to the menu, not to the map
        assertEquals(y, player.worldY);
        assertTrue(menu.scrollRow > 0);
        Play.press(-5, 1);
        assertEquals(5, player.skillId);
        assertNull(GameMidlet.gameScreen.skillMenu);
    }

    @Test
    public void theLeftSoftKeyClosesTheMenuUnchosen() {
        int skill = GameCanvas.player.skillId;
        Play.press(-6, 1);
        Play.press(-2, 1);
        Play.press(-6, 1);
        assertNull(GameMidlet.gameScreen.skillMenu);
        assertEquals(skill, GameCanvas.player.skillId);
    }
}
