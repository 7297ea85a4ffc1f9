import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one screen and its loop: a tick every 100 ms, then a repaint. Its states are 2 the
 * main menu, GameApp.menuTarget the world map, 4 a stage (run by a GameCanvas2), 16 a
 * transition that ends in transitionTarget and 19 the ending after the last stage.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final byte STAGE = 4;
    private static final String[] MENU = {"Bắt đầu", "Chế độ vô tận", "Thoát"};
    public GameApp app;
    public byte state;
    public byte transitionId;
    public byte transitionTarget;
    private GameCanvas2 game;
    private Thread thread;
    private int ticks;
    private int menuIdx;
    private int spotIdx;
    private AnimPlayer spotAnim;
    private AnimPlayer fiveAnim;

    public GameCanvas(GameApp app) {
        this.app = app;
        setFullScreenMode(true);
        spotAnim = new AnimPlayer(new Sprite("/worldmap/stage_select.sprite", GameUtil.loadImage("worldmap/stage_select")));
        fiveAnim = new AnimPlayer(new Sprite("/worldmap/press_five.sprite", GameUtil.loadImage("worldmap/five")));
        setState((byte) 2);
    }

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            long wait = 100 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The world map opens on the stage just left for a restart. */
    public synchronized void setState(byte newState) {
        state = newState;
        ticks = 0;
        menuIdx = 0;
        if (newState == GameApp.menuTarget) {
            spotIdx = transitionId == 6 && GameCanvas2.stage < 8 ? GameCanvas2.stage : Math.min(app.data.progress, 7);
            transitionId = 0;
        }
    }

    /** Loads stage n (8 the endless stage) in the order GameCanvas2 needs and runs it. */
    private void startStage(byte n) {
        if (n != 8) {
            app.data.resetStage();
        }
        setState(STAGE);
        game = new GameCanvas2(this, app);
        game.setStage(n);
        game.loadMap();
        game.loadUiImages();
        game.loadTowerImages();
        game.loadGameImages();
        game.createSprites();
        game.initMap();
        game.initAnims();
        game.tutorialOn = n == 0;
    }

    /** A stage that has been left is released here, once its key handler has returned. */
    public synchronized void tick() {
        if (game != null && state != STAGE) {
            game.release();
            game = null;
        }
        // The stage's end, menu and tip screens (4, 5, 9 and 10) count app.frameCount themselves.
        byte screen = state == STAGE ? GameCanvas2.screen : 0;
        if (screen != 4 && screen != 5 && screen != 9 && screen != 10) {
            app.frameCount++;
        }
        ticks++;
        if (state == STAGE) {
            game.tick();
        } else if (state == 16 && ticks >= 10) {
            setState(transitionTarget);
        } else if (state == 19 && !app.data.endingNew) {
            setState((byte) 2);
        }
    }

    protected synchronized void keyPressed(int key) {
        switch (state) {
            case STAGE:
                game.keyPressed(key);
                return;
            case 2:
                if (key == -1 || key == 116) {
                    menuIdx = (menuIdx + MENU.length - 1) % MENU.length;
                } else if (key == -2 || key == 98) {
                    menuIdx = (menuIdx + 1) % MENU.length;
                } else if (key == -5 || key == -6 || key == 103) {
                    if (menuIdx == 0) {
                        setState(GameApp.menuTarget);
                    } else if (menuIdx == 1) {
                        startStage((byte) 8);
                    } else {
                        app.destroyApp(true);
                        app.notifyDestroyed();
                    }
                }
                return;
            case GameApp.menuTarget:
                // The arrows walk the open stages: 0 .. progress, at most the eighth.
                int open = Math.min(app.data.progress, 7);
                if (key == -3 || key == -1 || key == 102 || key == 116) {
                    spotIdx = spotIdx > 0 ? spotIdx - 1 : open;
                } else if (key == -4 || key == -2 || key == 104 || key == 98) {
                    spotIdx = spotIdx < open ? spotIdx + 1 : 0;
                } else if (key == -5 || key == -6 || key == 103) {
                    startStage((byte) spotIdx);
                } else if (key == -7) {
                    setState((byte) 2);
                }
                return;
            case 19:
                if (ticks > 30) {
                    app.data.endingNew = false;
                    setState((byte) 2);
                }
                return;
        }
    }

    protected synchronized void keyReleased(int key) {
        if (state == STAGE) {
            game.keyReleased(key);
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, 320, 240);
        if (state == STAGE) {
            game.paint(g);
        } else {
            Painter.fillRect(g, 0, 0, 320, 240, state == GameApp.menuTarget ? 0x1c3818 : 0);
        }
        if (state == 2) {
            drawPanel(g, 160, 120, 180, 30 + MENU.length * 24, 3);
            for (int i = 0; i < MENU.length; i++) {
                Painter.drawString(g, MENU[i], 160, 120 - MENU.length * 12 + 6 + i * 24, i == menuIdx ? 0xffff00 : 0xffffff, 17);
            }
        } else if (state == GameApp.menuTarget) {
            Painter.drawString(g, "Chọn màn chơi", 160, 6, 0xffffff, 17);
            // Spots drawn 60, 40 from the corner: open stages white, cleared ones yellow.
            for (int i = 0; i < GameCanvas2.SPOTS.length; i++) {
                int color = i > app.data.progress ? 0x606060 : app.data.cleared[i] ? 0xffff00 : 0xffffff;
                Painter.fillRect(g, GameCanvas2.SPOTS[i][0] + 57, GameCanvas2.SPOTS[i][1] + 37, 7, 7, color);
            }
            spotAnim.draw(g, GameCanvas2.SPOTS[spotIdx][0] + 60, GameCanvas2.SPOTS[spotIdx][1] + 40);
            Painter.drawString(g, new StringBuffer("Màn ").append(spotIdx + 1).toString(), 160, 200, 0xffffff, 17);
            fiveAnim.draw(g, 250, 215);
        } else if (state == 16) {
            Painter.fillRect(g, 0, 0, 320, ticks * 12, 0x000000);
        } else if (state == 19) {
            drawTypingText(g, "Chúc mừng! Bạn đã giữ vững mọi chiến tuyến và đánh bại toàn bộ quân địch. Cảm ơn bạn đã chơi!",
                    30, 60, 260, 120, ticks, 0xffffff);
        }
        if (app.view == 1) {
            Painter.drawString(g, "Đang lưu...", 160, 110, 0xffffff, 17);
        }
    }

    /**
     * A framed translucent box. Anchor 3 centres it on x, y; 20 puts its top-left corner there;
     * 36 (the ticker's) puts its bottom-right corner there.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int anchor) {
        if (anchor == 3) {
            x -= w / 2;
            y -= h / 2;
        } else if (anchor == 36) {
            x -= w;
            y -= h;
        }
        Painter.fillAlpha(g, x, y, w, h, 0x10284a, 210);
        Painter.drawBox(g, x, y, w, h, 0x7fb8ff);
        Painter.drawBox(g, x + 2, y + 2, w - 4, h - 4, 0x2f5f9f);
    }

    /** The text wrapped to w, two more letters shown each tick, as many lines as fit in h. */
    public static void drawTypingText(Graphics g, String text, int x, int y, int w, int h, int tick, int color) {
        String[] lines = GameUtil.wrapText(text, Config.font, w);
        int left = tick * 2;
        for (int i = 0; i < lines.length && left > 0 && (i + 1) * Config.lineHeight <= h; i++) {
            String shown = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
            Painter.drawString(g, shown, x, y + i * Config.lineHeight, color, 20);
            left -= lines[i].length();
        }
    }

    /**
     * The text wrapped to w (" \n" breaks a line) inside h. Taller text waits a little, scrolls
     * up one pixel every second scroll step until its end shows, waits again and starts over.
     */
    public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int scroll, int color) {
        String[] lines = GameUtil.wrapText(text, Config.font, w);
        int extra = lines.length * Config.lineHeight - h;
        int offset = 0;
        if (extra > 0) {
            offset = scroll / 2 % (extra + 30) - 15;
            offset = offset < 0 ? 0 : offset > extra ? extra : offset;
        }
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            Painter.drawString(g, lines[i], x, y + i * Config.lineHeight - offset, color, 20);
        }
        g.setClip(0, 0, 320, 240);
    }
}
