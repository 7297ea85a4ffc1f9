import javax.microedition.lcdui.Graphics;

/**
 * A short-lived picture: kind is the index into explodeSprites (0 small, 1 big, 2 huge, 3
 * massive explosion, 4 sell, 5 enemy dies, 7 laser hit, 8 lives lost). Kind 6 has no sprite and
 * shows "+value" gold; kind 8 stands on the screen rather than the map and shows value lost.
 */
public final class Effect {
    private byte kind;
    private int x;
    private int y;
    private int value;
    private int timer;
    private GameCanvas2 game;
    private AnimPlayer anim;

    public Effect(GameCanvas2 game, byte kind, int x, int y) {
        this(game, kind, x, y, 0);
    }

    public Effect(GameCanvas2 game, byte kind, int x, int y, int value) {
        this.game = game;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.value = value;
        if (game.explodeSprites[kind] != null) {
            anim = new AnimPlayer(game.explodeSprites[kind]);
        }
    }

    /** Gone once it has shown for 12 ticks and its animation has played through. */
    public void update() {
        if (++timer >= 12 && (anim == null || anim.done)) {
            game.effects.remove(this);
        }
    }

    public void paint(Graphics g) {
        if (kind == 8) {
            anim.draw(g, x, y);
            Painter.drawString(g, new StringBuffer("-").append(value).toString(), x + 12, y - timer, 0xff0000, 0, 20);
        } else if (kind == 6) {
            Painter.drawImage(g, game.imgPlus, x - game.camX, y - game.camY - timer * 2, 20);
            Painter.drawNumber(g, game.imgYellowNum, value, x - game.camX + game.imgPlus.getWidth() + 1,
                    y - game.camY - timer * 2, 6, 8, 1, false, 20);
        } else {
            anim.draw(g, x - game.camX, y - game.camY);
        }
    }
}
