/*
 * A map actor whose stats, size, walk speed, shadow box and image names are read from a record in
 * the shared GameCanvas.spriteData bytes. Its frames come from the extra pack when that pack holds
 * its image name, and from the default pack otherwise. Each frame, tick advances the action and
 * health-bar timers, and draw expires messages, then paints the shadow, a short-lived health bar
 * and the frame picked by animMode, animType and facingDir. At the start of an action it also
 * shifts the sprite by a small nudge set by setFacing. Movement runs through moveTowards, which
 * checks the offset limits, and then stepMove, which moves the world position and steps the walk
 * frame. startAction begins an attack or a skill, and a skill is paid for in qi.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    int ownerId;
    int kind;
    int hitDelay = 300;
    int hpCurrent;
    int hpMax;
    /**
     * Spent by skills in startAction. It is never refilled here.
     */
    int qi = 100;
    int attackPower = 100;
    int defense = 100;
    int dodge = 100;
    int initX;
    int initY;
    int energy = 70;
    int level;
    int maxLevel;
    int hitChance;
    int delayTicks;
    int frameBase;
    int frameTimer2;
    int mapId;
    String label;
    int skillId;
    boolean alive;
    boolean hittable;
    /**
     * When 1, the nudges are halved to 2, the nudge lasts for 5 draws instead of 2, and animType 8
     * shows its attack frames.
     */
    int mirror;
    private boolean hasMessage;
    int messageTime;
    int messageElapsed;
    String[] messageLines;
    /**
     * Set to 1 by startAction and back to 0 by tick once the action's duration has passed.
     */
    public int actionState = 0;
    public byte actionType = 0;
    int actionElapsed;
    int actionDuration;
    int width;
    int height;
    int animType;
    int frameCount;
    int moveSpeed;
    public boolean flipped;
    int animMode;
    byte dirPair[] = new byte[2];
    int stepsTaken;
    String spriteName;
    String frameName;
    /**
     * Movement counted against the limits in moveTowards. resetState zeroes it together with the
     * world position.
     */
    int offsetX;
    int offsetY;
    int worldX;
    int worldY;
    int frameIndex;
    byte facingDir;
    Image frames[];
    Image shadow;
    int flashFlag = 0;
    int shadowX;
    int shadowY;
    int shadowW;
    int shadowH;
    /**
     * Counts draw calls. startAction resets it to 0, so the values 1 to 5 mark the first draws of
     * an action.
     */
    long tickTime;
    /**
     * The position at the previous draw. A change since then makes the walk frame alternate.
     */
    int worldXold;
    int worldYold;
    int currentFrame;
    /**
     * The health bar shows while this is between 0 and 999. It starts at 2000, so the bar is
     * hidden until clearBarTimer runs.
     */
    int barTimer = 2000;
    /**
     * The offset applied in the first draws of an action, chosen by setFacing.
     */
    byte nudgeX;
    byte nudgeY;
    /**
     * Read cursor into GameCanvas.spriteData, moved forward by every read helper.
     */
    int dataOffset;

    /**
     * Copies only the mirror flag, position, shadow box, speed and facing. Stats, frames and every
     * other field keep their initial values.
     */
    public Sprite(Sprite other) {
        mirror = other.mirror;
        worldX = other.worldX;
        worldY = other.worldY;
        shadowX = other.shadowX;
        shadowY = other.shadowY;
        shadowW = other.shadowW;
        shadowH = other.shadowH;
        moveSpeed = other.moveSpeed;
        facingDir = other.facingDir;
    }

    public Sprite(int recordIndex, int mapId) {
        this.mapId = mapId;
        // Records start after a 2-byte header, so record 0 begins at offset 2.
        dataOffset = 2 + recordIndex * GameCanvas.spriteRecordSize;
        // the first byte of the record is skipped
        readByte();
        // The record holds, in order: one skipped byte, seven single bytes and shorts, four shadow
        // bytes and three 8-byte names, 44 bytes in all.
        this.animMode = readByte();
        this.hpCurrent = readShort();
        this.hpMax = readShort();
        this.initX = readShort();
        this.initY = readShort();

        this.width = readByte();
        this.height = readByte();
        this.animType = readByte();

        this.frameCount = readByte();
        this.moveSpeed = readByte();
        // Only the value 1 sets flipped; any other byte leaves it false.
        if (readByte() == 1)
            this.flipped = true;
        this.shadowX = readByte();
        this.shadowY = readByte();
        this.shadowW = readByte();
        this.shadowH = readByte();

        // Example: a record shadow at y 10 with height 8 is stored as 6 and 10. draw then adds 6
        // and removes 3, so the ellipse is painted at y + 12 and is 7 high.
        this.shadowY -= 4;
        this.shadowH += 2;
        this.spriteName = readPath();
        this.frameName = readPath();
        this.label = readPath();

        // The extra pack is used only when it has an entry for this sprite's image name.
        // Otherwise, or when there is no extra pack, the default pack is used.
        ResourcePak pack;
        if (GameCanvas.extraPack != null) {
            int resIndex = GameCanvas.extraPack.findEntry(this.spriteName);
            if (resIndex < 0)
                pack = GameCanvas.defaultPack;
            else
                pack = GameCanvas.extraPack;
        } else
            pack = GameCanvas.defaultPack;
        this.frames = GameCanvas.loadFrames(pack, this.spriteName, width, height);
        // The same pack supplies the image that animType 8 shows in place of frames during
        // attacks.
        this.shadow = pack.getImage("/rf.i");
        // The world position becomes 0,0 here. initX and initY are only stored, not applied.
        resetState();
    }

    /**
     * Returns the byte signed, so stored values above 127 come back negative.
     */
    private byte readByte() {
        byte value = GameCanvas.spriteData[dataOffset];
        dataOffset++;
        return value;
    }

    /**
     * Big-endian and unsigned: the bytes 0x01 and 0x2C give 300. The range is 0 to 65535.
     */
    private int readShort() {
        byte high = GameCanvas.spriteData[dataOffset];
        dataOffset++;
        byte low = GameCanvas.spriteData[dataOffset];
        dataOffset++;
        return (high & 0xff) << 8 | low & 0xff;
    }

    // reads a fixed 8-byte name; returns it as a resource path or null when blank
    private String readPath() {
        // Decoded with the platform's default charset. Padding spaces are trimmed, so "abc"
        // followed by five spaces becomes "/abc".
        String raw = new String(GameCanvas.spriteData, dataOffset, 8);
        dataOffset += 8;
        String name = raw.trim();
        if (name.length() > 0)
            return "/" + name;
        return null;
    }

    /**
     * Also makes the sprite alive and hittable again and faces it in direction 1.
     */
    public void resetState() {
        offsetY = 0;
        offsetX = 0;
        worldY = 0;
        worldX = 0;
        facingDir = 1;
        hittable = true;
        alive = true;
    }

    /**
     * Starts the one-second-range window in which draw shows the health bar.
     */
    public void clearBarTimer() {
        barTimer = 0;
    }

    public void showMessage(String msg, int displayTime) {
        // The text wraps to two-thirds of the screen width: 160 pixels on a 240-pixel screen.
        messageLines = GameCanvas.wrapText(msg, GameCanvas.screenWidth - GameCanvas.screenWidth / 3);
        messageTime = displayTime;
        hasMessage = true;
    }

    public void hideMessage() {
        hasMessage = false;
        // Every message that expires in draw also sets the shared uiState to 3.
        GameCanvas.uiState = 3;
    }

    public void startAction(byte actionType, int duration) {
        // Ignored while an action is set, and until the previous action's full duration has
        // passed.
        if (this.actionType != 0)
            return;

        if (actionElapsed < actionDuration)
            return;
        this.actionType = actionType;
        actionDuration = duration;
        actionElapsed = 0;
        actionState = 1;
        // Restarting tickTime at 0 gives the nudge and the attack frames in draw their first
        // draws.
        tickTime = 0;
        switch (this.actionType) {
            case 1:
                // A plain attack is resolved at once, not when the action ends.
                GameMidlet.gameScreen.performAttack(this);
                break;

            case 3:
                // Qi must cover the cost; only a paid skill lands, as an effect (type 2) or as
                // a blow (type 1).
                int cost = GameCanvas.getSkillData(skillId, 5);
                if (qi >= cost) {
                    if (GameCanvas.getSkillData(skillId, 1) == 2) {
                        AttackEffect effect = new AttackEffect((byte) 0, this, GameMidlet.gameScreen, worldX,
                                worldY);
                        GameCanvas.effects.addElement(effect);
                    }
                    // Example: qi 100 and a cost of 30 leave 70. The action still runs its
                    // duration when qi is short.
                    qi -= cost;
                    if (GameCanvas.getSkillData(skillId, 1) == 1)
                        GameMidlet.gameScreen.performAttack(this);
                } else {
                    showMessage("真气不足", 500);
                }
                break;
        }
    }

    /**
     * Must run once per frame. actionElapsed keeps growing while idle, so the next action can
     * start at once.
     */
    public void tick() {
        actionElapsed += GameCanvas.frameTime;
        barTimer += GameCanvas.frameTime;
        // An action ends on the first tick at which its elapsed time reaches the duration.
        if (actionType != 0 && actionElapsed >= actionDuration) {
            actionType = 0;
            actionState = 0;
        }
    }

    /**
     * The lines are stacked above the sprite's top, 14 pixels apart. Each line is centred on the
     * screen, then moved by half of the sprite centre's distance from the screen centre. Example:
     * a 176-pixel screen and a sprite centre at 120 give a shift of (120 - 88) / 2 = 16.
     */
    public void drawMessage(Graphics g) {
        if (hasMessage) {
            int lineHeight = 15;
            int baseY = worldY + GameMidlet.gameScreen.viewY - messageLines.length * lineHeight;
            g.setColor(0x00000000);
            for (int i = 0; i < messageLines.length; i++)
                GameCanvas.drawOutlinedString(g, messageLines[i], (GameCanvas.screenWidth -
                                GameCanvas.textWidth(messageLines[i], GameCanvas.font)) / 2
                                + (GameMidlet.gameScreen.viewX + worldX + width / 2 - GameCanvas.screenWidth / 2) / 2,
                        baseY + i * 14, 0x0, 0x00FFFF00);

        }
    }

    public void draw(Graphics g, int screenOffsetX, int screenOffsetY) {
        int waistY = 6;
        // Messages time out only while the sprite is being drawn, with frameTime added once per
        // draw.
        if (hasMessage) {
            messageElapsed += GameCanvas.frameTime;
            if (messageElapsed > messageTime) {
                hideMessage();
                messageLines = null;
                messageElapsed = 0;
            }
        }
        // Incremented before the checks below, so the first draw after startAction sees 1.
        tickTime++;

        int drawX = worldX + screenOffsetX;
        int drawY = worldY + screenOffsetY;
        byte hitOffsetX, hitOffsetY;
        // Without mirror, the nudge lasts for draws 1 and 2 of an action. With mirror, the next
        // check extends it to draw 5.
        if (actionState == 1 && tickTime <= 2 && mirror != 1) {
            hitOffsetX = nudgeX;
            hitOffsetY = nudgeY;
        } else
            hitOffsetX = hitOffsetY = 0;

        if (actionState == 1 && tickTime <= 5 && mirror == 1) {
            hitOffsetX = nudgeX;
            hitOffsetY = nudgeY;
        }

        /**
         * 画影子
         */
        g.setColor(0x00000000);
        // The ellipse height is shadowH - 3, painted 6 pixels lower than the stored shadowY.
        g.fillArc(worldX + screenOffsetX + shadowX, worldY + screenOffsetY + shadowY + waistY, shadowW, shadowH - 3, 0, 360);

        /**
         * 画血条
         */
        if (barTimer >= 0 && barTimer < 1000) {
            g.setColor(0x00ff0000);
            // A 20-pixel bar centred over the sprite's width. Example: 50 of 200 hit points fill 5
            // pixels.
            g.fillRect(drawX - (20 - width) / 2, drawY - 3, hpCurrent * 20
                    / hpMax, 3);
            g.setColor(0);
            g.drawRect(drawX - (20 - width) / 2 - 1, drawY - 4, 20 + 1, 4);
        }
        int frameOffset = 0;
        // Only a sprite that moved since the last draw alternates between the two walk poses, one
        // per draw.
        if (worldXold != worldX || worldYold != worldY)
            frameOffset = (int) (tickTime % 2);

        switch (animMode) {
            default:
                break;

            case 0:
                // Frames are grouped by facing, with frameCount frames each. Example: facing 3, 4
                // frames per facing and frameIndex 2 give frame 10, clamped to the last frame if
                // the strip is shorter.
                currentFrame = (facingDir - 1) * frameCount + frameIndex;
                if (currentFrame >= frames.length)
                    currentFrame = frames.length - 1;
                GameCanvas.drawImage(g, frames[currentFrame], drawX + hitOffsetX, drawY + hitOffsetY);
                break;

            case 1:
            {
                int frame = 0;
                int flip = 0;
                int xfix = 0;
                switch (animType) {
                    default:
                        break;

                    // Eight facings share two strips of 5 frames, a base pose and a step pose 5
                    // frames further on. Left-hand facings reuse right-hand frames flipped.
                    case 8:
                        switch (facingDir) {
                            case 1: // 上
                                frame = frameOffset * 5;
                                if (mirror == 1 && tickTime <= 2 && actionState == 1)
                                    frame = 5;
                                break;

                            case 2: // 右
                                frame = 1 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 3;
                                    flashFlag = 1;
                                    xfix = -13;
                                }
                                break;

                            case 3: // 下
                                frame = 2 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 2 && actionState == 1) {
                                    frame = 4;
                                    flip = GameCanvas.mirrorTransform;
                                }
                                break;

                            case 4: // 左
                                frame = 1 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 3;
                                    flashFlag = 1;
                                }
                                flip = GameCanvas.mirrorTransform;
                                break;

                            case 5:
                                frame = 4 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 1;
                                    flashFlag = 1;
                                    xfix = -13;
                                }

                                break;

                            case 6:
                                frame = 4 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 9;
                                    flashFlag = 1;
                                }
                                flip = GameCanvas.mirrorTransform;
                                break;

                            case 7:
                                frame = 3 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 5;
                                    flashFlag = 1;
                                    xfix = -13;
                                }
                                break;

                            case 8:
                                frame = 3 + frameOffset * 5;
                                if (mirror == 1 && tickTime <= 4 && actionState == 1) {
                                    frame = 0;
                                    flashFlag = 1;
                                }
                                flip = GameCanvas.mirrorTransform;
                                break;
                        }

                        // For a flash, draw 1 paints the substitute image at xfix, draw 2 paints
                        // the normal frame, and draws 3 and 4 shift the substitute to 2 * xfix + 7
                        // (-19 for xfix -13).
                        if (flashFlag == 1 && tickTime <= 1)
                            GameCanvas.drawImageTransformed(g, shadow, drawX + hitOffsetX + xfix, drawY
                                    + hitOffsetY, flip);
                        else if (flashFlag == 1 && tickTime > 2)
                            GameCanvas.drawImageTransformed(g, shadow, drawX + hitOffsetX + xfix + xfix + 7, drawY
                                    + hitOffsetY, flip);
                        else
                            GameCanvas.drawImageTransformed(g, frames[frame], drawX + hitOffsetX, drawY
                                    + hitOffsetY, flip);
                        // Cleared after every draw, so the switch above must set it again on each
                        // draw of the attack.
                        flashFlag = 0;
                        break;

                    // Four facings over 4 frames: 0 is up, 1 and 2 are the side walk and 3 is
                    // down. Up and down walk by alternating a flip, and left is right flipped.
                    case 4:
                        switch (facingDir) {
                            case 1: // 上
                                frame = 0;
                                if (frameOffset == 0)
                                    flip = 0;
                                else
                                    flip = GameCanvas.mirrorTransform;
                                break;

                            case 2: // 右
                                frame = 1 + frameOffset;
                                break;

                            case 3: // 下
                                frame = 3;
                                if (frameOffset == 0)
                                    flip = 0;
                                else
                                    flip = GameCanvas.mirrorTransform;
                                break;

                            case 4: // 左
                                frame = 1 + frameOffset;
                                flip = GameCanvas.mirrorTransform;
                                break;
                        }
                        GameCanvas.drawImageTransformed(g, frames[frame], drawX + hitOffsetX, drawY
                                + hitOffsetY, flip);
                        break;
                }
                break;
            }

        }
        // Saved after drawing so that the next draw can tell whether the sprite moved.
        worldXold = worldX;
        worldYold = worldY;
    }

    /**
     * Directions 1 and 3 change offsetY and worldY; directions 2 and 4 change offsetX and worldX.
     * A limit is checked before the step, so an offset can pass it by up to one step. Vertical
     * speed halves once stepsTaken exceeds 4 (speed 3 becomes 1); horizontal speed stays full.
     */
    public void moveTowards(int direction, int minMoveX, int minMoveY, int maxMoveX, int maxMoveY) {
        int verticalSpeed = moveSpeed;
        if (stepsTaken > 4)
            verticalSpeed /= 2;
        switch (direction) {
            case 1: // 上
                if (offsetY > minMoveY) {
                    offsetY -= verticalSpeed;
                    stepMove(direction);
                }
                break;

            case 2: // 右
                if (offsetX < maxMoveX) {
                    offsetX += moveSpeed;
                    stepMove(direction);
                }
                break;

            case 3: // 下
                if (offsetY < maxMoveY) {
                    offsetY += verticalSpeed;
                    stepMove(direction);
                }
                break;

            case 4: // 左
                if (offsetX > minMoveX) {
                    offsetX -= moveSpeed;
                    stepMove(direction);
                }
                break;
        }
    }

    /**
     * The walk frame advances on draws where tickTime is even and wraps at frameCount: with 3
     * frames it runs 0, 1, 2, 0.
     */
    public void stepMove(int direction) {
        if (tickTime % 2 == 0)
            frameIndex++;

        if (frameIndex >= frameCount)
            frameIndex = 0;

        // The same halving rule as in moveTowards, so the offset and the world position move by
        // equal amounts.
        int verticalSpeed = moveSpeed;
        if (stepsTaken > 4)
            verticalSpeed /= 2;

        switch (direction) {
            case 1: // 上
                worldY -= verticalSpeed;
                break;

            case 2: // 右
                worldX += moveSpeed;
                break;

            case 3: // 下
                worldY += verticalSpeed;
                break;

            case 4: // 左
                worldX -= moveSpeed;
                break;
        }
    }

    /**
     * An inclusive test against the shadow box. A sprite that is not hittable never matches.
     */
    public boolean containsPoint(int x, int y) {
        if (hittable && x >= worldX + shadowX
                && y >= worldY + shadowY && x <= worldX + shadowX + shadowW
                && y <= worldY + shadowY + shadowH)
            return true;
        else
            return false;
    }

    /**
     * Inclusive on both edges, so the body spans width + 1 pixels across.
     */
    public boolean containsBody(int x, int y) {
        if (hittable && x >= worldX && y >= worldY
                && x <= worldX + width
                && y <= worldY + height)
            return true;
        else
            return false;
    }

    /**
     * Straight facings push the sprite 4 pixels toward the opposite side, or 2 with mirror.
     * Diagonals always use 2 on both axes. An unknown direction keeps the facing and clears the
     * nudge.
     */
    public void setFacing(int direction) {
        nudgeY = 0;
        nudgeX = 0;
        switch (direction) {
            case 1:
                facingDir = 1;
                if (mirror == 1)
                    nudgeY = 2;
                else
                    nudgeY = 4;
                break;

            case 2:
                facingDir = 2;
                if (mirror == 1)
                    nudgeX = -2;
                else
                    nudgeX = -4;
                break;

            case 3:
                facingDir = 3;
                if (mirror == 1)
                    nudgeY = -2;
                else
                    nudgeY = -4;
                break;

            case 4:
                facingDir = 4;
                if (mirror == 1)
                    nudgeX = 2;
                else
                    nudgeX = 4;
                break;

            case 5:
                facingDir = 5;
                nudgeX = -2;
                nudgeY = -2;
                break;

            case 6:
                facingDir = 6;
                nudgeX = 2;
                nudgeY = -2;
                break;

            case 7:
                facingDir = 7;
                nudgeX = -2;
                nudgeY = 2;
                break;

            case 8:
                facingDir = 8;
                nudgeX = 2;
                nudgeY = 2;
                break;
        }
    }

    /**
     * Moving in a direction turns the sprite to face that way: a straight move faces the opposite
     * value (moving 1 faces 3, whose nudge goes up), a diagonal faces its own value. Diagonals
     * also store their two straight parts in dirPair; straight moves leave dirPair unchanged.
     */
    public void setDirection(int direction) {
        switch (direction) {
            case 1: // 上
                setFacing(3);
                break;

            case 2: // 右
                setFacing(4);
                break;

            case 3: // 下
                setFacing(1);
                break;

            case 4: // 左
                setFacing(2);
                break;

            case 5:
                setFacing(5);
                dirPair[0] = 1;
                dirPair[1] = 4;
                break;

            case 6:
                setFacing(6);
                dirPair[0] = 1;
                dirPair[1] = 2;
                break;

            case 7:
                setFacing(7);
                dirPair[0] = 3;
                dirPair[1] = 4;
                break;

            case 8:
                setFacing(8);
                dirPair[0] = 3;
                dirPair[1] = 2;
                break;
        }
    }
}
