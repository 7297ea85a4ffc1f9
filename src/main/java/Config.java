import javax.microedition.lcdui.Font;

/**
 * Shared settings: the log, the one font every screen writes with and its line spacing, and the
 * debug switch for the battlefield grid.
 */
public final class Config {
    public static final Log log = new Log();
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();
    /** Distance between two text lines. */
    public static final int lineHeight = 16;
    /** Draws the 32 px grid, the buildable tiles and the base values over the battlefield. */
    public static boolean debugGrid = false;

    /** Writes to the console, which is where a phone's log ends up in the emulator. */
    public static final class Log {
        public void write(String text) {
            System.out.println(text);
        }
    }
}
