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
            screen = Image.createImage(320, 240).getGraphics();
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

    /** Presses and releases each key, a tick and a paint after each. */
    public static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
            step(1);
        }
    }
}
