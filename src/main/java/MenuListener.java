/**
 * Receives GridMenu events: event 0 confirms item id; -1 and -2 leave a wrapping grid's left and
 * right edge.
 */
public interface MenuListener {

    void onMenuEvent(GridMenu menu, int event, int id);
}
