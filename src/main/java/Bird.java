import javax.microedition.lcdui.Graphics;

/**
 * A bird crossing the map from left to right at a random height, 4 px a frame; it takes itself
 * off the list once it has left the map.
 */
public final class Bird {
    private int x = -40;
    private int y;
    private GameCanvas2 game;
    private AnimPlayer anim;

    public Bird(Sprite sprite, GameCanvas2 game) {
        this.game = game;
        anim = new AnimPlayer(sprite);
        y = 20 + GameUtil.randomInt(game.tileMap.heightPx() - 40);
    }

    public void paint(Graphics g) {
        anim.draw(g, x - game.camX, y - game.camY);
        x += 4;
        if (x > game.tileMap.widthPx() + 40) {
            game.birds.remove(this);
        }
    }
}
