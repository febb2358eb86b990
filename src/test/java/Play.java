/**
 * Keys into the running game's screen, and waits counted in the game's frames.
 */
public class Play {

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            GameMidlet.gameScreen.keyPressed(key);
            GameMidlet.gameScreen.keyReleased(key);
        }
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * GameCanvas.frameTime);
    }

    // presses an action key once the player's last action has ended
    static void act(int key) throws InterruptedException {
        for (int i = 0; i < 100 && GameCanvas.player.actionType != 0; i++)
            Thread.sleep(20);
        press(key, 1);
    }

    // puts the player back where the game starts it, facing up
    static void restart() {
        Sprite player = GameCanvas.player;
        player.offsetX = player.offsetY = 0;
        player.worldX = player.initX;
        player.worldY = player.initY;
        player.setDirection(1);
    }

    static Sprite sprite(int index) {
        return (Sprite) GameCanvas.sprites.elementAt(index);
    }
}
