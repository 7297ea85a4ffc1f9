import javax.microedition.lcdui.Graphics;

/**
 * Plays the states of one Sprite: each draw shows the current frame of the current state and
 * steps to the next, looping; done is set once the state's sequence has played through.
 */
public final class AnimPlayer {
    public int state;
    public boolean done;
    private int pos;
    private Sprite sprite;

    public AnimPlayer(Sprite sprite) {
        this.sprite = sprite;
    }

    public void setState(int newState) {
        state = newState;
        pos = 0;
        done = false;
    }

    /** Draws at the frame's own point and advances. */
    public void draw(Graphics g, int x, int y) {
        sprite.drawFrame(g, sprite.states[state][pos], x, y, true, 0);
        advance();
    }

    /** Draws frame number frame of the current state, still, with the given transform. */
    public void draw(Graphics g, int x, int y, int frame, byte flags) {
        sprite.drawFrame(g, sprite.states[state][frame], x, y, true, flags);
    }

    /** Draws with the frame's top-left corner at x, y, and advances. */
    public void drawFrame(Graphics g, int x, int y) {
        sprite.drawFrame(g, sprite.states[state][pos], x, y, false, 0);
        advance();
    }

    public int frameWidth() {
        return sprite.frameWidth(sprite.states[state][pos]);
    }

    private void advance() {
        if (++pos >= sprite.states[state].length) {
            pos = 0;
            done = true;
        }
    }
}
