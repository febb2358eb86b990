/**
 * Receives GridMenu events: event 0 confirms item id; -1 and -2 leave the left and right edge of
 * a grid with notifyAtEdge set.
 */
public interface MenuListener {

    void onMenuEvent(GridMenu menu, int event, int id);
}
