import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameApp once in-process under MicroEmulator (memory record stores) and drives its
 * canvas by hand: the loop is paused, so each tick and paint happens only when a test asks.
 */
public final class GameHarness {
    public static GameApp app;
    public static GameCanvas canvas;
    /** What the last paint drew. */
    public static Image picture;
    private static Graphics screen;

    /** The running game, paused, back on the main menu. */
    public static synchronized GameApp start() throws Exception {
        if (app == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "240", "GameApp"});
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() instanceof GameApp) {
                    app = (GameApp) MIDletBridge.getCurrentMIDlet();
                    canvas = (GameCanvas) Display.getDisplay(app).getCurrent();
                }
            }
            app.pauseApp();
            Thread.sleep(250);
            picture = Image.createImage(320, 240);
            screen = picture.getGraphics();
        }
        canvas.setState((byte) 2);
        return app;
    }

    /** One tick followed by one paint, as the loop does. */
    public static void step(int ticks) {
        for (int i = 0; i < ticks; i++) {
            canvas.tick();
            canvas.paint(screen);
        }
    }

    /** The running stage. */
    public static GameCanvas2 game() {
        return (GameCanvas2) get(canvas, "game");
    }

    /** The stage's screen: 0 battlefield, 1 picker, 2 loadout, 3 unit panel, 4 defeat, 5 victory, 9 menu, 10 tips, 11 population purchase. */
    public static int screen() {
        return GameCanvas2.screen;
    }

    /** Starts stage n (8 the endless stage) from the main menu, as a player does; stage n must be open. */
    public static GameCanvas2 startStage(int n) throws Exception {
        start();
        if (n == 8) {
            press(-2, -5);
        } else {
            press(-5);
            while (number(canvas, "spotIdx") != n) {
                press(-4);
            }
            press(-5);
        }
        return game();
    }

    /** From the picker to the battlefield: the tutorial skipped, the slots filled, OK confirmed, tips paged. */
    public static void toBattlefield() {
        step(30);
        if (game().tutorialOn) {
            press(-7);
        }
        for (int i = 0; i < 20 && screen() != 0; i++) {
            press(-5);
        }
    }

    /** A field of an object, private or not. */
    public static Object get(Object target, String name) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A numeric field, as get reads it. */
    public static int number(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    /** Writes an int field of an object, private or not. */
    public static void set(Object target, String name, int value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    /** Holds key for ticks ticks, then lets it go. */
    public static void hold(int key, int ticks) {
        canvas.keyPressed(key);
        step(ticks);
        canvas.keyReleased(key);
    }

    /** Presses and releases each key, a tick and a paint after each. */
    public static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
            step(1);
        }
    }
}
