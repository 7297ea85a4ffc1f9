import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers that take the colour with each call, so no caller has to set and restore the
 * Graphics colour or font itself.
 */
public final class Painter {
    public static void drawString(Graphics g, String s, int x, int y, int color, int anchor) {
        g.setFont(Config.font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** The text with a one pixel outline of the colour outline around it. */
    public static void drawString(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        drawString(g, s, x - 1, y, outline, anchor);
        drawString(g, s, x + 1, y, outline, anchor);
        drawString(g, s, x, y - 1, outline, anchor);
        drawString(g, s, x, y + 1, outline, anchor);
        drawString(g, s, x, y, color, anchor);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** The outline of a box that covers exactly w by h pixels. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color) {
        drawRect(g, x, y, w - 1, h - 1, color);
    }

    /** A translucent rectangle; alpha runs from 0 (clear) to 255 (solid). */
    public static void fillAlpha(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        int[] pixels = new int[w * h];
        int argb = (alpha << 24) | (color & 0xffffff);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value with the digit images of a strip that holds 0..9 side by side, each digitW by
     * digitH, gap pixels apart. The anchor's RIGHT bit makes x the right edge. No caller sets
     * flag; it is accepted and ignored.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int digitW, int digitH, int gap,
            boolean flag, int anchor) {
        String text = String.valueOf(value);
        int width = text.length() * (digitW + gap) - gap;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                g.drawRegion(digits, (c - '0') * digitW, 0, digitW, digitH, 0, x + i * (digitW + gap), y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
