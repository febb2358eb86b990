/*
 * Loads both resource packs and the sprite and skill tables once, then keeps all game state in
 * statics shared by the frame loop, paint, the key handlers and cleanup. run, paint, keyPressed
 * and cleanup lock GameCanvas.class, so a frame never sees a half-applied key or a half-cleared
 * game. The loop keeps going only while the static thread field names its own thread: pause and
 * cleanup stop it by clearing that field, and showNotify starts a fresh one. A key press goes to
 * the open skill menu, or walks, attacks or casts the player, and performAttack settles each blow
 * or cast against the sprite list.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map screen: builds the sprites from /data.pak, runs the frame loop, turns keys into walking,
 * attacks, casts and the skill menu, and draws everything.
 */
public class GameCanvas extends Canvas implements Runnable, MenuListener {

    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int frameTime = 100;
    public static ResourcePak defaultPack;
    public static ResourcePak extraPack;
    public static byte[] spriteData;
    /**
     * Bytes per sprite record in sprite.d, after its 2-byte count; with four sprites the table is
     * 2 + 4 * 44 = 178 bytes.
     */
    public static int spriteRecordSize = 44;
    static byte[] skillData;
    /**
     * One entry per 6-byte skill record, holding its first byte; the array length is the skill
     * count the menu lists.
     */
    public static int[] levelTable;
    public static Vector sprites;
    public static Vector effects;
    public static Sprite player;
    public static int state;
    public static int uiState;
    public static int mirrorTransform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    public static int rotate90Transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
    public static int rotate180Transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
    public static int rotate270Transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
    /**
     * The loop runs only while this holds its own thread, so setting it to null stops the loop
     * within a frame.
     */
    static Thread thread;
    public Random random = new Random();
    public int viewX;
    public int viewY;
    /**
     * Direction of the held walk key, 0 when none; run takes one step per frame while it is
     * nonzero.
     */
    int walkDir;
    /**
     * Non-null while the skill menu is open; it then takes every key but -6 and is drawn above
     * everything else.
     */
    GridMenu skillMenu;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        ResourcePak.init();
        defaultPack = new ResourcePak("/default.pak", true);
        extraPack = new ResourcePak("/extra.pak", true);
        spriteData = defaultPack.getBytes("/sprite.d");
        skillData = defaultPack.getBytes("/skill.d");
        // 6 bytes a skill: level, type, damage, 0, 0, cost
        levelTable = new int[skillData.length / 6];
        for (int i = 0; i < levelTable.length; i++)
            levelTable[i] = skillData[i * 6];

        sprites = new Vector();
        effects = new Vector();
        // The sprite count is an unsigned big-endian 16-bit value, so the masks keep a byte of
        // 0x80 or more from turning negative.
        int count = (spriteData[0] & 0xff) << 8 | spriteData[1] & 0xff;
        for (int i = 0; i < count; i++) {
            Sprite s = new Sprite(i, 0);
            // Every sprite starts at the position stored in its record.
            s.worldX = s.initX;
            s.worldY = s.initY;
            // Sprite 0 is always the player; every other sprite gets skillId -1.
            if (i == 0) {
                s.mirror = 1;
                s.hitChance = 100;
            } else
                s.skillId = -1;
            sprites.addElement(s);
        }
        player = (Sprite) sprites.elementAt(0);
        // Menu events come back to onMenuEvent here; a test that swaps this static listener has to
        // put it back.
        GridMenu.listener = this;
        state = 11;
        uiState = 3;
    }

    /**
     * Greedy wrap by character: a line ends just before the first character that would push it
     * past width, so each line holds at least one character and empty text gives an empty array.
     * For example, if three characters fit, "abcdefg" gives "abc", "def", "g".
     */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static int textWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    /**
     * The four one-pixel offsets in the outline colour form a border, and the text drawn last in
     * colour sits on top of it.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int outline, int colour) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(colour);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the whole image through drawRegion so a mirror or rotation applies; the top-left
     * anchor refers to the transformed region.
     */
    public static void drawImageTransformed(Graphics g, Image img, int x, int y, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the border inside the filled
     * area.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x00305080);
        g.fillRect(x, y, w, h);
        g.setColor(0x00ffffff);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static boolean isConfirmKey(int key) {
        return key == -5 || key == KEY_NUM5;
    }

    /**
     * field is an offset inside the skill's 6-byte record; the byte is signed, so the result lies
     * between -128 and 127.
     */
    public static int getSkillData(int skill, int field) {
        return skillData[skill * 6 + field];
    }

    public static Image[] loadFrames(ResourcePak pack, String name, int w, int h) {
        return createFrames(pack.getImage(name), w, h, -1);
    }

    /**
     * Cuts w x h frames left to right, row after row; n -1 takes every whole frame.
     */
    public static Image[] createFrames(Image img, int w, int h, int n) {
        // Partial frames at the right or bottom edge are dropped by the integer division. For
        // example, a 64 x 32 image cut into 16 x 16 frames gives cols 4 and n 8, and frame 5 is
        // taken from (16, 16).
        int cols = img.getWidth() / w;
        if (n < 0)
            n = cols * (img.getHeight() / h);
        Image[] frames = new Image[n];
        for (int i = 0; i < n; i++)
            frames[i] = Image.createImage(img, i % cols * w, i / cols * h, w, h, 0);
        return frames;
    }

    /**
     * Holds the same lock as the loop and paint, so neither sees the game half cleared; a null
     * thread ends the loop, and paint returns once sprites is null.
     */
    public static synchronized void cleanup() {
        thread = null;
        sprites = null;
        effects = null;
        player = null;
        defaultPack = null;
        extraPack = null;
        ResourcePak.instance = null;
    }

    /**
     * Leaves the game state alone and only stops the loop; showNotify starts a new one.
     */
    public void pause() {
        thread = null;
    }

    /**
     * Starts a loop only when none is running, so showing the screen again after a pause restarts
     * it once.
     */
    protected void showNotify() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            synchronized (GameCanvas.class) {
                // If pause and showNotify both happen during a sleep, the old loop finds a new
                // thread here and exits, so two loops never tick the same sprites.
                if (thread != Thread.currentThread())
                    return;
                if (walkDir != 0)
                    walk(walkDir);
                for (int i = 0; i < sprites.size(); i++)
                    ((Sprite) sprites.elementAt(i)).tick();
                // Runs backwards so removing a finished effect does not skip the next one.
                for (int i = effects.size() - 1; i >= 0; i--) {
                    AttackEffect effect = (AttackEffect) effects.elementAt(i);
                    effect.update();
                    if (effect.finished)
                        effects.removeElementAt(i);
                }
            }
            // Repaint and sleep happen outside the lock so key handlers and paint can take it
            // between frames; a frame lasts frameTime ms plus the work.
            repaint();
            try {
                Thread.sleep(frameTime);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Draw order: background, sprites, effects, then every sprite's message and the menu above
     * them.
     */
    protected void paint(Graphics g) {
        synchronized (GameCanvas.class) {
            if (sprites == null)
                return;
            g.setColor(0x00306030);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setFont(font);
            for (int i = 0; i < sprites.size(); i++)
                ((Sprite) sprites.elementAt(i)).draw(g, viewX, viewY);
            for (int i = 0; i < effects.size(); i++)
                ((AttackEffect) effects.elementAt(i)).paint(g, viewX, viewY);
            for (int i = 0; i < sprites.size(); i++)
                ((Sprite) sprites.elementAt(i)).drawMessage(g);
            if (skillMenu != null)
                skillMenu.paint(g);
        }
    }

    // 1 up, 2 right, 3 down, 4 left, 5 up-left, 6 up-right, 7 down-left, 8 down-right
    static int walkDirection(int key) {
        // -1 to -4 are the codes the tests send as Up, Down, Left and Right; any other key gives
        // 0.
        switch (key) {
            case -1:
            case KEY_NUM2:
                return 1;
            case -4:
            case KEY_NUM6:
                return 2;
            case -2:
            case KEY_NUM8:
                return 3;
            case -3:
            case KEY_NUM4:
                return 4;
            case KEY_NUM1:
                return 5;
            case KEY_NUM3:
                return 6;
            case KEY_NUM7:
                return 7;
            case KEY_NUM9:
                return 8;
        }
        return 0;
    }

    protected void keyPressed(int key) {
        synchronized (GameCanvas.class) {
            // -6 toggles the menu; while it is open, every other key goes to the menu and nothing
            // reaches the map.
            if (key == -6) {
                if (skillMenu == null)
                    showSkillMenu();
                else
                    skillMenu = null;
            } else if (skillMenu != null)
                skillMenu.handleKey(key);
            else if (key == -7)
                GameMidlet.quit();
            else if (isConfirmKey(key))
                player.startAction((byte) 1, player.hitDelay);
            else if (key == KEY_NUM0)
                player.startAction((byte) 3, player.hitDelay);
            else {
                // one step at once, more while the key is held
                walkDir = walkDirection(key);
                // A key that is not a walk key leaves walkDir at 0, which also ends any held walk.
                if (walkDir != 0)
                    walk(walkDir);
            }
        }
        repaint();
    }

    protected void keyReleased(int key) {
        // Clears walkDir only when the released key matches the current direction, so letting go
        // of an earlier key does not stop a newer walk.
        if (walkDirection(key) == walkDir)
            walkDir = 0;
    }

    /**
     * Takes one label from the pack for each skill, named /sk0.t, /sk1.t and so on.
     */
    private void showSkillMenu() {
        String[] names = new String[levelTable.length];
        for (int i = 0; i < names.length; i++)
            names[i] = defaultPack.getString("/sk" + i + ".t");
        // 4 rows for 8 skills, so the list scrolls
        skillMenu = new GridMenu("技能", names, 0, 20, 4, 1, 100);
    }

    /**
     * Only a confirm on a real item picks the skill and closes the menu; edge events (-1, -2) and
     * a negative id leave it open.
     */
    public void onMenuEvent(GridMenu menu, int event, int id) {
        if (event == 0 && id >= 0) {
            player.skillId = id;
            skillMenu = null;
        }
    }

    /**
     * setDirection fills dirPair for diagonals, and a diagonal takes one full step on each of its
     * two axes, so it covers moveSpeed both across and down.
     */
    private void walk(int d) {
        player.setDirection(d);
        if (d <= 4)
            moveTowards(d);
        else {
            moveTowards(player.dirPair[0]);
            moveTowards(player.dirPair[1]);
        }
    }

    // The limits keep the player's whole body on the screen after the step.
    private void moveTowards(int d) {
        // The bounds are shifted by the player's start position and narrowed by one step; WalkTest
        // shows a player pushed to an edge ends less than one step from it.
        int step = player.moveSpeed;
        player.moveTowards(d, step - player.initX, step - player.initY,
                screenWidth - player.width - step - player.initX,
                screenHeight - player.height - step - player.initY);
    }

    /**
     * Hits every other sprite whose shadow box holds the point one body ahead of the attacker's
     * centre, in the direction of its hit nudge.
     */
    public void performAttack(Sprite attacker) {
        // The blow lands one body ahead of the centre, in the direction of the nudge signs. For
        // example, an attacker at (80, 71), 16 wide and 24 tall, nudged only upward aims at x = 80
        // + 8 + 0 = 88 and y = 71 + 12 - 24 = 59.
        int x = attacker.worldX + attacker.width / 2 + sign(attacker.nudgeX) * attacker.width;
        int y = attacker.worldY + attacker.height / 2 + sign(attacker.nudgeY) * attacker.height;
        // Runs backwards because removeSprite can drop the current sprite from the list.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s == attacker || !isValid(s) || !s.containsPoint(x, y))
                continue;
            // Each hit takes attackPower / 10, rounded down; a cast (actionType 3) adds the
            // skill's damage field, so skill 0 in CastTest takes 10 + 10 = 20.
            s.hpCurrent -= attacker.attackPower / 10;
            if (attacker.actionType == 3)
                s.hpCurrent -= attackDamage(attacker.skillId);
            // Resets the bar timer, which AttackTest shows to bring up the health bar.
            s.clearBarTimer();
            effects.addElement(new AttackEffect((byte) 0, s, this, s.worldX + s.width / 2, s.worldY + s.height / 2));
            // Anything at zero or below leaves the game at once, so later sweeps skip it.
            if (s.hpCurrent <= 0)
                removeSprite(s, s.mapId);
        }
    }

    private static int sign(int v) {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    public int attackDamage(int kind) {
        return getSkillData(kind, 2);
    }

    public boolean isValid(Sprite s) {
        return s.alive;
    }

    /**
     * Clearing alive makes isValid false for any effect or caller that still holds this sprite.
     */
    public void removeSprite(Sprite s, int mapId) {
        sprites.removeElement(s);
        s.alive = false;
    }
}
