/*
 * A selectable grid of text labels or icon images, laid out as rows by cols cells of cellW by
 * cellH pixels, with an optional wrapped heading above them. paint draws only the window of rows
 * that starts at scrollRow. handleKey moves the selection and scrolls that window, and it reports
 * confirm and edge events to the static listener. The static activeGrid marks the one grid that
 * draws its selection frame. The text constructor resets and activates the grid itself. The icon
 * constructor leaves selected at -1 and the grid hidden, so the caller must call reset and
 * activate. Cell positions come from the grid unless setCellBounds supplies per-row rectangles for
 * icons.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridMenu {

    public String labels[];// 菜单名称
    public Image icons[];
    public int originX;//菜单位置坐标
    public int originY;
    public int rows;//行数
    public int cols;//列数
    /**
     * One listener is shared by every GridMenu, so notifyListener passes the menu itself so the
     * handler can tell which menu sent the event.
     */
    public static MenuListener listener;//事件处理
    int scrollOffset; //滚动补偿
    int selected = -1; //当前选择的项目
    int scrollRow; //在滚动的内容中的开始行
    int totalRows; //总共可能需要的行数
    public int cellW; //单元格宽度
    public int cellH;
    public int count; //可能的选项总数或图标
    int padding; //填充补偿
    public boolean enabled; //是否各项处于可选择状态
    public boolean visible; //是否绘制背景面板
    public String hint[]; //菜单标题提示
    public byte align; //对齐
    public boolean clipped; //动态滚动
    int textColor; //文本颜色
    int frameTick;
    boolean shown; //是否显示
    boolean notifyAtEdge; //到达边缘时通知监听器而不循环
    boolean highlight;//选中框是否闪烁
    boolean centerOnShow; //显示时是否水平居中
    int[] xs, ys, ws, hs;
    int animTick;
    /**
     * Set only by activate. Both isActive and paint compare against it, so activating one grid
     * removes the selection frame from whichever grid held it before.
     */
    static GridMenu activeGrid;

    /**
     * The heading is wrapped to width() minus 16, and its line count then adds 14 pixels per line
     * to height().
     */
    public GridMenu(String menuTitle, String items[], int menuX, int menuY, int rowCount, int colCount, int cellWidth) {
        selected = -1;
        enabled = true;
        visible = true;
        hint = null;
        textColor = 0;
        padding = 2;
        centerOnShow = true;
        labels = items;
        initLayout(labels == null ? 0 : labels.length, menuX, menuY, rowCount, colCount);
        // Must come after initLayout, which resets cellW to 35. The title wrap below already uses
        // this width.
        cellW = cellWidth;
        if (menuTitle != null)
            hint = GameCanvas.wrapText(menuTitle, width() - 16);
        reset();
        activate();
    }

    /**
     * icons must not be null, because its length is read at once.
     */
    public GridMenu(Image images[], int menuX, int menuY, int rowCount, int colCount) {
        selected = -1;
        enabled = true;
        visible = true;
        hint = null;
        textColor = 0;
        padding = 2;
        centerOnShow = true;
        icons = images;
        initLayout(icons.length, menuX, menuY, rowCount, colCount);
    }

    /**
     * Example: 3 columns of 35 give width() 113, so on a 176-pixel screen originX becomes 31.
     */
    public void centerX() {
        originX = (GameCanvas.screenWidth - width()) / 2;
    }

    public void centerY() {
        originY = (GameCanvas.screenHeight - height()) / 2;
    }

    /**
     * paint indexes these arrays by row, not by item, so they describe one rectangle per row. Once
     * xs is set, icons are drawn there instead of in grid cells.
     */
    public void setCellBounds(int[] xs, int[] ys, int[] ws, int[] hs) {
        this.xs = xs;
        this.ys = ys;
        this.ws = ws;
        this.hs = hs;
    }

    /**
     * The cells plus an 8-pixel border.
     */
    public int width() {
        return cellW * cols + 8;
    }

    /**
     * 14 pixels per heading line plus 16 of border. With no heading, 2 rows of 16 give 48.
     */
    public int height() {
        int headingHeight = 0;
        if (hint != null)
            headingHeight = 14 * hint.length;
        return cellH * rows + headingHeight + 16;
    }

    private void initLayout(int itemCount, int menuX, int menuY, int rowCount, int colCount) {
        originX = menuX;
        originY = menuY;
        rows = rowCount;
        cols = colCount;
        cellW = 35;
        cellH = 16;
        count = itemCount;
        // Ceiling division: 7 items in 3 columns gives 7/3 = 2, and 6 < 7 raises it to 3. A null
        // label array gives a count of 0 and no rows.
        totalRows = count / cols;
        if (totalRows * cols < count)
            totalRows++;
    }

    public void reset() {
        selected = scrollRow = 0;
    }

    protected final void notifyListener(int event, int id) {
        if (listener != null)
            listener.onMenuEvent(this, event, id);
    }

    /**
     * Makes this the grid with the selection frame, then shows it, which also recentres it when
     * centerOnShow is set.
     */
    public void activate() {
        activeGrid = this;
        setShown(true);
    }

    public void setShown(boolean shown) {
        if (centerOnShow)
            centerX();
        this.shown = shown;
    }

    public boolean isActive() {
        return activeGrid == this;
    }

    public void paint(Graphics g) {
        if (!shown)
            return;

        // Advances 70 per paint and wraps past 10000. Taken mod 255, it becomes the red and green
        // level of the flashing yellow frame.
        animTick = animTick + 70;
        if (animTick > 10000) {
            animTick = 0;
        }
        int hintHeight = 0;
        // The cells are pushed down by 14 pixels per heading line plus 2, while the heading lines
        // themselves are drawn 13 pixels apart.
        if (hint == null) hintHeight = 0;
        else hintHeight = hint.length * 14 + 2;
        // The panel height uses 6 instead of 8 when the grid has no rows, no columns or no labels.
        if (visible)
            GameCanvas.drawPanel(g, originX - 2, originY - 2, cellW * cols + 12, cellH * rows + (rows == 0 || cols == 0 || labels == null ? 6 : 8) + hintHeight + 6);

        if (hint != null) {
            g.setColor(0x00ffffff);
            for (int i = 0; i < hint.length; i++)
                g.drawString(hint[i], originX + 8, originY + i * 13 + 5, Graphics.TOP | Graphics.LEFT);

        }
        // The clip is restored to the full screen at the end of paint.
        if (clipped)
            g.setClip(originX + 3, originY + 3, width() - 6, height() - 6);
        int colOffset = 8;
        int offset = 0;//补偿菜单边界
        int x, y, index = 0, row;
        // Draws the rows scrollRow to scrollRow + rows - 1. Each index is row * cols + col, and
        // the checks against the array lengths skip the cells of a partial last row.
        for (row = scrollRow; row < scrollRow + rows; row++) {
            for (int col = 0; col < cols; col++) {
                x = originX + cellW * col + offset;
                y = originY + cellH * (row - scrollRow) + offset;
                index = row * cols + col;
                if (icons != null && index < icons.length) {
                    if (xs == null) {
                        g.setColor(0);
                        // scrollOffset lifts every cell by up to cellH - 1 pixels while scrollTick
                        // scrolls smoothly.
                        g.fillRect(x + offset + 5, y + hintHeight - this.scrollOffset + 5, cellW - padding, cellH - padding);
                        // Centres the icon in the cell: with cellW 35 and a 20-pixel image, (35 -
                        // 20 - 1) / 2 = 7.
                        if (icons[index] != null)
                            GameCanvas.drawImage(g, icons[index], x + offset + 5 + (cellW - icons[index].getWidth() - 1) / 2, y + hintHeight - this.scrollOffset + 5 + (cellH - icons[index].getHeight() - 1) / 2);
                        if (selected == index && activeGrid == this) {
                            if (highlight)
                                g.setColor(animTick % 255, animTick % 255, 0);
                            else
                                g.setColor(0x00ffff00);
                            g.drawRoundRect(x + offset + 4, y + hintHeight - this.scrollOffset + 4, cellW, cellH, 3, 3);
                        }
                    } else {
                        if (icons[index] != null)
                            GameCanvas.drawImage(g, icons[index], (xs[row] + (ws[row] - icons[index].getWidth() - 1) / 2 + 1), (ys[row] + (hs[row] - icons[index].getHeight()) / 2 + 1));

                        if (selected == index && activeGrid == this) {
                            // In highlight mode a flashing frame is drawn one pixel outside the
                            // rectangle. The frame below then reuses whichever colour was set
                            // last.
                            if (highlight) {
                                g.setColor(animTick % 255, animTick % 255, 0);
                                g.drawRoundRect(xs[row] - 1, ys[row] - 1, ws[row] + 2, hs[row] + 2, 3, 3);
                            } else
                                g.setColor(0x00ffff00);
                            g.drawRoundRect(xs[row], ys[row], ws[row], hs[row], 3, 3);
                        }
                    }
                }

                if (labels != null) {
                    // Each label is drawn twice: first one pixel right and down as a shadow (black
                    // when clipped, dark gold otherwise), then its face colour on top.
                    int alignShift = 0;
                    if (clipped)
                        g.setColor(0);
                    else
                        g.setColor(0x00998000);

                    // Centres the text across the whole menu width, not the cell, less 5: a
                    // 105-pixel menu and 45-pixel text give (105 - 45) / 2 - 5 = 25.
                    if (align == 1 && index < labels.length)
                        alignShift = (cellW * cols - GameCanvas.textWidth(labels[index], GameCanvas.font)) / 2 - 5;

                    if (index < labels.length)
                        g.drawString(labels[index], x + offset + colOffset + 1 + alignShift + 1, y + hintHeight - this.scrollOffset + 6, Graphics.TOP | Graphics.LEFT);

                    // The selected item is drawn white. A disabled menu draws every label white.
                    if (selected == index)
                        g.setColor(0x00ffffff);
                    else
                        g.setColor(textColor);

                    if (!enabled)
                        g.setColor(0x00ffffff);

                    if (align == 1 && index < labels.length)
                        alignShift = (cellW * cols - GameCanvas.textWidth(labels[index], GameCanvas.font)) / 2 - 5;

                    if (index < labels.length)
                        g.drawString(labels[index], x + offset + colOffset + 1 + alignShift, y + hintHeight - this.scrollOffset + 5, Graphics.TOP | Graphics.LEFT);

                }
                // The tip is drawn 16 pixels above the selected cell, so tips needs an entry at
                // every index that can be selected.
                if (selected == index && tips != null) {
                    GameCanvas.drawOutlinedString(g, tips[index], x, y + hintHeight - 16, 0, 0x00ffffff);
                }
            }
        }
        // Resets the clip, whether or not clipped set it.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Right and down moves can reach totalRows * cols - 1, which is past count - 1 when the last
     * row is partial. Such slots, an empty menu and the icon constructor's -1 all give -1 here.
     */
    public int getSelectedIndex() {
        if (count > 0 && selected < count)
            return selected;
        else
            return -1;
    }

    /**
     * Confirm on an item sends event 0 before any movement. With notifyAtEdge set, leaving the left
     * or right edge sends -1 or -2 and keeps the selection instead of cycling.
     */
    public void handleKey(int key) {
        // A disabled menu ignores every key, confirm included.
        if (!enabled)
            return;
        // Confirm is reported before the switch, so a key that is both confirm and a direction
        // both fires event 0 and moves.
        if (GameCanvas.isConfirmKey(key) && getSelectedIndex() >= 0)
            notifyListener(0, getSelectedIndex());
        switch (key) {
            case -3:
            case Canvas.KEY_NUM4:
                // Single-column menus ignore left and right. Up and down below likewise need at
                // least two rows.
                if (cols <= 1)
                    break;
                // At item 0 this is the only effect, because the branches below need selected >= 1
                // or no notifyAtEdge.
                if (selected == 0 && notifyAtEdge)
                    notifyListener(-1, 0);
                if (selected >= 1) {
                    selected--;
                    // A step left from the first column lands in the last column of the row above.
                    // Example with 3 columns: 3 becomes 2, and 2 % 3 == 2, so it is undone.
                    if (notifyAtEdge && selected % cols == cols - 1) {
                        selected++;
                        notifyListener(-1, 0);
                    }
                } else if (!notifyAtEdge) {
                    // Without notifyAtEdge, moving left from the first item jumps to the last item
                    // and scrolls to the last page.
                    selected = count - 1;
                    // Example: 5 rows of items with 3 visible rows gives scrollRow 2, the last
                    // page.
                    scrollRow = Math.max(0, totalRows - rows);
                }
                break;

            case -4:
            case Canvas.KEY_NUM6:
                if (cols <= 1)
                    break;
                // Example: 7 items in 3 columns let selected rise to 8, and only at 8 does it wrap
                // to 0.
                if (selected < totalRows * cols - 1) {
                    selected++;
                    // A remainder of 0 means the step wrapped into the next row, so it is undone
                    // and event -2 is sent.
                    if (notifyAtEdge && selected % cols == 0) {
                        selected--;
                        notifyListener(-2, 0);
                    }
                } else if (!notifyAtEdge) {
                    selected = 0;
                    scrollRow = 0;
                }
                break;

            case -1:
            case Canvas.KEY_NUM2:
                if (totalRows <= 1)
                    break;
                // Scrolls back one row while the selection sits in the top half of the window.
                // Example: with 4 visible rows, selection in row 3 and scrollRow 2, 1 <= 2, so
                // scrollRow becomes 1.
                if (scrollRow > 0 && selected / cols - scrollRow <= rows / 2)
                    scrollRow--;
                if (selected >= cols)
                    selected -= cols;
                else if (!notifyAtEdge) {
                    // Wrapping up from the top row jumps to the last item. The window goes to the
                    // last page, or to 0 when all rows fit.
                    selected = count - 1;
                    if (rows > totalRows)
                        scrollRow = 0;
                    else
                        scrollRow = totalRows - rows;
                }
                break;

            case -2:
            case Canvas.KEY_NUM8:
                if (totalRows <= 1)
                    break;
                // Scrolls forward only while rows remain below the window and the selection is in
                // the bottom half of it.
                if (totalRows - scrollRow > rows && selected / cols - scrollRow >= rows / 2)
                    scrollRow++;
                // A move down is allowed anywhere above the last row. From the last row the
                // selection wraps to item 0 unless notifyAtEdge is set.
                if (selected < (totalRows - 1) * cols)
                    selected += cols;
                else if (!notifyAtEdge) {
                    selected = 0;
                    scrollRow = 0;
                }
                break;

            default:
                break;
        }
    }

    public String tips[];

    /**
     * Auto-scrolls a clipped grid one pixel per call. After cellH calls (16 by default) the offset
     * resets and scrollRow advances one row. It stops once the last page is in view.
     */
    public void scrollTick() {
        if (clipped) {
            if (scrollRow < totalRows - rows) {
                scrollOffset++;
                if (scrollOffset >= cellH) {
                    scrollOffset = 0;
                    scrollRow++;
                    frameTick = 0;
                }
            }
        }
    }

}
