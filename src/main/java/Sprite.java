import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image and the states (frame sequences) that play them. The .sprite file
 * is plain text, whitespace-separated integers: the frame count, then x y w h ox oy for each
 * frame (its rectangle in the image and the point inside it that is drawn at the given
 * position), then the state count, then each state as its length and its frame numbers.
 */
public final class Sprite {
    private Image image;
    private int[] frames;
    public int[][] states;

    public Sprite(String file, Image img) {
        image = img;
        String text = "";
        try {
            text = new String(GameUtil.readAll(file), "UTF-8");
        } catch (IOException e) {
            Config.log.write(new StringBuffer("missing sprite ").append(file).toString());
        }
        int[] numbers = GameUtil.parseInts(text);
        int count = numbers.length;
        int at = 0;
        int frameCount = count > 0 ? numbers[at++] : 0;
        frames = new int[frameCount * 6];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = numbers[at++];
        }
        int stateCount = at < count ? numbers[at++] : 0;
        states = new int[stateCount][];
        for (int s = 0; s < stateCount; s++) {
            states[s] = new int[numbers[at++]];
            for (int i = 0; i < states[s].length; i++) {
                states[s][i] = numbers[at++];
            }
        }
    }

    public int frameWidth(int frame) {
        return frames[frame * 6 + 2];
    }

    /** Draws a frame with its top-left corner at x, y, or with its own point there. */
    public void drawFrame(Graphics g, int frame, int x, int y, boolean atPoint, int transform) {
        int f = frame * 6;
        if (atPoint) {
            x -= frames[f + 4];
            y -= frames[f + 5];
        }
        g.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
