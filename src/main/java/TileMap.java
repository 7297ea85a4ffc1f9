import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's map, read from its .sce file: a base (logic) map used by the paths and the build
 * checks, and graphic layers of 32x32 tiles taken from a tile-set strip (tile id t at x =
 * (t - 1) * 32; 0 is empty). The file is plain text; blank lines are skipped:
 * "cols rows layers", then "n flags(1) .. flags(n)" (the flag bits of each graphic tile), then
 * rows lines of cols digits for the base map, then the same for each layer.
 */
public final class TileMap {
    public int cols;
    public int rows;
    public int layers;
    private byte[] base;
    private byte[][] tiles;
    /** flags[id] of graphic tile id; flags[0] holds the count. */
    private int[] flags;
    private byte imageIndex;
    private Image[] images;
    private int viewW = 320;
    private int viewH = 240;
    private int scrollX;
    private int scrollY;

    public TileMap(String sceFile, byte imageIndex) {
        this.imageIndex = imageIndex;
        Vector lines = new Vector();
        try {
            String text = new String(GameUtil.readAll(sceFile), "UTF-8");
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("map load failed: ").append(sceFile).toString());
        }
        int[] head = GameUtil.parseInts((String) lines.elementAt(0));
        cols = head[0];
        rows = head[1];
        layers = head[2];
        flags = GameUtil.parseInts((String) lines.elementAt(1));
        base = readGrid(lines, 2);
        tiles = new byte[layers][];
        for (int l = 0; l < layers; l++) {
            tiles[l] = readGrid(lines, 2 + (l + 1) * rows);
        }
    }

    /** rows lines of cols digits, from line from. */
    private byte[] readGrid(Vector lines, int from) {
        byte[] grid = new byte[cols * rows];
        for (int y = 0; y < rows; y++) {
            String line = (String) lines.elementAt(from + y);
            for (int x = 0; x < cols; x++) {
                grid[y * cols + x] = (byte) (line.charAt(x) - '0');
            }
        }
        return grid;
    }

    /** The base value; 0 outside the map. */
    public int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return 0;
        }
        return base[y * cols + x];
    }

    public void setTile(int x, int y, int v) {
        if (x >= 0 && y >= 0 && x < cols && y < rows) {
            base[y * cols + x] = (byte) v;
        }
    }

    /** The graphic tile of a layer; 0 outside the map. */
    public int layerTile(int layer, int x, int y) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return 0;
        }
        return tiles[layer][y * cols + x];
    }

    public boolean hasFlag(int tile, byte flag) {
        return tile < flags.length && (flags[tile] & flag) != 0;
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

    /** The visible tiles of every layer, back to front. */
    public void draw(Graphics g) {
        Image img = images[imageIndex];
        int right = Math.min(cols - 1, (scrollX + viewW - 1) / 32);
        int bottom = Math.min(rows - 1, (scrollY + viewH - 1) / 32);
        for (int l = 0; l < layers; l++) {
            for (int y = scrollY / 32; y <= bottom; y++) {
                for (int x = scrollX / 32; x <= right; x++) {
                    int t = tiles[l][y * cols + x];
                    if (t > 0) {
                        g.drawRegion(img, (t - 1) * 32, 0, 32, 32, 0, x * 32 - scrollX, y * 32 - scrollY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public int widthPx() {
        return cols * 32;
    }

    public int heightPx() {
        return rows * 32;
    }
}
