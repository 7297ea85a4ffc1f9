import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Resource loading, random numbers and text helpers.
 */
public final class GameUtil {
    private static final Random random = new Random();

    /** Loads "/" + name + ".png"; a missing image is logged and gives null. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException e) {
            Config.log.write(new StringBuffer("missing image ").append(name).toString());
            return null;
        }
    }

    /** 0 .. n-1. */
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    /** The whole UTF-8 text of "/" + file, or "" when it can't be read. */
    public static String loadText(String file) {
        try {
            return new String(readAll(new StringBuffer("/").append(file).toString()), "UTF-8");
        } catch (IOException e) {
            Config.log.write(new StringBuffer("missing text ").append(file).toString());
            return "";
        }
    }

    /** The bytes of a resource. */
    public static byte[] readAll(String path) throws IOException {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        byte[] data = new byte[1024];
        int length = 0;
        int n;
        while ((n = in.read(data, length, data.length - length)) > 0) {
            length += n;
            if (length == data.length) {
                byte[] bigger = new byte[length * 2];
                System.arraycopy(data, 0, bigger, 0, length);
                data = bigger;
            }
        }
        in.close();
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    /** The whole numbers in text, apart by spaces or line breaks; a '-' before one makes it negative. */
    public static int[] parseInts(String text) {
        int[] numbers = new int[text.length() / 2 + 1];
        int count = 0;
        int value = -1;
        int sign = 1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
            } else if (value >= 0) {
                numbers[count++] = sign * value;
                value = -1;
                sign = 1;
            } else if (c == '-') {
                sign = -1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }

    /** The trimmed text between startTag and the next endTag, searching from index from. */
    public static String extractSection(String text, String startTag, String endTag, int from) {
        int start = text.indexOf(startTag, from);
        if (start < 0) {
            return "";
        }
        start += startTag.length();
        int end = text.indexOf(endTag, start);
        if (end < 0) {
            end = text.length();
        }
        return text.substring(start, end).trim();
    }

    /**
     * Breaks text into lines no wider than width: at line breaks, then between words, and inside
     * a word that is wider than a whole line.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int from = 0;
        while (from <= text.length()) {
            int nl = text.indexOf('\n', from);
            if (nl < 0) {
                nl = text.length();
            }
            String paragraph = text.substring(from, nl).trim();
            from = nl + 1;
            while (font.stringWidth(paragraph) > width) {
                int cut = paragraph.length();
                while (cut > 1 && font.substringWidth(paragraph, 0, cut) > width) {
                    cut--;
                }
                int space = paragraph.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(paragraph.substring(0, cut).trim());
                paragraph = paragraph.substring(cut).trim();
            }
            lines.addElement(paragraph);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
