import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's map, read from its .sce file: a base (logic) map used by the paths and the build
 * checks, and a few graphic layers of 32x32 tiles taken from a tile-set strip.
 * The file is plain ASCII text, blank lines are skipped:
 *   cols rows layers
 *   n flags(1) .. flags(n)        flag bits of each graphic tile
 *   rows lines of cols digits     base map
 *   per layer, rows lines of cols digits: graphic tile ids (0 = empty)
 */
public final class TileMap {
    public int cols;      // tiles across
    public int rows;      // tiles down
    public int layers;    // number of graphic layers

    private static final int TILE = 32;

    private byte[] base;      // base values, cols * rows
    private byte[][] tiles;   // graphic ids per layer, cols * rows
    private int[] flags;      // flags[id] of graphic tile id (index 0 holds the count)
    private byte imageIndex;  // which image of setImages() the layers use
    private Image[] images;
    private int viewW = 320;
    private int viewH = 240;
    private int scrollX;
    private int scrollY;

    public TileMap(String sceFile, byte imageIndex) {
        this.imageIndex = imageIndex;
        Vector lines = readLines(sceFile);
        int[] head = parseInts((String) lines.elementAt(0));
        cols = head[0];
        rows = head[1];
        layers = head[2];
        flags = parseInts((String) lines.elementAt(1)); // flags[0] is the count n
        base = readGrid(lines, 2);
        tiles = new byte[layers][];
        for (int l = 0; l < layers; l++) {
            tiles[l] = readGrid(lines, 2 + (l + 1) * rows);
        }
    }

    // Whole file as trimmed non-blank lines.
    private Vector readLines(String file) {
        Vector v = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) out.write(b);
            in.close();
            byte[] data = out.toByteArray();
            int start = 0;
            for (int i = 0; i <= data.length; i++) {
                if (i == data.length || data[i] == '\n') {
                    String s = new String(data, start, i - start).trim();
                    if (s.length() > 0) v.addElement(s);
                    start = i + 1;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("map load failed: " + file);
        }
        return v;
    }

    // Numbers separated by single or repeated spaces.
    private static int[] parseInts(String s) {
        Vector v = new Vector();
        for (int i = 0, j; i < s.length(); i = j + 1) {
            j = s.indexOf(' ', i);
            if (j < 0) j = s.length();
            if (j > i) v.addElement(new Integer(Integer.parseInt(s.substring(i, j))));
        }
        int[] r = new int[v.size()];
        for (int k = 0; k < r.length; k++) r[k] = ((Integer) v.elementAt(k)).intValue();
        return r;
    }

    // rows lines of cols digits, starting at line `from`.
    private byte[] readGrid(Vector lines, int from) {
        byte[] g = new byte[cols * rows];
        for (int y = 0; y < rows; y++) {
            String s = (String) lines.elementAt(from + y);
            for (int x = 0; x < cols; x++) {
                g[y * cols + x] = (byte) (s.charAt(x) - '0');
            }
        }
        return g;
    }

    public int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) return 0;
        return base[y * cols + x];
    }

    public void setTile(int x, int y, int v) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) return;
        base[y * cols + x] = (byte) v;
    }

    public int layerTile(int layer, int x, int y) {
        if (layer < 0 || layer >= layers || x < 0 || y < 0 || x >= cols || y >= rows) return 0;
        return tiles[layer][y * cols + x];
    }

    public boolean hasFlag(int tile, byte flag) {
        if (tile < 1 || tile >= flags.length) return false;
        return (flags[tile] & flag) != 0;
    }

    public void setImages(Image[] images) {
        this.images = images;
    }

    public void setViewport(int w, int h) {
        viewW = w;
        viewH = h;
    }

    public void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    // Draws the visible tiles of every layer, back to front.
    public void draw(Graphics g) {
        if (images == null || imageIndex >= images.length || images[imageIndex] == null) return;
        Image img = images[imageIndex];
        int x0 = Math.max(0, scrollX / TILE);
        int y0 = Math.max(0, scrollY / TILE);
        int x1 = Math.min(cols - 1, (scrollX + viewW - 1) / TILE);
        int y1 = Math.min(rows - 1, (scrollY + viewH - 1) / TILE);
        for (int l = 0; l < layers; l++) {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    int t = tiles[l][y * cols + x];
                    if (t > 0) {
                        g.drawRegion(img, (t - 1) * TILE, 0, TILE, TILE, 0,
                                x * TILE - scrollX, y * TILE - scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public int widthPx() {
        return cols * TILE;
    }

    public int heightPx() {
        return rows * TILE;
    }
}
