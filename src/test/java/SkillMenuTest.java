/*
 * Checks that the skill menu lists every skill, scrolls, and takes keys away from the map, and
 * that a confirm picks a skill while the left soft key closes the menu with no pick. It also
 * drives GridMenu directly, through a listener that records events, to check wrapping and
 * scrolling around an empty last cell.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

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
        // Fewer rows than labels, so moving down has to scroll.
        assertTrue(menu.rows < menu.labels.length);

        int y = player.worldY;
        Play.press(-2, 5); // Down goes to the menu, not to the map
        assertEquals(y, player.worldY);
        assertTrue(menu.scrollRow > 0);
        Play.press(-5, 1);
        // Five Downs from item 0 land on item 5.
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

    @Test
    public void aGridWithEmptyCellsKeepsItsSelectionAndScrollOnItsItems() {
        final Vector events = new Vector();
        // GridMenu.listener is static and shared with the game, so the finally block puts the game
        // screen back for the other tests.
        GridMenu.listener = new MenuListener() {
            public void onMenuEvent(GridMenu menu, int event, int id) {
                events.addElement(new int[] {event, id});
            }
        };
        try {
            // 3 items in 2 columns: 2 rows of content, 3 rows shown, the last cell empty
            GridMenu grid = new GridMenu(null, new String[] {"a", "b", "c"}, 0, 0, 3, 2, 40);
            grid.align = 1;
            grid.paint(Image.createImage(176, 208).getGraphics());
            grid.handleKey(-1); // Up from the first row goes to the last row
            assertEquals(2, grid.selected);
            assertEquals(0, grid.scrollRow);
            // Starts again from the first item for the Left test.
            grid.reset();
            grid.handleKey(-3); // Left from the first item goes to the last
            assertEquals(2, grid.selected);
            assertEquals(0, grid.scrollRow);
            grid.handleKey(-4);
            assertEquals(3, grid.selected);
            grid.handleKey(-5); // confirm on the empty cell
            // Confirming on the empty cell sends no event.
            assertEquals(0, events.size());

            GridMenu icons = new GridMenu(new Image[] {Image.createImage(8, 8), null, null}, 0, 0, 3, 2);
            // A new grid has no selection, so a confirm sends nothing.
            icons.handleKey(-5); // nothing selected yet
            assertEquals(0, events.size());
            icons.handleKey(-1);
            assertEquals(0, icons.scrollRow);
            icons.handleKey(-5);
            // Up wraps to the last item, so the confirm reports id 2.
            assertEquals(2, ((int[]) events.elementAt(0))[1]);
        } finally {
            GridMenu.listener = GameMidlet.gameScreen;
        }
    }
}
