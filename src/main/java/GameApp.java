import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It loads the saved game, shows the one GameCanvas and plays the sounds; sound 1
 * is the music, which loops.
 */
public final class GameApp extends MIDlet {
    /** The canvas state that shows the world map, where a stage is picked. */
    public static final byte menuTarget = 3;
    public GameData data;
    public int frameCount;
    public int tipPage;
    public boolean soundOn = true;
    /** 1 while saving, 2 the game canvas. */
    public byte view = 2;
    private GameCanvas canvas;
    private Player player;
    private byte music = 1;

    protected void startApp() {
        if (canvas == null) {
            data = new GameData();
            canvas = new GameCanvas(this);
            setMusic(music);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    /** Saves, so that options changed in a stage left unfinished are kept. */
    protected void destroyApp(boolean unconditional) {
        data.save();
        canvas.stop();
        stopSound(music);
    }

    /** Plays "/sound/<id>.wav" while sound is on; the music (1) loops. */
    public void playSound(byte id) {
        if (!soundOn) {
            return;
        }
        stopSound(id);
        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer("/sound/").append(id).append(".wav").toString());
            player = Manager.createPlayer(in, "audio/x-wav");
            if (id == 1) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            Config.log.write(new StringBuffer("no sound: ").append(e).toString());
            player = null;
        }
    }

    public void stopSound(byte id) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                Config.log.write(new StringBuffer("no sound: ").append(e).toString());
            }
            player.close();
            player = null;
        }
    }

    /** Makes id the music and starts it when sound is on. */
    public void setMusic(byte id) {
        music = id;
        playSound(id);
    }

    public void setView(byte newView) {
        view = newView;
        canvas.repaint();
    }
}
