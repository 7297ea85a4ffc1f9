/*
 * Runs one battle stage of a tile-based defense game on a 320-by-240 screen: it resets stage
 * state, loads images and sprites, and drives a screen state machine through tick, paint and the
 * key handlers. The static screen byte picks which of those handlers run, and enterScreen stores
 * the screen being left in prevScreen so the pause menu can return to it. On the battlefield a
 * 32-pixel cursor and camera move over the TileMap, and units from the arsenal's loadout are
 * placed on tiles that are then marked with value 15, which selection, placement and selling all
 * read. Economy holds gold and population, WaveManager's update supplies the wave countdown, and
 * shared lists of units, enemies, shells, effects and birds are updated in tick and drawn in
 * paint. The image loaders must run before createSprites, createSprites before initAnims, and
 * loadMap before initMap, because each reads fields the earlier one fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {
    /**
     * The owning canvas; leaving the stage goes through its setState, and some exits also set its
     * transitionId and transitionTarget.
     */
    private GameCanvas canvas;
    /**
     * Shared application object: app.data holds progress, unlocks, the saved loadout, scores and
     * stage tuning, and app.frameCount times text reveal, blinking and the minimap animation.
     */
    public GameApp app;
    /**
     * While true, the tutorial panel sees each key first and updateWorld holds back waves, supply
     * drops and birds.
     */
    public boolean tutorialOn;
    public int screenWidth;
    public int screenHeight;
    /**
     * Created only by loadMap1, so it is null on every other stage and each use checks for null.
     */
    private TutorialPanel tutorial;
    /**
     * Held direction on the battlefield: 0 none, 1 up, 2 down, 3 left, 4 right. A world key
     * handler sets it on the first press and keyReleased clears it.
     */
    private byte scrollDir;
    /**
     * Ticks the current direction has been held; updateWorld repeats moves once it reaches 5 and
     * resets it to 0 when no direction is held.
     */
    private int scrollTicks;
    /**
     * Remaining lives, 20 at stage start; takeDamage lowers it and paintHud draws it.
     */
    private int lives;
    public static final int[][] SPOTS = {{179, 23}, {146, 31}, {106, 47}, {78, 65}, {80, 96}, {103, 127}, {155,
            133}, {113, 83}};
    /**
     * Static stage index that loadMap uses to pick maps 0 to 8. Stage 8 takes its own branches in
     * many places: its own enemy and gold tuning, the population purchase, the endless score and
     * saving with saveEndless.
     */
    public static byte stage;
    /**
     * Current screen id read by tick, paint and keyPressed: 0 battlefield, 1 arsenal, 2 loadout, 3
     * unit panel, 4 defeat, 5 victory, 9 pause menu, 10 tip pages, 11 population purchase.
     */
    static byte screen;
    /**
     * Screen that was current before the last enterScreen call; the pause menu's first row returns
     * to it.
     */
    private static byte prevScreen;
    /**
     * Battlefield mode: 0 moves a cursor to select tiles and units, 1 places the unit chosen on
     * the loadout screen.
     */
    private static byte subScreen;
    /**
     * Camera top-left in map pixels; the map and every world position are drawn shifted by it. It
     * only moves in 32-pixel steps, so tile edges stay on the screen grid.
     */
    public int camX;
    public int camY;
    /**
     * Cursor tile corner in map pixels, also moved in 32-pixel steps; its screen position is
     * cursor minus camera.
     */
    public int cursorX;
    public int cursorY;

    /**
     * app.frameCount when toggleMinimap started an open or close animation; updateMinimap measures
     * 3 frames from it.
     */
    private int lastTick;

    /**
     * Offsets that centre the minimap: at 2 pixels per tile a map spans 2 * cols, and 40 - cols
     * puts its centre at 45, the middle of the 80-pixel box that starts at 5. For example 30
     * columns give an offset of 10 and a span from 15 to 75.
     */
    private int mapOffX;
    private int mapOffY;

    /**
     * Focused cell of the 3-by-4 arsenal grid, 0 to 11, with row index / 4 and column index % 4;
     * the value is also the unit type shown in that cell.
     */
    private byte arsenalIdx;
    /**
     * Focused cell on the arsenal slot row: 0 to 5 are loadout slots and 6 is the OK button.
     */
    private byte slotIdx;
    /**
     * Highlighted row in the pause menu or the options page, and the row count that up and down
     * wrap within.
     */
    private byte menuIdx;
    private byte menuCount;
    /**
     * Help page state: which of the 3 help sections is shown, the first visible line, and how many
     * lines fit in 155 pixels.
     */
    private byte helpTab;
    private byte helpScroll;
    private byte helpLines;

    /**
     * Arsenal slot contents, a unit type or -1 for empty; only the first app.data.slotCount()
     * entries are usable.
     */
    private byte[] slots;
    /**
     * Per unit type, whether it sits in some slot. keyArsenal keeps it matched to slots, so a type
     * can fill at most one slot.
     */
    private boolean[] equipped;
    /**
     * Types usable on the battlefield, packed in ascending type order when the arsenal is
     * confirmed and -1 elsewhere; loadIdx picks from it for placement.
     */
    private byte[] loadout;

    /**
     * Arsenal focus: true on the slot row, false while browsing the unit grid.
     */
    private boolean pickingSlot;
    /**
     * Focused loadout cell, 0 to 5, in two columns and three rows with index = column + row * 2.
     */
    private byte loadIdx;
    /**
     * Unit panel row: 0 sell, 1 upgrade, 2 info.
     */
    private byte buyIdx;

    /**
     * Range of the unit being placed, taken from Unit.getRange when placement starts and passed to
     * paintFootprint.
     */
    private byte placeRange;

    /**
     * Short messages: each flag is raised by a key handler, and its paint method clears it after
     * 10 paints counted in the matching timer.
     */
    private boolean noMoney;
    private boolean unlockMsg;
    private boolean chosenMsg;
    private byte noMoneyTimer;
    private byte unlockTimer;
    private byte chosenTimer;

    private boolean fullMsg;
    private byte fullTimer;

    /**
     * True while the arsenal's ready dialog shows; keyPressed then sends every key to keyConfirm.
     */
    private boolean confirming;

    /**
     * Progress value passed to GameCanvas.drawTextBox; paint methods raise it each frame and key
     * handlers reset it to 0 so new text starts over.
     */
    private int textScroll;
    /**
     * Toggled by key 118 on the battlefield; shows the current wave's enemy stats.
     */
    private boolean waveInfoOn;
    /**
     * Copied each battlefield tick from app.data.allCleared().
     */
    public boolean stageDone;

    /**
     * Red screen flash after damage; flashTick counts its 10 fading paints.
     */
    private boolean flashOn;
    private byte flashTick;

    /**
     * Pause menu page: 0 the main list, 1 the page reached from the restart row, 2 the page
     * reached from the quit row, 3 help and 4 options.
     */
    private byte menuPage;
    /**
     * Supply drop and bird timers: each tick counter is compared for equality with its delay, and
     * a spawn resets the counter and draws a new random delay.
     */
    private int parachuteTick;
    private int parachuteDelay;
    private int birdTick;
    private int birdDelay;
    /**
     * Ticker progress in battlefield ticks; the ticker text sits at x = 320 - tickerPos *
     * tickerStep and restarts when tickerPos reaches tickerCycle.
     */
    private int tickerPos;

    /**
     * Value last returned by waves.update(); paintWaveNotice shows warnings and a countdown from
     * its ranges.
     */
    private int waveCountdown;

    /**
     * Images, sprites and animation players filled by the load methods and createSprites and
     * cleared by release. Each Sprite pairs a .sprite file with its image, and each AnimPlayer
     * plays the states of one sprite.
     */
    private Image imgBtnMenu;
    private Image imgBtnBuild;
    private Image[] arsenalImgs;
    private Image imgStatusBar1;
    private Image imgShadow;
    private Image imgSelRed;
    private Image imgSelBlue;
    private Image imgSelGreen;
    private Sprite selectorSprite;
    private AnimPlayer selectorAnim;
    private Image imgFrame;
    private Sprite frameSprite;
    private AnimPlayer frameAnim;
    private Image imgHpScore;
    private Image imgMonitor;
    private Image imgLock;
    private Image imgOk;
    private Sprite okSprite;
    private AnimPlayer okAnim;
    private Image imgUncertain;
    private Image[] mapRes;
    private Image imgMapFrame;
    private Sprite mapFrameSprite;
    private AnimPlayer mapFrameAnim;
    private Image imgStatusUp1;
    private Image imgStatusUp2;
    private Image imgMapCursor;
    private AnimPlayer cursorAnim;
    private Image imgUpdating;
    private Image imgUpdate;
    private Image imgLevel;
    private Image imgRank;
    private Image imgSell;
    private Image imgInfo;
    private Image imgTeleporter;
    private Image imgParachute;
    private Image imgBuilding;
    private Image imgStatusBar2;
    private Image imgFlyingPuppy;
    private Sprite flyingPuppySprite;
    private AnimPlayer flyingPuppyAnim;
    private Image imgPuppyAppear;
    private Sprite puppyAppearSprite;
    private AnimPlayer puppyAppearAnim;
    private Image[] towerImgs;
    private Image[] projImgs;
    private Image[] explodeImgs;
    /**
     * Image of the unit being placed, drawn under the cursor in placing mode; keyLoadout builds it
     * and a successful placement drops it.
     */
    private AnimPlayer ghostAnim;
    /**
     * Unit preview for the arsenal and loadout screens, rebuilt by their key handlers whenever the
     * focused type may have changed; paintPreview assumes it shows the type it is asked to draw.
     */
    private AnimPlayer unitAnim;
    /**
     * Shared by three screens in different states: 4 behind the pause menu, 0 then 2 for defeat, 1
     * then 3 for victory.
     */
    private AnimPlayer endAnim;
    /**
     * Unit that the unit panel and the supply pickup act on; updateWorld resets it each tick to
     * the first active unit, and spawnUnit sets it to the new unit.
     */
    private Unit selectedUnit;
    private Image imgStageSelect;
    private Sprite stageSelectSprite;
    private AnimPlayer stageSelectAnim;
    private Image imgPrice;
    private Image imgNumbers;
    private Image[] towerTexts;
    private Image[] birdImgs;
    private Sprite[] birdSprites;
    private Image imgFlag;
    /**
     * Tile grid for the stage, loaded by loadMap and set up by initMap; the value 15 in it marks a
     * tile taken by a unit.
     */
    public TileMap tileMap;
    public Image imgFireRange;
    public Sprite mapCursorSprite;
    public Sprite teleSprite;
    public Sprite parachuteSprite;
    public Sprite buildingSprite;
    public Sprite updatingSprite;
    public Sprite levelSprite;
    public Image imgNum;
    public Image imgYellowNum;
    public Image imgPlus;
    public Image imgEnemyStop;
    public Image imgEnemySlow;
    public Image imgEnd;
    public Image imgContinue;
    public Image imgRestart;
    public Image imgHelp;
    public Image imgOptions;
    public Image imgQuit;
    public Image imgCursor;
    public Image imgUpArrow;
    public Image imgDownArrow;
    public Image imgLeftArrow;
    public Image imgRightArrow;
    public Sprite[] towerSprites;
    public Sprite[] projSprites;
    public Sprite[] explodeSprites;
    public Sprite enemyStopSprite;
    public Sprite enemySlowSprite;
    public Sprite endSprite;
    public ObjectList birds;
    /**
     * Raw help text; loadUiImages cuts three sections out of it and wraps each into lines.
     */
    private String infoFile;
    private String[] helpTitles;
    private String[][] helpTexts;
    private String[] tips;
    /**
     * Every tip in shuffled order, joined with runs of spaces, scrolled as a single line by
     * paintTicker.
     */
    private String tickerText;
    /**
     * Pixel width of tickerText, the pixels the ticker moves per tick, and the ticks in one full
     * pass.
     */
    private int tickerWidth;
    private int tickerCycle;
    private int tickerStep;
    private Image imgFive;
    private Sprite fiveSprite;
    private AnimPlayer fiveAnim;
    private Image imgBuyPop;
    private Sprite buyPopSprite;
    private AnimPlayer buyPopAnim;
    /**
     * Live objects of the battle, updated by updateWorld and drawn by paint in a fixed order.
     */
    public EntityList units;
    public ObjectList enemies;
    public ObjectList shells;
    public ObjectList effects;
    /**
     * Wave control built by initMap; its update returns the countdown, and its fields give the
     * wave index, enemy count and enemy type.
     */
    public WaveManager waves;
    /**
     * Gold and population, rebuilt for each stage by setStage.
     */
    public Economy economy;

    /**
     * Stores the owners and starts stage 0, which resets every per-stage field; images and the map
     * come later from the load methods.
     */
    public GameCanvas2(GameCanvas canvas, GameApp app) {
        this.canvas = canvas;
        this.app = app;
        setStage((byte) 0);
        Config.log.write("stageMachine created.");
    }

    /**
     * Resets all per-stage state for newStage and returns to the arsenal screen. The map, images
     * and waves are not loaded here; loadMap, the image loaders and initMap do that.
     */
    public final void setStage(byte newStage) {
        // The log shows the stage being left, since the assignment comes after it.
        Config.log.write(new StringBuffer("currentStage : ").append(stage).toString());
        stage = newStage;
        // Stage 8 overrides the enemy health base and step, bounty level and starting gold in
        // app.data; they are written before the Economy below is created and initialised.
        if (stage == 8) {
            app.data.enemyHpBase = 40;
            app.data.enemyHpStep = 50;
            app.data.bountyLevel = 8;
            app.data.startGold = 280;
        }

        // A fresh Economy each stage, so gold and population never carry over from the last one.
        economy = new Economy(this);

        economy.init();
        // Every stage begins on the arsenal screen with the battlefield in selection mode and the
        // arsenal focus on the slot row.
        enterScreen(1);
        enterSubScreen(0);
        equipped = new boolean[12];
        slots = new byte[6];
        loadout = new byte[6];
        arsenalIdx = 0;
        slotIdx = 0;
        pickingSlot = true;

        for (int i = 0; i < 12; i++) {
            equipped[i] = false;
        }

        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        // Once progress is at least 1 the saved loadout fills the first slotCount slots and marks
        // those types equipped; a saved -1 leaves its slot empty.
        if (app.data.progress >= 1) {
            for (int i = 0; i < app.data.slotCount(); i++) {
                slots[i] = app.data.savedLoadout[i];
                if (slots[i] >= 0) {
                    equipped[slots[i]] = true;
                }
            }
        }

        // The battlefield loadout stays empty until the arsenal is confirmed.
        for (int i = 0; i < loadout.length; i++) {
            loadout[i] = -1;
        }

        units = new EntityList();
        enemies = new ObjectList();
        shells = new ObjectList();
        effects = new ObjectList();
        camX = 0;
        camY = 0;
        // The cursor starts at tile column 5, row 3 (160 / 32, 96 / 32) with the camera at the
        // origin.
        cursorX = 160 + camX;
        cursorY = 96 + camY;
        lives = 20;
        noMoney = false;
        fullMsg = false;
        noMoneyTimer = 0;
        fullTimer = 0;
        waveCountdown = 0;
        confirming = false;
        unlockMsg = false;
        unlockTimer = 0;
        flashOn = false;
        flashTick = 0;
        chosenMsg = false;
        chosenTimer = 0;
        textScroll = 0;
        // Supply drops exist only with progress of at least 1 or on stage 8; the first one waits
        // 900 ticks plus GameUtil.randomInt(200).
        if (app.data.progress >= 1 || stage == 8) {
            parachuteDelay = 900 + GameUtil.randomInt(200);
        }

        // The first bird waits 100 plus GameUtil.randomInt(100) ticks; spawnBird sets the longer
        // delays after that.
        birdDelay = 100 + GameUtil.randomInt(100);
        birds = new ObjectList();
        waveInfoOn = false;
        stageDone = false;
        // The ticker moves 3 pixels each battlefield tick.
        tickerStep = 3;

        tips = new String[]
                {"Nhấp vào con trỏ đơn vị bằng phím 5/để mở các đơn vị trong bảng điều khiển, bạn có thể nâng cấp hoặc bán và các hoạt động khác",
                        "Đơn vị nâng cấp lên một sức mạnh tấn công cao hơn, tốc độ tấn công và một số tấn công khác",
                        "Nhấp phím 0 để tắt mở một bản đồ nhỏ",
                        "Mỗi làn sóng thứ năm của đơn vị chiến đấu trên không của kẻ thù",
                        "Xe tăng và lính lựu đạn không thể tấn công các đơn vị trên không",
                        "Nhấn 7 để xem các thông tin những kẻ thù hiện tại",
                        "Bắt đầu một khẩu súng máy và lính lựu đạn sẽ được ổn định hơn",
                        "Đơn vị tốt nhất là đặt trong một vị trí có thể tấn công đối phương nhiều lần",
                        "Làm choáng và đơn vị chậm với tác dụng rất tốt của các đơn vị chiến đấu",
                        "Sniper tăng đột biến xác suất không quá cao, không quá phụ thuộc",
                        "Hiệu quả của súng phòng không chưa từng có", "Cung cấp vật liệu trong một nơi nhỏ hạ cánh có thể xem trên bản đồ", "Thời gian dài không chọn lên các nguồn cung cấp nguyên vật liệu sẽ được tự động bị phá hủy",
                        "Giá là 50% của tổng số tiền đầu tư",
                        "Các nâng cấp cao hơn công giúp cho bạn có nhiều đơn vị lính dùng một lần và cùng một lúc",
                        "Quái vật không sát thương cùng vào điểm bên ngoài, một số điểm một, một số 2 điểm",
                       };
        // Shuffles in place by swapping each position with a randomly picked one, so the ticker
        // order changes every stage.
        for (int i = 0; i < tips.length; i++) {
            int pick = GameUtil.randomInt(tips.length);
            String tmp = tips[pick];
            tips[pick] = tips[i];
            tips[i] = tmp;
        }

        tickerText = "";
        // Each tip is followed by a run of spaces so consecutive tips stay apart on the single
        // scrolling line.
        for (int i = 0; i < tips.length; i++) {
            tickerText = new StringBuffer(tickerText).append(tips[i]).append(
                    "                 ").toString();
        }
        tickerWidth = Config.font.stringWidth(tickerText);

        // Ticks for the text to move its own width plus 120 pixels; a width of 3000 gives (3000 +
        // 120) / 3 = 1040 ticks before tickerPos resets.
        tickerCycle = (tickerWidth + 120) / tickerStep;
    }

    /**
     * Switches to a screen and does its entry setup. Each known id first copies the current screen
     * into prevScreen, so entering the same id twice makes prevScreen equal the screen itself. An
     * unknown id changes nothing.
     */
    private void enterScreen(int screenId) {
        switch (screenId) {
            case 0:
                prevScreen = screen;
                screen = 0;
                return;
            case 11:
                prevScreen = screen;
                screen = 11;
                return;
            case 3:
                prevScreen = screen;
                screen = 3;
                // The unit panel opens on the upgrade row.
                buyIdx = 1;
                textScroll = 0;
                return;
            case 2:
                prevScreen = screen;
                screen = 2;
                // Rebuilds the preview for the focused loadout cell; cells 5 and up and empty
                // cells keep the previous preview.
                if (loadIdx < 5 && loadout[loadIdx] >= 0) {
                    unitAnim = new AnimPlayer(
                            towerSprites[loadout[loadIdx]]);
                }
                textScroll = 0;
                return;
            case 1:
                prevScreen = screen;
                screen = 1;
                textScroll = 0;
                return;
            case 9:

                prevScreen = screen;
                screen = 9;
                menuCount = 5;
                menuIdx = 0;
                helpTab = 0;
                helpScroll = 0;
                // Visible help lines: 155 pixels divided by the font's line height, for example 9
                // lines at a height of 16.
                helpLines = (byte) (155 / Config.lineHeight);
                menuPage = 0;
                // Uses endAnim, so initAnims must have run before the menu opens.
                endAnim.setState(4);
                return;
            case 10:
                prevScreen = screen;
                screen = 10;
                // Tip pages start at the first page with the text reveal counter at 0.
                app.tipPage = 0;
                app.frameCount = 0;
                return;
            case 4:
                prevScreen = screen;
                screen = 4;
                // Defeat and victory start their opening animation states; tickDefeat and
                // tickVictory switch to the prompt state once it is done.
                endAnim.setState(0);
                return;
            case 5:
                prevScreen = screen;
                screen = 5;
                endAnim.setState(1);
                return;
        }
    }

    /**
     * Ids 0 and 1 are the only modes; anything else leaves subScreen unchanged.
     */
    private void enterSubScreen(int subId) {
        switch (subId) {
            case 0:
                subScreen = 0;
                break;
            case 1:
                subScreen = 1;
                break;
            default:
                return;
        }
    }

    /**
     * Page 0 resets to the 5-row main list with the first row highlighted, page 3 clears the row
     * count and scroll for help, and page 4 sets the two option rows. Pages 1 and 2 keep menuIdx
     * and menuCount, which their key handling ignores.
     */
    private void setMenuPage(byte page) {
        switch (page) {
            case 0:
                menuPage = 0;
                menuCount = 5;
                menuIdx = 0;
                return;
            case 1:
                menuPage = 1;
                return;
            case 2:
                menuPage = 2;
                return;
            case 3:
                menuPage = 3;
                menuCount = 0;
                menuIdx = 0;
                helpScroll = 0;
                return;
            case 4:
                menuPage = 4;
                menuCount = 2;
                menuIdx = 0;
                break;
            default:
                return;
        }
    }

    /**
     * Prepares the loaded tileMap for play and creates the WaveManager; loadMap must run first,
     * and mapRes must already hold the tile images.
     */
    public final void initMap() {
        tileMap.setImages(mapRes);
        tileMap.setViewport(320, 240);
        tileMap.setScroll(camX, camY);
        // Tiles loaded with value 15 would read as occupied to isBlocked, so those inside the
        // first 320-by-240 view are set to 0; with the camera at 0 that is columns 0 to 9 and rows
        // 0 to 6. Tiles outside that view keep their value.
        for (int i = camX / 32; i < (camX + 320) / 32; i++) {
			for (int j = camY / 32; j < (camY + 240) / 32; j++) {
				if (tileMap.tileAt(i, j) == 15)
					tileMap.setTile(i, j, 0);
			}
		}

        mapOffX = 40 - tileMap.cols;
        mapOffY = 40 - tileMap.rows;
        // Created after the map is ready; the WaveManager receives this object and the app.
        waves = new WaveManager(this, app);
    }

    /**
     * Needs the sprites from createSprites. stageSelectAnim exists only when supply drops do,
     * matching the only place it is drawn, the minimap marker of a supply unit.
     */
    public final void initAnims() {
        frameAnim = new AnimPlayer(frameSprite);
        mapFrameAnim = new AnimPlayer(mapFrameSprite);
        cursorAnim = new AnimPlayer(mapCursorSprite);
        endAnim = new AnimPlayer(endSprite);
        if (app.data.progress >= 1 || stage == 8) {
            stageSelectAnim = new AnimPlayer(
                    stageSelectSprite);
        }
        // Starts the preview on the first saved slot's type when that slot holds one and its
        // sprite was built.
        if (app.data.savedLoadout[0] >= 0 && towerSprites[app.data.savedLoadout[0]] != null) {
            unitAnim = new AnimPlayer(towerSprites[app.data.savedLoadout[0]]);
        }
    }

    /**
     * Loads the tile images and map file for the current stage; stage values outside 0 to 8 leave
     * tileMap as it was.
     */
    public final void loadMap() {
        switch (stage) {
            case 0:
                loadMap1();
                return;
            case 1:
                loadMap2();
                return;
            case 2:
                loadMap3();
                return;
            case 3:
                loadMap4();
                return;
            case 4:
                loadMap5();
                return;
            case 5:
                loadMap6();
                return;
            case 6:
                loadMap7();
                return;
            case 7:
                loadMap8();
                return;
            case 8:
                loadMap9();
                break;
            default:
                return;
        }
    }

    /**
     * Loads battlefield, effect and menu images into fields and fixed array indexes. The supply
     * and stage-select images load only under the same condition that createSprites and initAnims
     * use, and the population purchase animation only on stage 8.
     */
    public final void loadGameImages() {
        imgBtnMenu = GameUtil.loadImage("button_menu");
        imgBtnBuild = GameUtil.loadImage("button_build");
        GameUtil.loadImage("button_modify");
        imgFireRange = GameUtil.loadImage("game/firerange");
        imgUpdating = GameUtil.loadImage("towers/updating");
        // projImgs[4] and explodeImgs[6] stay null; createSprites builds the fifth projectile
        // sprite from towerImgs[9] instead.
        projImgs = new Image[5];
        explodeImgs = new Image[9];
        projImgs[0] = GameUtil.loadImage("towers/cannon_proj");
        projImgs[1] = GameUtil.loadImage("towers/missile");
        projImgs[3] = GameUtil.loadImage("towers/laser");
        projImgs[2] = GameUtil.loadImage("towers/bazooka_proj");
        explodeImgs[1] = GameUtil.loadImage("game/big_explode");
        explodeImgs[0] = GameUtil.loadImage("game/small_explode");
        explodeImgs[2] = GameUtil.loadImage("game/huge_explode");
        explodeImgs[3] = GameUtil.loadImage("game/massive_explode");
        explodeImgs[4] = GameUtil.loadImage("game/effect_sell");
        explodeImgs[5] = GameUtil.loadImage("game/effect_enemy_die");
        explodeImgs[7] = GameUtil.loadImage("game/laserhit");
        explodeImgs[8] = GameUtil.loadImage("game/reduce_hp");
        imgTeleporter = GameUtil.loadImage("game/teleporter");
        imgBuilding = GameUtil.loadImage("towers/building");
        imgUpdating = GameUtil.loadImage("towers/updating");
        imgLevel = GameUtil.loadImage("towers/level");
        imgNum = GameUtil.loadImage("game/num");
        imgYellowNum = GameUtil.loadImage("game/yellow_num");
        imgPlus = GameUtil.loadImage("game/plus");
        imgEnemyStop = GameUtil.loadImage("enemy/enemy_stop");
        imgEnemySlow = GameUtil
                .loadImage("enemy/enemy_slowdown");
        // The rank badge file is chosen by app.data.rank, for example game/rank2 for rank 2.
        imgRank = GameUtil.loadImage(new StringBuffer(
                "game/rank").append(app.data.rank).toString());
        imgEnd = GameUtil.loadImage("game/end");
        imgContinue = GameUtil.loadImage("menu/menu_continue");
        imgRestart = GameUtil.loadImage("menu/menu_restart");
        imgHelp = GameUtil.loadImage("menu/menu_help");
        imgOptions = GameUtil.loadImage(
                "menu/menu_options");
        imgQuit = GameUtil.loadImage("menu/menu_quit");
        imgCursor = GameUtil.loadImage("menu/menu_cursor");
        GameUtil.loadImage("menu/menu_yes");
        GameUtil.loadImage("menu/menu_no");
        if (app.data.progress >= 1 || stage == 8) {
            imgParachute = GameUtil.loadImage("game/parachute");
            imgStageSelect = GameUtil
                    .loadImage("worldmap/stage_select");
        }
        birdImgs = new Image[2];
        birdSprites = new Sprite[2];
        birdImgs[0] = GameUtil.loadImage("game/bird1");
        birdImgs[1] = GameUtil.loadImage("game/bird2");
        birdSprites[0] = new Sprite("/game/bird1.sprite",
                birdImgs[0]);
        birdSprites[1] = new Sprite("/game/bird2.sprite",
                birdImgs[1]);
        // Only stage 8 has the population purchase, so only it gets this animation; paintHud
        // checks buyPopAnim for null.
        if (stage == 8) {
            imgBuyPop = GameUtil
                    .loadImage("game/buy_population");
            buyPopSprite = new Sprite(
                    "/game/buy_population.sprite", imgBuyPop);
            buyPopAnim = new AnimPlayer(buyPopSprite);
        }
    }

    /**
     * Builds sprites from the loaded images, so loadGameImages, loadTowerImages and loadUiImages
     * must all run first; for example projSprites[4] reads towerImgs[9] and frameSprite reads
     * imgFrame.
     */
    public final void createSprites() {
        frameSprite = new Sprite("/frame.sprite", imgFrame);
        towerSprites = new Sprite[12];
        projSprites = new Sprite[5];
        explodeSprites = new Sprite[9];
        mapFrameSprite = new Sprite("/game/mapframe.sprite", imgMapFrame);
        mapCursorSprite = new Sprite("/game/mapcursor.sprite", imgMapCursor);
        projSprites[0] = new Sprite("/towers/cannon_proj.sprite",
                projImgs[0]);
        projSprites[1] = new Sprite("/towers/missile.sprite",
                projImgs[1]);
        projSprites[3] = new Sprite("/towers/laser.sprite",
                projImgs[3]);
        projSprites[2] = new Sprite("/towers/bazooka_proj.sprite",
                projImgs[2]);
        projSprites[4] = new Sprite("/towers/rocket.sprite", towerImgs[9]);
        explodeSprites[1] = new Sprite(
                "/game/big_explode.sprite", explodeImgs[1]);
        explodeSprites[0] = new Sprite(
                "/game/small_explode.sprite", explodeImgs[0]);
        explodeSprites[2] = new Sprite(
                "/game/huge_explode.sprite", explodeImgs[2]);
        explodeSprites[3] = new Sprite(
                "/game/massive_explode.sprite", explodeImgs[3]);
        explodeSprites[4] = new Sprite(
                "/game/effect_sell.sprite", explodeImgs[4]);
        explodeSprites[5] = new Sprite(
                "/game/effect_enemy_die.sprite", explodeImgs[5]);
        explodeSprites[7] = new Sprite(
                "/game/laserhit.sprite", explodeImgs[7]);
        explodeSprites[8] = new Sprite(
                "/game/reduce_hp.sprite", explodeImgs[8]);
        // One sprite per tower type, from /towers/<type>.sprite with towerImgs[type]; the index is
        // the unit type used throughout the class.
        for (int i = 0; i < towerImgs.length; i++) {
            towerSprites[i] = new Sprite(new StringBuffer(
                    "/towers/").append(i).append(".sprite").toString(),
                    towerImgs[i]);
        }
        updatingSprite = new Sprite("/towers/updating.sprite", imgUpdating);
        buildingSprite = new Sprite("/towers/building.sprite", imgBuilding);
        teleSprite = new Sprite(
                "/game/teleporter.sprite", imgTeleporter);
        levelSprite = new Sprite("/towers/level.sprite", imgLevel);
        enemyStopSprite = new Sprite(
                "/enemy/enemy_stop.sprite", imgEnemyStop);
        enemySlowSprite = new Sprite(
                "/enemy/enemy_slowdown.sprite", imgEnemySlow);
        endSprite = new Sprite("/game/end.sprite", imgEnd);
        if (app.data.progress >= 1 || stage == 8) {
            parachuteSprite = new Sprite(
                    "/game/parachute.sprite", imgParachute);
            stageSelectSprite = new Sprite(
                    "/worldmap/stage_select.sprite", imgStageSelect);
        }
    }

    /**
     * Arsenal icons load only for unlocked types and stay null for the rest; paintArsenal draws a
     * lock for locked types instead of reading those entries. Every type gets a tower image and a
     * name label.
     */
    public final void loadTowerImages() {
        towerImgs = new Image[12];
        towerTexts = new Image[12];
        arsenalImgs = new Image[12];
        for (int i = 0; i < arsenalImgs.length; i++) {
            if (app.data.unlocked()[i]) {
                arsenalImgs[i] = GameUtil.loadImage(new StringBuffer(
                        "arsenal/").append(i).toString());
            }
        }

        for (int i = 0; i < towerImgs.length; i++) {
            towerImgs[i] = GameUtil.loadImage(new StringBuffer(
                    "towers/").append(i).toString());
            towerTexts[i] = GameUtil.loadImage(new StringBuffer(
                    "towers/tower_text_").append(i).toString());
        }
    }

    /**
     * Loads the shared interface art and the help text. Each help section is cut from the file
     * between its header and "!!", then wrapped into lines no wider than 169 pixels for the help
     * page.
     */
    public final void loadUiImages() {
        imgSelRed = GameUtil.loadImage("arsenal/selector_red");
        imgSelBlue = GameUtil.loadImage("arsenal/selector_blue");
        imgSelGreen = GameUtil.loadImage("arsenal/selector_green");
        selectorSprite = new Sprite("/arsenal/selector_green.sprite",
                imgSelGreen);
        selectorAnim = new AnimPlayer(selectorSprite);
        imgStatusBar1 = GameUtil.loadImage(
                "arsenal/status_bar01");
        imgStatusBar2 = GameUtil.loadImage(
                "arsenal/status_bar02");
        imgHpScore = GameUtil.loadImage("game/hp_and_score");
        imgStatusUp1 = GameUtil.loadImage(
                "game/statusbarup1");
        imgStatusUp2 = GameUtil.loadImage(
                "game/statusbarup2");
        imgMapFrame = GameUtil.loadImage("game/mapframe");
        imgMapCursor = GameUtil.loadImage("game/mapcursor");
        imgShadow = GameUtil.loadImage("arsenal/shadow");
        imgMonitor = GameUtil.loadImage("arsenal/monitor");
        imgFrame = GameUtil.loadImage("frame");
        imgLock = GameUtil.loadImage("arsenal/lock");
        imgOk = GameUtil.loadImage("arsenal/ok");
        okSprite = new Sprite("/arsenal/ok.sprite", imgOk);
        okAnim = new AnimPlayer(okSprite);
        imgUncertain = GameUtil.loadImage(
                "arsenal/uncertain");
        imgInfo = GameUtil.loadImage("game/information");
        imgSell = GameUtil.loadImage("game/sell");
        imgUpdate = GameUtil.loadImage("game/update");
        imgPrice = GameUtil.loadImage("game/price");
        imgNumbers = GameUtil.loadImage("game/large_numbers");
        imgFlag = GameUtil.loadImage("arsenal/flag");
        infoFile = GameUtil.loadText("info_help.bmt");
        helpTitles = new String[3];
        helpTitles[0] = GameUtil.extractSection(infoFile, "[Explain]", "!!", 0);
        helpTitles[1] = GameUtil.extractSection(infoFile, "[Control]", "!!", 0);
        helpTitles[2] = GameUtil.extractSection(infoFile, "[Tips]", "!!", 0);
        helpTexts = new String[3][];
        helpTexts[0] = GameUtil.wrapText(
                helpTitles[0], Config.font, 169);
        helpTexts[1] = GameUtil.wrapText(
                helpTitles[1], Config.font, 169);
        helpTexts[2] = GameUtil.wrapText(
                helpTitles[2], Config.font, 169);
        imgUpArrow = GameUtil.loadImage("menu/up_arrow");
        imgDownArrow = GameUtil.loadImage("menu/down_arrow");
        imgLeftArrow = GameUtil.loadImage("menu/left_arrow");
        imgRightArrow = GameUtil.loadImage("menu/right_arrow");
        imgFlyingPuppy = GameUtil.loadImage("game/flying_puppy");
        flyingPuppySprite = new Sprite("game/flying_puppy.sprite", imgFlyingPuppy);
        flyingPuppyAnim = new AnimPlayer(flyingPuppySprite);
        imgPuppyAppear = GameUtil.loadImage("game/puppy_appear");
        puppyAppearSprite = new Sprite("game/puppy_appear.sprite", imgPuppyAppear);
        puppyAppearAnim = new AnimPlayer(puppyAppearSprite);
        imgFive = GameUtil.loadImage("worldmap/five");
        fiveSprite = new Sprite("/worldmap/press_five.sprite", imgFive);
        fiveAnim = new AnimPlayer(fiveSprite);
    }

    /**
     * Drops references to the stage's images, sprites, lists and map so they can be garbage
     * collected. paint and tick read several of these without null checks, so they must not run
     * again until setStage and the loaders rebuild them.
     */
    public final void release() {
        tileMap = null;
        mapRes = null;
        enemies = null;
        units = null;
        waves = null;
        birds = null;
        birdSprites = null;
        birdImgs = null;
        unitAnim = null;
        frameAnim = null;
        frameSprite = null;
        mapFrameAnim = null;
        mapFrameSprite = null;
        imgFrame = null;
        imgMapFrame = null;
        selectorAnim = null;
        selectorSprite = null;
        imgSelRed = null;
        imgSelBlue = null;
        imgSelGreen = null;
        imgStatusBar1 = null;
        imgShadow = null;
        imgHpScore = null;
        imgMonitor = null;
        imgStatusBar2 = null;
        arsenalImgs = null;
        imgLock = null;
        okAnim = null;
        okSprite = null;
        imgOk = null;
        imgUncertain = null;
        imgStatusUp1 = null;
        imgStatusUp2 = null;
        cursorAnim = null;
        mapCursorSprite = null;
        imgMapCursor = null;
        towerImgs = null;
        towerTexts = null;
        projImgs = null;
        explodeImgs = null;
        towerSprites = null;
        projSprites = null;
        explodeSprites = null;
        mapRes = null;
        tileMap = null;
        enemyStopSprite = null;
        teleSprite = null;
        updatingSprite = null;
        buildingSprite = null;
        levelSprite = null;
        imgEnemyStop = null;
        imgBuilding = null;
        imgTeleporter = null;
        imgUpdating = null;
        imgNum = null;
        imgLevel = null;
        imgInfo = null;
        imgUpdate = null;
        imgSell = null;
        endAnim = null;
        endSprite = null;
        imgEnd = null;
        imgPlus = null;
        imgYellowNum = null;
        imgRank = null;
        imgFireRange = null;
        imgContinue = null;
        imgRestart = null;
        imgHelp = null;
        imgOptions = null;
        imgQuit = null;
        imgBtnMenu = null;
        imgBtnBuild = null;
        imgCursor = null;
        stageSelectAnim = null;
        stageSelectSprite = null;
        imgStageSelect = null;
        enemySlowSprite = null;
        imgEnemySlow = null;
        imgParachute = null;
        imgPrice = null;
        imgNumbers = null;
        imgUpArrow = null;
        imgDownArrow = null;
        imgLeftArrow = null;
        imgRightArrow = null;
        flyingPuppyAnim = null;
        flyingPuppySprite = null;
        imgFlyingPuppy = null;
        puppyAppearAnim = null;
        puppyAppearSprite = null;
        imgPuppyAppear = null;
        fiveAnim = null;
        fiveSprite = null;
        imgFive = null;
        imgFlag = null;
        tutorial = null;
        selectedUnit = null;
        buyPopAnim = null;
        buyPopSprite = null;
        imgBuyPop = null;
    }

    /**
     * Stage 0 is the only stage that creates a tutorial panel. Stages 0 to 2 share tile set
     * mapres1, 3 to 5 mapres2 and 6 to 8 mapres3.
     */
    private void loadMap1() {
        tutorial = new TutorialPanel(this);
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres1");
        tileMap = new TileMap("/map/map1.sce", (byte) 0);
    }

    private void loadMap2() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres1");
        tileMap = new TileMap("/map/map2.sce", (byte) 0);
    }

    private void loadMap3() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres1");
        tileMap = new TileMap("/map/map3.sce", (byte) 0);
    }

    private void loadMap4() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres2");
        tileMap = new TileMap("/map/map4.sce", (byte) 0);
    }

    private void loadMap5() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres2");
        tileMap = new TileMap("/map/map5.sce", (byte) 0);
    }

    private void loadMap6() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres2");
        tileMap = new TileMap("/map/map6.sce", (byte) 0);
    }

    private void loadMap7() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres3");
        tileMap = new TileMap("/map/map7.sce", (byte) 0);
    }

    private void loadMap8() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres3");
        tileMap = new TileMap("/map/map8.sce", (byte) 0);
    }

    private void loadMap9() {
        mapRes = new Image[1];
        mapRes[0] = GameUtil.loadImage("map/mapres3");
        tileMap = new TileMap("/map/map9.sce", (byte) 0);
    }

    /**
     * Draws one frame back to front: map, wave layer, enemies, units, effects, shells, birds, then
     * the screen's interface. On the battlefield the HUD goes over the cursor, minimap and ticker;
     * on other screens the HUD is drawn first and the screen's panel covers it. Messages, the
     * supply notice, the confirm dialog and the tutorial come last so they lie on top.
     */
    public final void paint(Graphics graphics) {
        // tileMap, waves and enemies are checked for null; units, effects, shells and birds are
        // only checked for emptiness and must already exist.
        if (tileMap != null) {
            tileMap.setScroll(camX, camY);
            tileMap.draw(graphics);
        }
        if (waves != null) {
            waves.paint(graphics);
        }
        if (enemies != null && !enemies.isEmpty()) {
            for (int i = 0; i < enemies.size; i++) {
                ((Enemy) enemies.get(i)).paint(graphics);
            }

        }
        if (!units.isEmpty()) {
            for (int i = 0; i < units.size; i++) {
                ((Unit) units.get(i)).paint(graphics);
            }

        }
        if (!effects.isEmpty()) {
            for (int i = 0; i < effects.size; i++) {
                ((Effect) effects.get(i)).paint(graphics);
            }

        }
        if (!shells.isEmpty()) {
            for (int i = 0; i < shells.size; i++) {
                ((Shell) shells.get(i)).paint(graphics);
            }

        }
        if (!birds.isEmpty()) {
            for (int i = 0; i < birds.size; i++) {
                ((Bird) birds.get(i)).paint(graphics);
            }

        }
        // Screens other than the battlefield get the HUD under their panels.
        if (screen != 0) {
            paintHud(graphics);
        }
        switch (screen) {
            case 4:
                paintDefeatNotice(graphics);
                break;
            case 5:
                paintVictoryNotice(graphics);
                break;
            case 0:
                paintWorld(graphics);
                break;
            case 1:
                paintArsenal(graphics);
                break;
            case 2:
                paintLoadout(graphics);
                break;
            case 3:
                paintUnitPanel(graphics);
                break;
            case 9:
                paintMenu(graphics);
                break;
            case 10:
                paintTipPage(graphics);
                break;
            case 11:
                paintBuyConfirm(graphics);
                break;
            default:
                break;
        }
        // The battlefield draws the HUD after its overlays, and the wave info above that.
        if (screen == 0) {
            paintHud(graphics);
            paintWaveInfo(graphics);
        }
        paintNoMoneyMsg(graphics);
        paintUnlockMsg(graphics);
        paintFullMsg(graphics);
        paintChosenMsg(graphics);
        paintFlash(graphics);
        if (screen != 0) {
            paintWaveInfo(graphics);
        }
        // The supply notice is drawn only when supply drops can happen.
        if (app.data.progress >= 1 || stage == 8) {
            paintSupplyNotice(graphics);
        }
        paintConfirm(graphics);
        // The tutorial is drawn last so it covers every other layer.
        if (tutorialOn && tutorial != null) {
            tutorial.paint(graphics);
        }
    }

    /**
     * Draws the top-right status panels, the bottom status bars and the numbers for gold,
     * population, score, lives and waves, plus wave-specific and stage 8 widgets. Numbers use
     * imgNum digits; the score shown is app.data.score, or endlessScore on stage 8.
     */
    private void paintHud(Graphics graphics) {
        Painter.drawImage(graphics, imgStatusUp2, 320 - imgStatusUp2.getWidth(), 0, 0);
        Painter.drawImage(graphics, imgStatusUp1, 320 - imgStatusUp1.getWidth(), imgStatusUp2.getHeight(), 0);
        Painter.drawLine(graphics, 93, 3, 91, 9, 0xffffff);
        Painter.drawImage(graphics, imgStatusBar1, 0, 240 - imgStatusBar1.getHeight(), 0);
        Painter.drawImage(graphics, imgStatusBar2, 0, 240 - imgStatusBar1.getHeight() - imgStatusBar2.getHeight(), 0);
        Painter.drawImage(graphics, imgHpScore, 67, 223, 0);
        // Before each fifth wave, such as wave index 4 shown as wave 5, this animation plays state
        // 1 while the wave is spawning and state 0 otherwise; it is hidden on the defeat and
        // victory screens.
        if ((waves.wave + 1) % 5 == 0 && screen != 4 && screen != 5) {
            if (!waves.spawning) {
                if (flyingPuppyAnim.state != 0) {
                    flyingPuppyAnim.setState(0);
                }
            } else if (flyingPuppyAnim.state != 1) {
                flyingPuppyAnim.setState(1);
            }
            flyingPuppyAnim.draw(graphics, 50, 295);
        }
        // On a fifth wave or the wave before it, from index 1 on, this animation shows while 1 to
        // 6 enemies remain, for example at wave index 9 with 3 enemies left.
        if (waves.wave > 0 && (waves.wave % 5 == 0 || (waves.wave + 1) % 5 == 0) && waves.enemyCount > 0 && waves.enemyCount < 7) {
            puppyAppearAnim.draw(graphics, 55, 295);
        }
        // gold
        Painter.drawNumber(graphics, imgNum, economy.gold, 205, 3, 5, 7, 1, false, 24);
        // population
        Painter.drawNumber(graphics, imgNum, economy.maxPop, 115, 3, 5, 7, 1, false, 24);
        // Population is drawn as the current count at x 90 and the maximum at x 115.
        Painter.drawNumber(graphics, imgNum, economy.pop, 90, 3, 5, 7, 1, false, 24);
        // score
        if (stage != 8) {
            Painter.drawNumber(graphics, imgNum, app.data.score, 179, 226, 5, 7, 1, false, 24);
        } else {
            Painter.drawNumber(graphics, imgNum, app.data.endlessScore, 179, 226, 5, 7, 1, false, 24);
        }
        // hp
        Painter.drawNumber(graphics, imgNum, lives, 97, 226, 5, 7, 1, false, 24);
        if (stage != 8) {
            // wave
            Painter.drawNumber(graphics, imgNum, waves.wave + 1, 76, 209, 5, 7, 1, false, 24);
            Painter.drawNumber(graphics, imgNum, waves.totalWaves, 91, 209, 5, 7, 1, false, 24);
        } else {
            // Stage 8 has no total wave count, so that area is painted black and the current wave
            // is drawn where the total would be.
            Painter.fillRect(graphics, 65, 207, 26, 10, 0);
            Painter.drawNumber(graphics, imgNum, waves.wave + 1, 91, 209, 5, 7, 1, false, 24);
        }
        if (stage != 8) {
            // rank
            Painter.drawImage(graphics, imgRank, 320, 0, 24);
        } else if (buyPopAnim != null) {
            // State 0 when gold is at least 5000, state 1 otherwise.
            if (economy.gold >= 5000) {
                if (buyPopAnim.state != 0) {
                    buyPopAnim.setState(0);
                }
            } else if (buyPopAnim.state != 1) {
                buyPopAnim.setState(1);
            }
            buyPopAnim.draw(graphics, 308, 0);
        }
        switch (screen) {
            case 0:
                // The menu and build button images show only on the battlefield in selection mode.
                if (subScreen == 0) {
                    Painter.drawImage(graphics, imgBtnMenu, 6, 240, 36);
                    Painter.drawImage(graphics, imgBtnBuild, 314, 240, 40);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows economy.popPrice as the price for 5 more population.
     */
    private void paintBuyConfirm(Graphics graphics) {
        // The minimap is drawn under the dialog; on this screen tick only advances the minimap
        // animation.
        paintMinimap(graphics);
        GameCanvas.drawPanel(graphics, 160, 120, 200, 150, 3);
        Painter.drawString(graphics, new StringBuffer("Xác nhận mua").append(economy.popPrice).append("Tiền").toString(), 160, 131 - Config.lineHeight, 0xffffff, 17);
        Painter.drawString(graphics, "Mua 5 điểm chứa lính?", 160, 131 + Config.lineHeight, 0xffffff, 17);
    }

    /**
     * Shows three tip pages over the minimap; each page's text appears after 5 frames and is
     * revealed by app.frameCount, which keyTip resets on each page turn. Pages beyond 2 draw
     * nothing.
     */
    private void paintTipPage(Graphics graphics) {
        paintMinimap(graphics);
        if (app.frameCount >= 5) {
            switch (app.tipPage) {
                case 0:
                    GameCanvas.drawPanel(graphics, 8, 97, 223, 122, 20);
                    GameCanvas.drawTextBox(graphics, "Kiểm tra quân trang trong khoảng thời gian để đưa vật liệu trong phạm vi đến điểm bắt đầu chiến trường.", 18, 107, 203, 102, app.frameCount, 0xffffff);
                    fiveAnim.draw(graphics, 211, 194);
                    return;
                case 1:
                    GameCanvas.drawPanel(graphics, 8, 97, 223, 122, 20);
                    GameCanvas.drawTextBox(graphics, "Vật liệu sẽ được nhắc nhở để Dahouleida (trên bên phải của màn hình nhắn tin).", 18, 107, 203, 102, app.frameCount, 0xffffff);
                    fiveAnim.draw(graphics, 211, 194);
                    return;
                case 2:
                    GameCanvas.drawPanel(graphics, 8, 97, 223, 122, 20);
                    GameCanvas.drawTextBox(graphics, "Vật liệu xem có thể mở một bản đồ nhỏ để xem các nơi hạ cánh, kích con trỏ di chuyển vật liệu với phím 5/OK để lấy nguồn cung cấp.", 18, 107, 203, 102, app.frameCount, 0xffffff);
                    fiveAnim.draw(graphics, 211, 194);
                default:
                    return;
            }
        }
    }

    /**
     * Draws the pause menu over the minimap and ticker. The backdrop is endAnim in state 4, except
     * on the help page, which uses frameAnim in state 3.
     */
    private void paintMenu(Graphics graphics) {
        paintMinimap(graphics);
        if (!app.data.helpOff) {
            paintTicker(graphics);
        }
        if (menuPage != 3) {
            if (endAnim.state != 4) {
                endAnim.setState(4);
            }
            endAnim.draw(graphics, 160, 120);
        } else {
            if (frameAnim.state != 3) {
                frameAnim.setState(3);
            }
            frameAnim.draw(graphics, 160, 230);
        }
        switch (menuPage) {
            case 0:
                Painter.drawImage(graphics, imgContinue, 160, 60, 17);
                Painter.drawImage(graphics, imgRestart, 160, 85, 17);
                Painter.drawImage(graphics, imgHelp, 160, 110, 17);
                Painter.drawImage(graphics, imgOptions, 160, 135, 17);
                Painter.drawImage(graphics, imgQuit, 160, 160, 17);
                // The cursor sits 9 pixels above each row: rows are at 60, 85, 110, 135 and 160,
                // and row 2 puts it at 51 + 50 = 101.
                Painter.drawImage(graphics, imgCursor, 160, 51 + 25 * menuIdx, 17);
                return;
            case 1:
                Painter.drawString(graphics, "Bạn có chắc chắn bắt đầu", 160, 120, 0xffff, 33);
                return;
            case 2:
                Painter.drawString(graphics, "Bạn có chắc chắn trở lại menu chính", 160, 120, 0xffff, 33);
                return;
            case 3:
                Painter.drawImage(graphics, imgHelp, 160, 20, 17);
                if (helpTab < 3) {
                    for (int j = 0; j < helpLines; j++) {
                        // Draws helpLines lines starting at helpScroll, so the section must hold
                        // at least helpLines lines.
                        Painter.drawString(graphics, helpTexts[helpTab][helpScroll + j], 60, 50 + j * Config.lineHeight, 0xffff, 20);
                    }

                    Painter.drawLine(graphics, 260, 198, 260, 50, 0xffff);
                    // A scroll bar on a 148-pixel track from y 50: for 30 lines with 9 visible at
                    // scroll 3, the thumb starts at 50 + 3 * 148 / 30 = 64 and is 9 * 148 / 30 =
                    // 44 pixels tall.
                    Painter.fillRect(graphics, 257, 50 + helpScroll * 148 / helpTexts[helpTab].length, 7, helpLines * 148 / helpTexts[helpTab].length, 0xffff);
                    Painter.drawImage(graphics, imgUpArrow, 260, 45, 3);
                    Painter.drawImage(graphics, imgDownArrow, 260, 203, 3);
                    Painter.drawImage(graphics, imgLeftArrow, 124, 206, 3);
                    Painter.drawImage(graphics, imgRightArrow, 171, 206, 3);
                    // Three page dots between the arrows; the current tab's dot is the larger
                    // 5-pixel box.
                    switch (helpTab) {
                        case 0:
                            Painter.drawBox(graphics, 135, 204, 5, 5, 0xffff);
                            Painter.drawBox(graphics, 146, 205, 3, 3, 0xffff);
                            Painter.drawBox(graphics, 156, 205, 3, 3, 0xffff);
                            return;
                        case 1:
                            Painter.drawBox(graphics, 136, 205, 3, 3, 0xffff);
                            Painter.drawBox(graphics, 145, 204, 5, 5, 0xffff);
                            Painter.drawBox(graphics, 156, 205, 3, 3, 0xffff);
                            return;
                        case 2:
                            Painter.drawBox(graphics, 136, 205, 3, 3, 0xffff);
                            Painter.drawBox(graphics, 146, 205, 3, 3, 0xffff);
                            Painter.drawBox(graphics, 155, 204, 5, 5, 0xffff);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                Painter.drawImage(graphics, imgOptions, 160, 60, 17);
                // The focused option row is wrapped in angle brackets: row 0 is music and row 1
                // the help ticker, read from app.soundOn and app.data.helpOff.
                switch (menuIdx) {
                    case 0:
                        if (app.soundOn) {
                            Painter.drawString(graphics, "< Nhạc : mở >", 160, 100, 0xffff, 17);
                        } else {
                            Painter.drawString(graphics, "<Nhạc : tắt >", 160, 100, 0xffff, 17);
                        }
                        if (!app.data.helpOff) {
                            Painter.drawString(graphics, "Trợ giúp: mở", 160, 120, 0xffff, 17);
                        } else {
                            Painter.drawString(graphics, "Trợ giúp: tắt", 160, 120, 0xffff, 17);
                        }
                        break;
                    case 1:
                        if (app.soundOn) {
                            Painter.drawString(graphics, "Âm thanh: mở", 160, 100, 0xffff, 17);
                        } else {
                            Painter.drawString(graphics, "Âm thanh: tắt", 160, 100, 0xffff, 17);
                        }
                        if (!app.data.helpOff) {
                            Painter.drawString(graphics, "< Trợ giúp : mở >", 160, 120, 0xffff, 17);
                        } else {
                            Painter.drawString(graphics, "< Trợ giúp : tắt >", 160, 120, 0xffff, 17);
                        }
                        break;
                    default:
                        return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The prompt appears only once tickVictory has moved endAnim to state 3, and blinks by hiding
     * on frames where app.frameCount is a multiple of 5.
     */
    private void paintVictoryNotice(Graphics graphics) {
        paintMinimap(graphics);
        endAnim.draw(graphics, 160, 120);
        if (endAnim.state == 3 && app.frameCount % 5 != 0) {
            Painter.drawString(graphics, "Nhấn phím bất kỳ để tiếp tục", 160, 140, 0xffff, 17);
        }
    }

    /**
     * Works like the victory notice, with state 2 set by tickDefeat.
     */
    private void paintDefeatNotice(Graphics graphics) {
        paintMinimap(graphics);
        endAnim.draw(graphics, 160, 120);
        if (endAnim.state == 2 && app.frameCount % 5 != 0) {
            Painter.drawString(graphics, "Nhấn phím bất kỳ để tiếp tục", 160, 140, 0xffff, 17);
        }
    }

    /**
     * Draws the cursor for the current battlefield mode, the minimap, the ticker unless help is
     * off, the wave notices, and a debug grid when Config.debugGrid is set.
     */
    public final void paintWorld(Graphics graphics) {
        switch (subScreen) {
            case 0:
                paintSelectMarker(graphics);
                break;
            case 1:
                paintPlaceMarker(graphics);
                break;
        }
        paintMinimap(graphics);
        if (!app.data.helpOff) {
            paintTicker(graphics);
        }
        paintWaveNotice(graphics);
        if (Config.debugGrid) {
            int color = graphics.getColor();
            graphics.setColor(0, 255, 0);

            // Grid lines are drawn in screen coordinates; they match tile edges because the camera
            // only moves in 32-pixel steps.
            for (int i = 0; i <= 7; i++) {
                graphics.drawLine(0, i * 32, 320, i * 32);
            }

            for (int i = 0; i <= 10; i++) {
                graphics.drawLine(i * 32, 0, i * 32, 240);
            }
            graphics.setColor(0xff00);
            // For each visible tile, a red box marks any layer tile with flag 1, and the grid
            // value is printed when it is not 0.
            for (int i = camX / 32; i <= (camX + 320) / 32; i++) {
                for (int j = camY / 32; j < (camY + 240) / 32; j++) {

                    for (int k = 0; k < tileMap.layers; k++) {
                        if (tileMap.layerTile(k, i, j) >= 1 && tileMap.hasFlag(tileMap.layerTile(k, i, j), (byte) 1)) {
                            graphics.setColor(0xff0000);
                            graphics.drawRect(i * 32 - camX + 1, j * 32 - camY + 1, 30, 30);
                        }
                    }

                    graphics.setColor(0xffffff);
                    if (tileMap.tileAt(i, j) != 0) {
                        graphics.drawString(String.valueOf(tileMap.tileAt(i, j)), i * 32 - camX, j * 32 - camY, 0);
                    }
                }

            }

            // Restores the colour read before the grid so later drawing is unaffected.
            graphics.setColor(color);
        }
    }

    /**
     * Draws the arsenal: a row of six slots and an OK button at the top and a 3-by-4 grid of unit
     * types below. Equipped types get a red frame and the rest blue; locked types show a lock.
     */
    private void paintArsenal(Graphics graphics) {
        paintMinimap(graphics);
        GameCanvas.drawPanel(graphics, 160, 120, 310, 230, 3);
        Painter.drawLine(graphics, 20, 45, 300, 45, 0xffff);
        Painter.drawLine(graphics, 20, 150, 300, 150, 0xffff);
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 4; k++) {
                if (!equipped[i * 4 + k]) {
                    Painter.drawImage(graphics, imgSelBlue, 137 + k * 31, 50 + i * 31, 0);
                } else {
                    Painter.drawImage(graphics, imgSelRed, 137 + k * 31, 50 + i * 31, 0);
                }
                if (app.data.unlocked()[i * 4 + k]) {
                    Painter.drawImage(graphics, arsenalImgs[i * 4 + k], 137 + k * 31, 50 + i * 31, 0);
                } else {
                    Painter.drawImage(graphics, imgLock, 137 + k * 31, 50 + i * 31, 0);
                }
            }

        }

        // While browsing the grid: selector, preview, price, description, and a flag over the slot
        // being filled at 50 + slotIdx * 30 + 15.
        if (!pickingSlot) {
            selectorAnim.draw(graphics, 137 + arsenalIdx % 4 * 31, 50 + arsenalIdx / 4 * 31);
            paintPreview(graphics, arsenalIdx, 50, 75);
            if (arsenalIdx >= 0) {
                Painter.drawImage(graphics, imgPrice, 90, 130, 24);
                Painter.drawNumber(graphics, imgNumbers, Unit.getCost(arsenalIdx), 95, 132, 8, 12, 1, false, 20);
            }
            paintUnitInfo(graphics, arsenalIdx);
            Painter.drawImage(graphics, imgFlag, 50 + slotIdx * 30 + 15, 45, 33);
        }
        for (int i = 0; i < 7; i++) {
            Painter.drawImage(graphics, imgSelBlue, 50 + i * 30, 10, 0);
            // Slots at or past app.data.slotCount() are drawn locked; with 3 slots, positions 3 to
            // 5 show the lock.
            if (i < 6) {
                if (app.data.slotCount() > i) {
                    if (slots[i] == -1) {
                        Painter.drawImage(graphics, imgUncertain, 50 + i * 30, 10, 0);
                    } else {
                        Painter.drawImage(graphics, arsenalImgs[slots[i]], 50 + i * 30, 10, 0);
                    }
                } else {
                    Painter.drawImage(graphics, imgLock, 50 + i * 30, 10, 0);
                }
            } else if (i == 6) {
                // The OK button plays normally when every available slot is filled and is drawn
                // with the extra arguments otherwise.
                if (allSlotsFilled()) {
                    okAnim.draw(graphics, 50 + i * 30, 10);
                } else {
                    okAnim.draw(graphics, 50 + i * 30, 10, 0, (byte) 0);
                }
            }
        }

        // On the slot row the selector sits over the slot or OK, and a filled slot shows its
        // unit's preview and price.
        if (pickingSlot) {
            selectorAnim.draw(graphics, 50 + slotIdx * 30, 10);
            if (slotIdx < 6 && slots[slotIdx] != -1 && unitAnim != null) {
                paintPreview(graphics, slots[slotIdx], 50, 75);
                if (slots[slotIdx] >= 0) {
                    Painter.drawImage(graphics, imgPrice, 90, 130, 24);
                    Painter.drawNumber(graphics, imgNumbers, Unit.getCost(slots[slotIdx]), 95, 132, 8, 12, 1, false, 20);
                }
            }
            GameCanvas.drawTextBox(graphics, "Nhấn phím 'OK' để chọn dưới đây", 50, 155, 220, 70, textScroll++, 0xffff);
        }
    }

    /**
     * Draws the loadout as 2 columns by 3 rows at x 180 + 35 * column, y 30 + 35 * row; the index
     * column + row * 2 matches loadIdx. Empty cells (-1) show a lock.
     */
    private void paintLoadout(Graphics graphics) {
        paintMinimap(graphics);
        GameCanvas.drawPanel(graphics, 160, 120, 310, 230, 3);

        Painter.drawLine(graphics, 30, 145, 290, 145, 0xffff);
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                Painter.drawImage(graphics, imgSelBlue, 180 + j * 35, 30 + i * 35, 0);
                if (loadout[j + i * 2] >= 0) {
                    Painter.drawImage(graphics, arsenalImgs[loadout[j + i * 2]], 180 + j * 35, 30 + i * 35, 0);
                } else if (loadout[j + i * 2] == -1) {
                    Painter.drawImage(graphics, imgLock, 180 + j * 35, 30 + i * 35, 0);
                }
                if (j + i * 2 == loadIdx) {
                    selectorAnim.draw(graphics, 180 + j * 35, 30 + i * 35);
                }
            }

        }

        // paintPreview ignores negative types, so an empty cell shows no preview.
        paintPreview(graphics, loadout[loadIdx], 65, 60);
        if (loadout[loadIdx] >= 0 && loadout[loadIdx] < 12) {
            Painter.drawImage(graphics, imgPrice, 100, 120, 24);
            Painter.drawNumber(graphics, imgNumbers, Unit.getCost(loadout[loadIdx]), 105, 122, 8, 12, 1, false, 20);
        }
        paintUnitInfo(graphics, loadout[loadIdx]);
    }

    /**
     * Draws the unit panel for selectedUnit with sell, upgrade and info rows at y 25, 57 and 89;
     * the selector at 18 + 32 * buyIdx sits 7 pixels above the focused row.
     */
    private void paintUnitPanel(Graphics graphics) {
        paintMinimap(graphics);
        if (frameAnim.state != 1) {
            frameAnim.setState(1);
        }
        frameAnim.draw(graphics, 200, 240 - imgStatusBar1.getHeight());
        Painter.drawImage(graphics, imgSell, 275, 25, 0);
        Painter.drawImage(graphics, imgUpdate, 275, 57, 0);
        Painter.drawImage(graphics, imgInfo, 275, 89, 0);
        selectorAnim.draw(graphics, 266, 18 + 32 * buyIdx);
        switch (buyIdx) {
            case 0:
                // The sell row shows the refund from getSellValue.
                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá:").append(selectedUnit.getSellValue()).toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                return;
            case 1:
                // Upgrade text depends on the current level, then the unit type; levels 0 to 2
                // show getUpgradeCost and a description, level 3 a top-level notice with no cost.
                switch (selectedUnit.level) {
                    case 0:
                        switch (selectedUnit.type) {
                            case 4:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.")
                                        .append("Tốc độ tấn công tăng lên một chút.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 10:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng nhẹ tỷ lệ cung cấp.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            default:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                        }
                    case 1:
                        switch (selectedUnit.type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện sức mạnh tấn công hơn.")
                                        .append("Tốc độ tấn công tăng lên một chút.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 4:
                            case 5:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 6:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.")
                                        .append("Sự gia tăng tốc độ tấn công nhỏ.    /n").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 7:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện sức mạnh tấn công hơn.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 8:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện sức mạnh tấn công hơn.")
                                        .append("Sự gia tăng tốc độ tấn công nhỏ.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 9:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện sức mạnh tấn công hơn.")
                                        .append("\u00a0Cải thiện tốc độ tấn công nhiều hơn nữa.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 10:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện tốc độ của nguồn cung cấp nhiều hơn nữa.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                break;
                            case 11:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện sức mạnh tấn công hơn.")
                                        .append("Tăng ít tốc độ tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        switch (selectedUnit.type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện rất nhiều sức mạnh tấn công.")
                                        .append("Tốc độ tấn công tăng lên một chút.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 4:
                            case 5:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện rất nhiều sức mạnh tấn công.")
                                        .append("Cải thiện tốc độ tấn công nhiều hơn nữa.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 6:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 7:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện rất nhiều sức mạnh tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 8:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.")
                                        .append("Sự gia tăng tốc độ tấn công nhỏ.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 9:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Tăng trung bình sức mạnh tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            case 10:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện tốc độ của nguồn cung cấp nhiều hơn nữa.")
                                        .append("Cải thiện một chút nạp tiền.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                break;
                            case 11:
                                GameCanvas.drawTextBox(graphics, new StringBuffer("Giá nâng cấp:").append(selectedUnit.getUpgradeCost())
                                        .append(" \n").append("Cải thiện rất nhiều sức mạnh tấn công.")
                                        .append("Tăng ít tốc độ tấn công.").toString(), 100, 148, 201, 55, textScroll++, 0xffff);
                                return;
                            default:
                                break;
                        }
                        return;
                    case 3:
                        GameCanvas.drawTextBox(graphics, "Các đơn vị có mức cao nhất.", 100, 148, 201, 55, textScroll++, 0xffff);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                String info;
                // Combat units list attack, interval, range, squad size, damage kind and any
                // special; type 10 instead shows its supply interval and amount, read from
                // getInterval and getAttack.
                if (selectedUnit.type != 10) {
                    info = new StringBuffer("Tấn công:").append(Unit.getAttack(selectedUnit.type, selectedUnit.level)).append(" \n").toString();
                    info = new StringBuffer(info).append("Khoảng thời gian tấn công:")
                            .append(Unit.getInterval(selectedUnit.type, selectedUnit.level)).append(" \n").toString();
                    info = new StringBuffer(info).append("Phạm vi:").append(Unit.getRange(selectedUnit.type))
                            .append(" \n").toString();
                    info = new StringBuffer(info).append("Bị chiếm đóng bởi số lính:")
                            .append(Unit.getSquadSize(selectedUnit.type)).append(" \n").toString();
                    switch (selectedUnit.type) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 7:
                        case 11:
                            info = new StringBuffer(info).append("Kiểu thiệt hại: đơn").toString();
                            break;
                        case 2:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                            info = new StringBuffer(info).append("Kiểu thiệt hại: nhóm").toString();
                            break;
                        default:
                            break;
                    }
                    switch (selectedUnit.type) {
                        case 1:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: xác suất chóng mặt").toString();
                            break;
                        case 3:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: giảm tốc").toString();
                            break;
                        case 4:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: xác suất tăng đột biến").toString();
                            break;
                        case 5:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: để giảm áo giáp, thiết bị").toString();
                            break;
                        case 7:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: loại bỏ áo giáp").toString();
                            break;
                        case 11:
                            info = new StringBuffer(info).append("Tính năng đặc biệt: không giới hạn nâng cấp").toString();
                            break;
                        default:
                            break;
                    }
                } else {
                    info = new StringBuffer("Cung cấp tần số:").append(Unit.getInterval(selectedUnit.type, selectedUnit.level))
                            .append(" \n").toString();
                    info = new StringBuffer(info).append("Nạp tiền:").append(Unit.getAttack(selectedUnit.type, selectedUnit.level))
                            .toString();
                }
                GameCanvas.drawTextBox(graphics, info, 100, 148, 201, 55, textScroll++, 0xffff);
                break;
            default:
                break;
        }
    }

    /**
     * The cursor is drawn 8 pixels above its tile's screen position.
     */
    private void paintSelectMarker(Graphics graphics) {
        cursorAnim.draw(graphics, cursorX - camX, cursorY - camY - 8);
    }

    /**
     * In placing mode draws the unit being placed, its fire range and the cursor on top; types
     * outside 0 to 11 draw nothing.
     */
    private void paintPlaceMarker(Graphics graphics) {
        switch (loadout[loadIdx]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                ghostAnim.draw(graphics, cursorX - camX, cursorY - camY - 8, 0, (byte) 0);
                paintFootprint(placeRange, graphics, cursorX, cursorY, loadout[loadIdx]);
                cursorAnim.draw(graphics, cursorX - camX, cursorY - camY - 8);
                break;
            case 5:
            case 7:
            case 8:
            case 9:
                ghostAnim.draw(graphics, cursorX - camX, cursorY - camY - 8, 0, (byte) 0);
                paintFootprint(placeRange, graphics, cursorX, cursorY, loadout[loadIdx]);
                cursorAnim.draw(graphics, cursorX - camX, cursorY - camY - 8);
                break;
            case 6:
                ghostAnim.draw(graphics, cursorX - camX, cursorY - camY - 8, 0, (byte) 0);
                paintFootprint(placeRange, graphics, cursorX, cursorY, loadout[loadIdx]);
                cursorAnim.draw(graphics, cursorX - camX, cursorY - camY - 8);
                break;
            default:
                return;
        }
    }

    /**
     * Advances the current screen one step. Screens 1, 2, 3 and 11 have no update, so the battle
     * stands still while they are open; the minimap animation advances on every screen.
     */
    public final void tick() {
        switch (screen) {
            case 0:
                updateWorld();
                break;
            case 4:
                tickDefeat();
                break;
            case 5:
                tickVictory();
                break;
            case 9:
                tickMenu();
                break;
            case 10:
                tickTip();
                break;
            default:
                break;
        }
        updateMinimap();
    }

    private void tickTip() {
        app.frameCount++;
    }

    private void tickMenu() {
        app.frameCount++;
    }

    /**
     * Once the opening animation finishes, state 3 lets paintVictoryNotice show its prompt and
     * keyVictory proceed.
     */
    private void tickVictory() {
        if (endAnim.done && endAnim.state != 3) {
            endAnim.setState(3);
        }

        app.frameCount++;
    }

    /**
     * Once the opening animation finishes, state 2 lets the defeat prompt show and keyDefeat
     * proceed.
     */
    private void tickDefeat() {
        if (endAnim.done && endAnim.state != 2) {
            endAnim.setState(2);
        }
        app.frameCount++;
    }

    /**
     * One battlefield tick: cursor state, waves, units, effects and shells, selection, supply and
     * bird spawns, held-key repeat, the end-of-stage test and the counters.
     */
    private void updateWorld() {
        switch (subScreen) {
            case 0:
                updateSelectMarker();
                break;
            case 1:
                updatePlacementMarker();
                break;
        }
        if (!tutorialOn) {
            // waves.update() runs only outside the tutorial, so waveCountdown keeps its last value
            // while the tutorial is on.
            waveCountdown = waves.update();
        }

        if (!units.isEmpty()) {
            for (int i = 0; i < units.size; i++) {
                ((Unit) units.get(i)).update();
            }

        }
        if (!effects.isEmpty()) {
            for (int i = 0; i < effects.size; i++) {
                ((Effect) effects.get(i)).update();
            }

        }
        if (!shells.isEmpty()) {
            for (int i = 0; i < shells.size; i++) {
                ((Shell) shells.get(i)).update();
            }

        }
        // Resets selection to the first active unit in list order on every tick; the unit panel
        // and the supply pickup then use it.
        for (int i = 0; i < units.size; i++) {
            Unit unit = (Unit) units.get(i);
            if (unit.active) {
                selectedUnit = unit;
                break;
            }
        }
        if (!tutorialOn) {
            if (app.data.progress >= 1 || stage == 8) {
                spawnParachute();
            }
            spawnBird();
        }
        // holding a direction key repeats the move after a short delay
        if (scrollDir != 0) {
            // The first step is taken in the key handler. While the key is still held, steps
            // repeat every tick from the fifth tick on, with the limits of the mode's key handler.
            // The numbers below are for selecting; placing, the cursor stays a tile further from
            // the right and bottom edges and the camera follows 32 px later.
            int margin = subScreen == 1 ? 32 : 0;
            if (scrollTicks >= 5) {
                switch (scrollDir) {
                    case 1:
                        // Example with margin 0: cursorY 96 and camY 32 move to cursorY 64; 64 -
                        // 32 = 32 is below 64, so the camera moves up to 0.
                        if (cursorY >= 32) {
                            cursorY -= 32;
                            if (cursorY - camY < 64 - margin && camY >= 32) {
                                camY -= 32;
                            }
                        }
                        break;
                    case 2:
                        // With margin 0 the cursor can reach heightPx - 32, the top of the last
                        // row: with heightPx 480 that is 448. With margin 32 it stops one row
                        // higher, at 416.
                        if (cursorY + 32 <= tileMap.heightPx() - 32 - margin) {
                            cursorY += 32;
                            if ((camY + 240) - cursorY - 32 < 64 - margin && camY + 240 <= tileMap.heightPx() - 32) {
                                camY += 32;
                            }
                        }
                        break;
                    case 3:
                        if (cursorX >= 32) {
                            cursorX -= 32;
                            if (cursorX - camX < 64 - margin && camX >= 32) {
                                camX -= 32;
                            }
                        }
                        break;
                    case 4:
                        // The right limit uses the cursor sprite's frame width rather than a tile
                        // width.
                        if (cursorX + cursorAnim.frameWidth() <= tileMap.widthPx() - 32 - margin) {
                            cursorX += 32;
                            if ((camX + 320) - cursorX - 32 < 32 - margin && camX + 320 <= tileMap.widthPx() - 32) {
                                camX += 32;
                            }
                        }
                        break;
                }
            }
            scrollTicks++;
        } else {
            scrollTicks = 0;
        }
        // Victory needs waves.finalWave set, lives left and no enemies on the field.
        if (waves.finalWave && lives > 0 && enemies.isEmpty()) {
            enterScreen(5);
        }
        if (app.data.allCleared()) {
            stageDone = true;
        } else {
            stageDone = false;
        }
        // parachuteTick stops at parachuteDelay; because spawnParachute compares for equality, a
        // failed drop is tried again every tick until a free tile is found.
        if ((app.data.progress >= 1 || stage == 8) && parachuteTick < parachuteDelay && !tutorialOn) {
            parachuteTick++;
        }
        if (!tutorialOn) {
            birdTick++;
        }
        // Runs on every battlefield tick, also while the ticker is hidden; paintTicker wraps it.
        tickerPos++;
    }

    /**
     * Cursor state 1 over a buildable tile, 0 otherwise; canBuildAt does not look at occupancy, so
     * an occupied buildable tile also shows state 1.
     */
    private void updateSelectMarker() {
        if (canBuildAt(cursorX, cursorY) && cursorAnim.state != 1) {
            cursorAnim.setState(1);
        }
        if (!canBuildAt(cursorX, cursorY) && cursorAnim.state != 0) {
            cursorAnim.setState(0);
        }
    }

    /**
     * Picks the cursor state from the unit's footprint and whether it fits: single-tile types use
     * 2 or 0, 2-by-2 types 5 or 3, and type 6 8 or 6.
     */
    private void updatePlacementMarker() {
        boolean placeable = canPlaceAt(cursorX, cursorY);
        boolean blocked = isBlockedAny(cursorX, cursorY);
        if (placeable && !blocked) {
            switch (loadout[loadIdx]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 10:
                case 11:
                    if (cursorAnim.state != 2) {
                        cursorAnim.setState(2);
                    }
                    break;

                case 5:
                case 7:
                case 8:
                case 9:
                    if (cursorAnim.state != 5) {
                        cursorAnim.setState(5);
                    }
                    break;
                case 6:
                    if (cursorAnim.state != 8) {
                        cursorAnim.setState(8);
                    }
                    break;
            }

        }
        if (!placeable || blocked) {
            switch (loadout[loadIdx]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 10:
                case 11:
                    if (cursorAnim.state != 0) {
                        cursorAnim.setState(0);
                    }
                    break;

                case 5:
                case 7:
                case 8:
                case 9:
                    if (cursorAnim.state != 3) {
                        cursorAnim.setState(3);
                    }
                    break;
                case 6:
                    if (cursorAnim.state != 6) {
                        cursorAnim.setState(6);
                    }
                    break;
            }

        }
    }

    /**
     * Routes a key press. The tutorial sees it first and may consume it; otherwise the arsenal
     * confirm dialog takes every key while open, and else the current screen's handler runs.
     */
    public final void keyPressed(int key) {
        boolean actionConsumed = false;
        if (tutorialOn && tutorial != null) {
            actionConsumed = tutorial.onKey(key);
        }
        if (!actionConsumed) {
            if (confirming) {
                keyConfirm(key);
            } else {
                switch (screen) {
                    case 1:
                        keyArsenal(key);
                        break;
                    case 2:
                        keyLoadout(key);
                        break;
                    case 3:
                        keyUnitPanel(key);
                        break;
                    case 4:
                        keyDefeat(key);
                        break;
                    case 5:
                        keyVictory(key);
                        break;
                    case 0:
                        keyWorld(key);
                        break;
                    case 9:
                        keyMenu(key);
                        break;
                    case 10:
                        keyTip(key);
                        break;
                    case 11:
                        keyBuyConfirm(key);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the battlefield tracks held keys; other screens ignore releases.
     */
    public final void keyReleased(int key) {
        switch (screen) {
            case 0:
                stopScroll(key);
                break;
            default:
                break;
        }
    }

    /**
     * One key cancels and the other buys. A purchase pays economy.popPrice and adds 5 population.
     * Too little gold shows the no-money message. Both paths return to the battlefield.
     */
    private void keyBuyConfirm(int key) {
        // Key -7 cancels and -6 buys.
        switch (key) {
            case -7:
                enterScreen(0);
                break;
            case -6:
                // Example: with popPrice 1000 and 1200 gold, 1000 is paid and the maximum
                // population rises by 5; with 900 gold nothing is paid and the no-money message
                // shows.
                if (economy.gold >= economy.popPrice) {
                    economy.pay(economy.popPrice);
                    economy.addMaxPop(5);
                    enterScreen(0);
                    return;
                }
                noMoney = true;
                enterScreen(0);
                break;
        }
    }

    /**
     * Each select press turns to the next tip page and restarts its text reveal; on page 2 it also
     * returns to the battlefield in selection mode, though tipPage still rises to 3.
     */
    private void keyTip(int key) {
        switch (key) {
            case -6:
            case -5:
            case 103:
                if (app.tipPage >= 2) {
                    enterScreen(0);
                    enterSubScreen(0);
                }
                app.frameCount = 0;
                app.tipPage++;
                break;
            default:
                break;
        }
    }

    /**
     * Handles the pause menu by page. Back on the main list resumes the battlefield in selection
     * mode and on other pages returns to the main list. Left and right switch help tabs or toggle
     * options; up and down move rows or scroll help.
     */
    private void keyMenu(int key) {
        switch (key) {
            case -7:
                switch (menuPage) {
                    case 0:
                        enterScreen(0);
                        enterSubScreen(0);
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        setMenuPage((byte) 0);
                        return;
                }
                return;
            case -6:
            case -5:
            case 103:
                switch (menuPage) {
                    case 0:
                        switch (menuIdx) {
                            case 0:
                                // Continue returns to whichever screen was open before the menu.
                                enterScreen(prevScreen);
                                return;
                            case 1:
                                setMenuPage((byte) 1);
                                return;
                            case 2:
                                setMenuPage((byte) 3);
                                return;
                            case 3:
                                setMenuPage((byte) 4);
                                return;
                            case 4:
                                setMenuPage((byte) 2);
                                break;
                        }
                        return;
                    case 1:
                        // The restart page confirms by starting canvas transition 6 toward
                        // GameApp.menuTarget.
                        canvas.setState((byte) 16);
                        canvas.transitionId = 6;
                        canvas.transitionTarget = GameApp.menuTarget;
                        return;
                    case 2:
                        // The quit page confirms by setting canvas state 2 and resetting the tip
                        // page.
                        canvas.setState((byte) 2);
                        app.tipPage = 0;
                        return;
                    case 3:
                        setMenuPage((byte) 0);
                        return;
                    case 4:
                        // On the options page select acts like the left key by sending -3 back
                        // through keyPressed.
                        keyPressed(-3);
                        return;
                }
                return;
            case -4:
            case 104:
                switch (menuPage) {
                    case 3:
                        // Help tabs wrap: 2 goes to 0 on the right key and 0 to 2 on the left, and
                        // the scroll resets each time.
                        if (helpTab < 2) {
                            helpTab++;
                        } else {
                            helpTab = 0;
                        }
                        helpScroll = 0;
                        return;
                    case 4:
                        switch (menuIdx) {
                            case 0:
                                if (app.soundOn) {
                                    app.stopSound((byte) 1);
                                    app.soundOn = false;
                                    return;
                                }
                                app.soundOn = true;
                                app.playSound((byte) 1);
                                return;
                            case 1:
                                if (app.data.helpOff) {
                                    app.data.helpOff = false;
                                    return;
                                }
                                app.data.helpOff = true;
                                return;
                        }
                        return;
                }
                return;
            case -3:
            case 102:
                switch (menuPage) {
                    case 3:
                        if (helpTab > 0) {
                            helpTab--;
                        } else {
                            helpTab = 2;
                        }
                        helpScroll = 0;
                        return;
                    case 4:
                        switch (menuIdx) {
                            case 0:
                                if (app.soundOn) {
                                    app.stopSound((byte) 1);
                                    app.soundOn = false;
                                    return;
                                }
                                app.soundOn = true;
                                app.playSound((byte) 1);
                                return;
                            case 1:
                                if (app.data.helpOff) {
                                    app.data.helpOff = false;
                                    return;
                                }
                                app.data.helpOff = true;
                                return;
                        }
                        return;
                }
                return;
            case -2:
            case 98:
                switch (menuPage) {
                    case 1:
                    case 2:
                        return;
                    case 3:
                        // Scrolls down only while another line remains below the visible ones;
                        // with 30 lines and 9 visible, helpScroll stops at 21.
                        if (helpScroll + helpLines < helpTexts[helpTab].length) {
                            helpScroll++;
                            return;
                        }
                        return;
                    case 4:
                        // Options has two rows, so up and down both just switch between them.
                        switch (menuIdx) {
                            case 0:
								menuIdx = 1;
                                return;
                            case 1:
								menuIdx = 0;
                                return;
							default:
								return;
                        }
                }
                // Reached only on the main list; the row wraps within menuCount, so row 4 of 5
                // goes to 0.
                if (menuIdx < menuCount - 1) {
					menuIdx++;
                    return;
                } else {
					menuIdx = 0;
                }
                return;
            case -1:
            case 116:
                switch (menuPage) {
                    case 1:
                    case 2:
                        return;
                    case 3:
                        if (helpScroll > 0) {
                            helpScroll--;
                            return;
                        }
                        return;
                    case 4:
                        switch (menuIdx) {
                            case 0:
								menuIdx = 1;
                                return;
                            case 1:
								menuIdx = 0;
                                return;
							default:
								return;
                        }
                }
                // Upward wrap: row 0 goes to menuCount - 1, which is row 4 with 5 rows.
                if (menuIdx > 0) {
					menuIdx--;
                    return;
                } else {
					menuIdx = (byte) (menuCount - 1);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The first key during the opening animation skips to state 3; a key in state 3 records the
     * stage as cleared and leaves. After stage 7 with progress of at least 7 it calls completeGame
     * and resetStage; otherwise it calls nextStage, saves and starts transition 8 toward the menu
     * target.
     */
    private void keyVictory(int key) {
        if (endAnim.state == 3) {
            app.data.cleared[stage] = true;
            // The first time this ending is reached both ending flags are set.
            if (app.data.progress >= 7 && stage == 7) {
                if (!app.data.endingSeen) {
                    app.data.endingSeen = true;
                    app.data.endingNew = true;
                }
                canvas.setState((byte) 19);
                app.data.completeGame();
                app.setView((byte) 1);
                // Saving is bracketed by setView(1) and setView(2).
                if (stage == 8) {
                    app.data.saveEndless();
                } else {
                    app.data.save();
                }
                app.setView((byte) 2);
                app.data.resetStage();
                return;
            } else {
                canvas.setState((byte) 16);
                canvas.transitionId = 8;
                canvas.transitionTarget = GameApp.menuTarget;
                app.data.nextStage();
                app.data.finished = true;
                app.setView((byte) 1);
                app.data.resumed = false;
                app.data.save();
                app.setView((byte) 2);
                return;
            }
        }
        endAnim.setState(3);
    }

    /**
     * The first key during the opening animation skips to state 2; a key in state 2 saves
     * (saveEndless on stage 8), calls setView(2) and setMusic(1), and sets canvas state 2.
     */
    private void keyDefeat(int key) {
        if (endAnim.state == 2) {
            if (stage == 8) {
                app.data.saveEndless();
            } else {
                app.data.save();
            }
            app.setView((byte) 2);
            app.setMusic((byte) 1);
            canvas.setState((byte) 2);
            return;
        }
        endAnim.setState(2);
    }

    /**
     * Key 118 toggles the wave info overlay in either battlefield mode and still passes the key on
     * to the mode's handler.
     */
    public final void keyWorld(int key) {
        if (key == 118) {
            textScroll = 0;
            if (waveInfoOn) {
                waveInfoOn = false;
            } else {
                waveInfoOn = true;
            }
        }
        switch (subScreen) {
            case 0:
                keyWorldMain(key);
                return;
            case 1:
                keyWorldPlace(key);
                break;
        }
    }

    /**
     * Clears the held direction, so updateWorld stops repeating moves and resets scrollTicks on
     * its next tick.
     */
    public final void stopScroll(int key) {
        scrollDir = 0;
    }

    /**
     * Handles the arsenal. Focus moves between the slot row (pickingSlot) and the unit grid;
     * select in the grid puts the focused type into slot slotIdx, and select on OK builds the
     * loadout and opens the confirm dialog.
     */
    public final void keyArsenal(int key) {
        textScroll = 0;
        switch (key) {
            case -7:
                // Back on the slot row leaves the arsenal: stage 8 sets canvas state 2 directly,
                // other stages start canvas transition 8 toward GameApp.menuTarget. Back in the
                // grid returns focus to the slot row.
                if (pickingSlot) {
                    if (stage == 8) {
                        canvas.setState((byte) 2);
                    } else {
                        canvas.setState((byte) 16);
                        canvas.transitionId = 8;
                        canvas.transitionTarget = GameApp.menuTarget;
                    }
                } else {
                    pickingSlot = true;
                }
                break;
            case -6:
            case -5:
            case 103:
                if (!pickingSlot) {
                    // An unlocked type not yet in any slot replaces the slot's old type, which is
                    // unequipped first.
                    if (!equipped[arsenalIdx] && app.data.unlocked()[arsenalIdx]) {
                        if (slots[slotIdx] != -1) {
                            equipped[slots[slotIdx]] = false;
                        }
                        slots[slotIdx] = arsenalIdx;
                        equipped[arsenalIdx] = true;
                        pickingSlot = true;
                        // Focus jumps to the first empty available slot, or to OK (6) when none is
                        // empty; with 3 slots holding 2, -1, -1 it lands on slot 1.
                        for (int i = 0; i < app.data.slotCount(); i++) {
                            if (slots[i] == -1) {
                                slotIdx = (byte) i;
                                break;
                            }
                            slotIdx = 6;
                        }
                    } else if (!app.data.unlocked()[arsenalIdx]) {
                        // A locked type only shows the unlock message; the type already in this
                        // slot just returns focus, and a type held by another slot shows the
                        // chosen message.
                        unlockMsg = true;
                    } else if (arsenalIdx == slots[slotIdx]) {
                        pickingSlot = true;
                    } else {
                        chosenMsg = true;
                    }
                } else if (pickingSlot && slotIdx < 6 && slotIdx < app.data.slotCount()) {
                    // Select on an available slot opens the grid at the lowest unlocked type not
                    // yet equipped, or at 0 when there is none.
                    pickingSlot = false;
                    arsenalIdx = 0;
                    for (int i = 0; i < 12; i++) {
                        if (!equipped[i] && app.data.unlocked()[i]) {
                            arsenalIdx = (byte) i;
                            break;
                        }
                    }
                } else if (slotIdx == 6) {
                    // Select on OK: the equipped flags are packed into loadout in ascending type
                    // order, so types 1, 4 and 7 become loadout 1, 4, 7, -1, -1, -1.
                    confirming = true;
                    int count = 0;
                    for (int type = 0; type < 12; type++) {
                        if (equipped[type]) {
                            loadout[count] = (byte) type;
                            count++;
                        }
                    }
                    // A new savedLoadout array holds the first slotCount loadout entries and -1
                    // after them.
                    byte[] saved = new byte[app.data.savedLoadout.length];
                    for (int i = 0; i < app.data.savedLoadout.length; i++) {
                        if (i < app.data.slotCount()) {
                            saved[i] = loadout[i];
                        } else {
                            saved[i] = -1;
                        }
                    }
                    app.data.savedLoadout = saved;
                    app.frameCount = 0;
                }
                break;
            case -4:
            case 104:
                // Right on the slot row cycles 0 to 6, but skips OK (cycling 0 to 5) while no slot
                // is filled; in the grid it cycles 0 to 11.
                if (pickingSlot) {
                    if (noSlotsFilled()) {
                        if (slotIdx < 5) {
                            slotIdx++;
                        } else {
                            slotIdx = 0;
                        }
                    } else if (slotIdx < 6) {
                        slotIdx++;
                    } else {
                        slotIdx = 0;
                    }
                }
                if (!pickingSlot) {
                    if (arsenalIdx < 11) {
                        arsenalIdx++;
                    } else {
                        arsenalIdx = 0;
                    }
                }
                break;
            case -3:
            case 102:
                if (!pickingSlot) {
                    if (arsenalIdx > 0) {
                        arsenalIdx--;
                    } else {
                        arsenalIdx = 11;
                    }
                }
                // Left on the slot row wraps from 0 to 6, or to 5 when no slot is filled.
                if (pickingSlot) {
                    if (slotIdx > 0) {
                        slotIdx--;
                    } else {
                        if (noSlotsFilled()) {
                            slotIdx = 5;
                        } else {
                            slotIdx = 6;
                        }
                    }
                }
                break;
            case -2:
            case 98:
                // Down moves one grid row and wraps from the bottom row to the top, for example 9
                // to 1.
                if (!pickingSlot) {
                    if (arsenalIdx < 8) {
                        arsenalIdx = (byte) (arsenalIdx + 4);
                    } else {
                        arsenalIdx = (byte) (arsenalIdx - 8);
                    }
                }
                break;
            case -1:
            case 116:
                // Up moves one grid row and wraps from the top row to the bottom, for example 2 to
                // 10.
                if (!pickingSlot) {
                    if (arsenalIdx > 3) {
                        arsenalIdx = (byte) (arsenalIdx - 4);
                    } else {
                        arsenalIdx = (byte) (arsenalIdx + 8);
                    }
                }
                break;
            default:
                break;
        }
        // After any key the preview is rebuilt for the focused grid type, or for the focused
        // slot's type on the slot row, so paintPreview draws the right unit.
        if (towerSprites[arsenalIdx] != null && !pickingSlot) {
            unitAnim = new AnimPlayer(towerSprites[arsenalIdx]);
        } else if (slotIdx < 6 && slots[slotIdx] >= 0 && towerSprites[slots[slotIdx]] != null && pickingSlot) {
            unitAnim = new AnimPlayer(towerSprites[slots[slotIdx]]);
        }
    }

    /**
     * After the arsenal is confirmed, drops the sprites and images of every type not equipped; the
     * loadout holds only equipped types, so placement never needs them. unitAnim is cleared too,
     * and enterScreen or keyLoadout rebuild it when a loadout cell is filled.
     */
    private void releaseUnused() {
        unitAnim = null;
        for (int i = 0; i < 12; i++) {
            if (!equipped[i]) {
                towerSprites[i] = null;
                towerImgs[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Handles the loadout grid. Select on a filled cell starts placement when gold covers
     * Unit.getCost and the squad fits the population limit; otherwise it raises the no-money or
     * full message.
     */
    public final void keyLoadout(int key) {
        textScroll = 0;
        switch (key) {
            case -7:
                enterScreen(0);
                break;
            case -6:
            case -5:
            case 103:
                byte towerId = loadout[loadIdx];
                if (towerId >= 0) {
                    if (Unit.getCost(towerId) <= economy.gold) {
                        // Example: with pop 9 and maxPop 10 a squad of 2 gives 11, so the full
                        // message shows; a squad of 1 fits exactly.
                        if (Unit.getSquadSize(towerId) + economy.pop <= economy.maxPop) {
                            enterScreen(0);
                            enterSubScreen(1);
                            ghostAnim = new AnimPlayer(towerSprites[towerId]);
                            placeRange = Unit.getRange(towerId);
                        } else {
                            fullMsg = true;
                        }
                    } else {
                        noMoney = true;
                    }
                }
                break;
            case -4:
            case -3:
            case 102:
            case 104:
                // Left and right both swap columns: 0 with 1, 2 with 3, 4 with 5.
                if (loadIdx % 2 == 0) {
                    loadIdx++;
                } else {
                    loadIdx--;
                }
                break;
            case -2:
            case 98:
                // Down moves one row and wraps from the bottom row to the top, for example 5 to 1.
                if (loadIdx >= 4) {
                    loadIdx -= 4;
                } else {
                    loadIdx = (byte) (loadIdx + 2);
                }
                break;
            case -1:
            case 116:
                // Up moves one row and wraps from the top row to the bottom, for example 1 to 5.
                if (loadIdx <= 1) {
                    loadIdx = (byte) (4 + loadIdx);
                } else {
                    loadIdx -= 2;
                }
                break;
            default:
                break;
        }
        // Rebuilds the preview after every key; an empty cell keeps the previous one, which
        // paintPreview then skips.
        if (loadout[loadIdx] >= 0) {
            unitAnim = new AnimPlayer(towerSprites[loadout[loadIdx]]);
        }
    }

    /**
     * Handles the unit panel for selectedUnit. Select sells on row 0 or upgrades on row 1 when
     * gold covers getUpgradeCost; row 2 only shows info. Up and down cycle the three rows.
     */
    public final void keyUnitPanel(int key) {
        textScroll = 0;
        switch (key) {
            case -7:
                enterScreen(0);
                if (subScreen != 0) {
                    enterSubScreen(0);
                }
                return;
            case -6:
            case -5:
            case 103:
                switch (buyIdx) {
                    case 0:
                        sellUnit();
                        return;
                    case 1:
                        if (selectedUnit.getUpgradeCost() <= economy.gold) {
                            upgradeUnit();
                            return;
                        }
                        noMoney = true;
                        return;
                    default:
                        return;
                }
            case -2:
            case 98:
                if (buyIdx < 2) {
                    buyIdx++;
                    return;
                }
                buyIdx = 0;
                return;
            case -1:
            case 116:
                if (buyIdx > 0) {
                    buyIdx--;
                    return;
                }
                buyIdx = 2;
                return;
            default:
                return;
        }
    }

    /**
     * Handles battlefield selection mode. The action keys open the unit panel, collect a supply
     * drop or open the loadout screen; -6 opens the pause menu. Direction keys take the first step
     * and set scrollDir so updateWorld repeats it while held.
     */
    private void keyWorldMain(int key) {
        switch (key) {
            case -7:
            case -5:
            case 103:
                // Tile value 15 marks an occupied tile. The action then uses selectedUnit as last
                // set by updateWorld or spawnUnit, not a lookup at the cursor.
                if (isBlocked(cursorX, cursorY)) {
                    // Type 12 is the supply drop; other types open the unit panel once active and
                    // ready.
                    switch (selectedUnit.type) {
                        case 12:
                            if (!selectedUnit.active) {
                                return;
                            } else if (selectedUnit.timer >= 50) {
                                // A supply drop can be collected once its timer reaches 50. The
                                // gold is 50 plus GameUtil.randomInt(100 + 15 * wave), which is
                                // randomInt(160) on wave index 4, and the tile freed is the one
                                // under the cursor.
                                units.remove(selectedUnit);
                                freeTile(cursorX, cursorY);
                                int add = 50 + GameUtil.randomInt(100 + 15 * waves.wave);
                                economy.addGold(add);
                                effects.add(new Effect(this, (byte) 4, cursorX + 16, cursorY + 16));
                                effects.add(new Effect(this, (byte) 6, cursorX, cursorY, add));
                                return;
                            } else {
                                return;
                            }
                        default:
                            if (selectedUnit.active && selectedUnit.isReady()) {
                                enterScreen(3);
                            }
                            return;
                    }
                }
                // A free tile opens the loadout screen to choose a unit to place.
                enterScreen(2);
                return;
            case -6:
                enterScreen(9);
                return;
            case -4:
            case 104:
                if (scrollDir == 0) {
                    scrollDir = 4;
                    // The camera follows when the cursor enters the last visible column: with camX
                    // 0 and cursorX 288, 320 - 288 - 32 = 0 is below 32, so camX becomes 32 if
                    // camX + 320 is within widthPx - 32.
                    if (cursorX + cursorAnim.frameWidth() <= tileMap.widthPx() - 32) {
                        cursorX += 32;
                        if ((camX + 320) - cursorX - 32 < 32 && camX + 320 <= tileMap.widthPx() - 32) {
                            camX += 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -3:
            case 102:
                if (scrollDir == 0) {
                    scrollDir = 3;
                    if (cursorX >= 32) {
                        cursorX -= 32;
                        // The camera follows when the cursor enters the first two visible columns
                        // and the camera is not at the left edge.
                        if (cursorX - camX < 64 && camX >= 32) {
                            camX -= 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -2:
            case 98:
                if (scrollDir == 0) {
                    scrollDir = 2;
                    if (cursorY + 32 <= tileMap.heightPx() - 32) {
                        cursorY += 32;
                        // The camera follows when the cursor enters the bottom two visible rows,
                        // as long as the view's bottom stays a tile inside the map's height.
                        if ((camY + 240) - cursorY - 32 < 64 && camY + 240 <= tileMap.heightPx() - 32) {
                            camY += 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -1:
            case 116:
                if (scrollDir == 0) {
                    scrollDir = 1;
                    if (cursorY >= 32) {
                        cursorY -= 32;
                        // The camera follows when the cursor enters the top two visible rows.
                        if (cursorY - camY < 64 && camY >= 32) {
                            camY -= 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 42:
                // Only stage 8 offers the population purchase.
                if (stage == 8) {
                    enterScreen(11);
                    return;
                }
                return;
            case 109:
                toggleMinimap();
                return;
            default:
                return;
        }
    }

    /**
     * Handles placing mode. The action keys place the unit when canPlaceAt and isBlockedAny allow
     * it; back cancels. Movement limits are one tile tighter on the right and bottom, since wide
     * units reach into the next column or row.
     */
    private void keyWorldPlace(int key) {
        switch (key) {
            case -7:
                enterScreen(0);
                enterSubScreen(0);
                return;
            case -6:
            case -5:
            case 103:
                if (canPlaceAt(cursorX, cursorY) && !isBlockedAny(cursorX, cursorY)) {
                    // The mode switches before spawnUnit, which still reads the unchanged cursor
                    // for the unit's position and tiles; the placement image is then dropped.
                    enterSubScreen(0);
                    spawnUnit(loadout[loadIdx]);
                    ghostAnim = null;
                    System.gc();
                    return;
                }
                return;
            case -4:
            case 104:
                if (scrollDir == 0) {
                    scrollDir = 4;
                    if (cursorX + cursorAnim.frameWidth() <= tileMap.widthPx() - 64) {
                        cursorX += 32;
                        // The camera follows only once the cursor passes the view's right edge:
                        // with camX 0 the cursor moving to 320 gives 320 - 320 - 32 = -32, so camX
                        // becomes 32.
                        if ((camX + 320) - cursorX - 32 < 0 && camX + 320 <= tileMap.widthPx() - 32) {
                            camX += 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -3:
            case 102:
                if (scrollDir == 0) {
                    scrollDir = 3;
                    if (cursorX >= 32) {
                        cursorX -= 32;
                        // Only the first visible column makes the camera follow left here.
                        if (cursorX - camX < 32 && camX >= 32) {
                            camX -= 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -2:
            case 98:
                if (scrollDir == 0) {
                    scrollDir = 2;
                    if (cursorY + 32 <= tileMap.heightPx() - 64) {
                        cursorY += 32;
                        if ((camY + 240) - cursorY - 32 < 32 && camY + 240 <= tileMap.heightPx() - 32) {
                            camY += 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case -1:
            case 116:
                if (scrollDir == 0) {
                    scrollDir = 1;
                    if (cursorY >= 32) {
                        cursorY -= 32;
                        if (cursorY - camY < 32 && camY >= 32) {
                            camY -= 32;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 109:
                toggleMinimap();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the no-money panel for 10 paints, then clears the flag; the timer counts paints, not
     * ticks. The other message methods below work the same way.
     */
    private void paintNoMoneyMsg(Graphics graphics) {
        if (noMoney) {
            GameCanvas.drawPanel(graphics, 160, 120, 150, 47, 3);
            Painter.drawString(graphics, "Thiếu tiền", 160, 120 - Config.lineHeight / 2, 0xffffff, 17);
            noMoneyTimer++;
            if (noMoneyTimer >= 10) {
                noMoney = false;
                noMoneyTimer = 0;
            }
        }
    }

    private void paintUnlockMsg(Graphics graphics) {
        if (unlockMsg) {
            GameCanvas.drawPanel(graphics, 160, 120, 150, 47, 3);
            Painter.drawString(graphics, "Tính năng này đã được mở", 160, 120 - Config.lineHeight / 2, 0xffffff, 17);
            unlockTimer++;
            if (unlockTimer >= 10) {
                unlockMsg = false;
                unlockTimer = 0;
            }
        }
    }

    private void paintChosenMsg(Graphics graphics) {
        if (chosenMsg) {
            GameCanvas.drawPanel(graphics, 160, 120, 150, 47, 3);
            Painter.drawString(graphics, "Đơn vị này đã được chọn", 160, 120 - Config.lineHeight / 2, 0xffffff, 17);
            chosenTimer++;
            if (chosenTimer >= 10) {
                chosenMsg = false;
                chosenTimer = 0;
            }
        }
    }

    private void paintFullMsg(Graphics graphics) {
        if (fullMsg) {
            GameCanvas.drawPanel(graphics, 160, 120, 150, 47, 3);
            Painter.drawString(graphics, "Binh sĩ đầy", 160, 120 - Config.lineHeight / 2, 0xffffff, 17);
            fullTimer++;
            if (fullTimer >= 10) {
                fullMsg = false;
                fullTimer = 0;
            }
        }
    }

    /**
     * The red overlay fades with each paint: alpha 100 - 6 * flashTick runs 100, 94, and so on
     * down to 46 over 10 paints, then the flash ends.
     */
    private void paintFlash(Graphics graphics) {
        if (flashOn) {
            Painter.fillAlpha(graphics, 0, 0, 320, 240, 0xff0000, 100 - 6 * flashTick);
            flashTick++;
            if (flashTick >= 10) {
                flashTick = 0;
                flashOn = false;
            }
        }
    }

    /**
     * Finds the first unit of type 12; the loop resets supply to null after each miss, so it stays
     * null when none exists. The arrival notice shows while that unit's timer is below 100.
     */
    private void paintSupplyNotice(Graphics graphics) { // thong tin vật tư
        Unit supply = null;
        for (int i = 0; i < units.size; i++) {
            if ((supply = (Unit) units.get(i)).type == 12) {
                break;
            }
            supply = null;
        }
        if (supply != null && supply.timer < 100) {
            Painter.drawString(graphics, "Vật tư đã đến!", 310, 30, 0xff00, 0, 24);
        }
    }

    /**
     * Before a fifth wave, from wave index 1 on, an air-unit warning shows while the countdown is
     * 1 to 40. From 50 the remaining time is 100 - countdown split into whole and tenth seconds:
     * 73 shows 2.7, in green below 70 and red from 70.
     */
    private void paintWaveNotice(Graphics graphics) {
        if (waveCountdown > 0 && waveCountdown <= 40 && waves.wave > 0 && (waves.wave + 1) % 5 == 0) {
            Painter.drawString(graphics, "Lưu ý: với làn sóng của các đơn vị trên không của đối phương!", 160, 120 - (Config.lineHeight >> 1), 0xff0000, 0, 17);
        }
        if (waveCountdown >= 50 && waveCountdown < 70) {
            Painter.drawString(graphics, new StringBuffer("Kẻ thù sẽ xuất hiện sau ").append((100 - waveCountdown) / 10).append(".").append((100 - waveCountdown) % 10).append(" giây").toString(), 160, 120 - (Config.lineHeight >> 1), 0xff00, 0, 17);
            Painter.drawString(graphics, "Triển khai lực lượng càng sớm càng tốt!", 160, 120 - (Config.lineHeight >> 1) + Config.lineHeight, 0xff00, 0, 17);
        } else if (waveCountdown >= 70) {
            Painter.drawString(graphics, new StringBuffer("Kẻ thù sẽ xuất hiện sau ").append((100 - waveCountdown) / 10).append(".").append((100 - waveCountdown) % 10).append(" giây").toString(), 160, 120 - (Config.lineHeight >> 1), 0xff0000, 0, 17);
            Painter.drawString(graphics, "Triển khai lực lượng càng sớm càng tốt!", 160, 120 - (Config.lineHeight >> 1) + Config.lineHeight, 0xff00, 0, 17);
        }
    }

    /**
     * Scrolls the tip line inside a 150-pixel clip at the bottom right. The text starts at the
     * right edge and moves left by tickerStep per tick; the clip is reset to the full screen
     * afterwards, and tickerPos wraps at tickerCycle so the text starts again from the right.
     */
    private void paintTicker(Graphics graphics) {
        GameCanvas.drawPanel(graphics, 320, 240 - imgStatusBar1.getHeight(), 160, Config.lineHeight + 5, 36);
        graphics.setClip(165, 240 - imgStatusBar1.getHeight() - Config.lineHeight - 5, 150, Config.lineHeight + 5);
        Painter.drawString(graphics, tickerText, 320 - tickerPos * tickerStep, 240 - imgStatusBar1.getHeight() - 2, 0xffff00, 36);
        graphics.setClip(0, 0, 320, 240);
        if (tickerPos >= tickerCycle) {
            tickerPos = 0;
        }
    }

    /**
     * The arsenal's confirm dialog; keyConfirm handles its keys.
     */
    private void paintConfirm(Graphics graphics) {
        if (confirming) {
            GameCanvas.drawPanel(graphics, 160, 120, 146, 104, 3);
            Painter.drawString(graphics, "Bạn đã sẵn sàng?", 160, 100, 0xffffff, 17);
            Painter.drawString(graphics, "Có", 110, 143, 0xffffff, 20);
            Painter.drawString(graphics, "Không", 210, 143, 0xffffff, 24);
        }
    }

    /**
     * Acts only while the arsenal is the current screen. Back closes the dialog. Select frees
     * unused unit art, then opens the tip pages on progress exactly 1 outside stage 8, or the
     * battlefield in selection mode otherwise.
     */
    private void keyConfirm(int key) {
        switch (key) {
            case -7:
                switch (screen) {
                    case 1:
                        confirming = false;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 103:
                switch (screen) {
                    case 1:
                        releaseUnused();
                        if (app.data.progress == 1 && stage != 8) {
                            enterScreen(10);
                        } else {
                            enterScreen(0);
                            enterSubScreen(0);
                        }
                        confirming = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the monitor, shadow, the unit in its preview state and its name label for types 0 to
     * 11; other values draw nothing. unitAnim must already be built for this type. Type 9 uses
     * state 1, type 10 state 0 and the rest state 6, each with its own offset.
     */
    private void paintPreview(Graphics graphics, byte type, int x, int y) {
        if (type >= 0 && type < 12) {
            Painter.drawImage(graphics, imgMonitor, x + 36, y + 25, 3);
            Painter.drawImage(graphics, imgShadow, x + 36, y + 35, 3);
            switch (type) {
                case 0:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
                case 1:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
                case 2:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
                case 3:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
                case 4:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
                case 5:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 5, y);
                    break;
                case 6:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 28, y - 15);
                    break;
                case 7:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x, y - 10);
                    break;
                case 8:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 15, y);
                    break;
                case 9:
                    if (unitAnim.state != 1) {
                        unitAnim.setState(1);
                    }
                    unitAnim.drawFrame(graphics, x, y);
                    break;
                case 10:
                    if (unitAnim.state != 0) {
                        unitAnim.setState(0);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 20);
                    break;
                case 11:
                    if (unitAnim.state != 6) {
                        unitAnim.setState(6);
                    }
                    unitAnim.drawFrame(graphics, x + 20, y + 10);
                    break;
            }
            Painter.drawImage(graphics, towerTexts[type], x + 36, y - 15, 3);
        }
    }

    /**
     * Draws the fire-range cells around the cursor. The grid's top-left is range tiles up and left
     * of the cursor plus 6 pixels: cursor screen position (160, 96) with range 3 gives (70, 6). A
     * true cell [x][y] is drawn at that corner plus 32 * x and 32 * y.
     */
    private void paintFootprint(byte range, Graphics graphics, int px, int py, byte type) {
        int ox = (px - camX) + 6 - range * 32;
        int oy = (py - camY) + 6 - range * 32;
        boolean[][] footprint = Unit.getFootprint(range, Unit.footprintW(type), Unit.footprintH(type));
        for (int x = 0; x < footprint.length; x++) {
            for (int y = 0; y < footprint[0].length; y++) {
                if (footprint[x][y]) {
                    Painter.drawImage(graphics, imgFireRange, ox + x * 32, oy + y * 32, 0);
                }
            }
        }
    }

    /**
     * Fixed descriptions for the arsenal and loadout screens, one per type 0 to 11; other values
     * draw nothing.
     */
    private void paintUnitInfo(Graphics graphics, byte type) {
        switch (type) {
            case 0:
                GameCanvas.drawTextBox(graphics, "Tiểu đơn vị chiến đấu bình thường. Tấn công: bầu trời/mặt đất. Tốc độ tấn công: Bình thường. Tấn công: Bình thường Phạm vi: 3 Bị chiếm đóng bởi dân số: 1 Chiếm đất: một lưới ", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 1:
                GameCanvas.drawTextBox(graphics, "Tiểu đơn vị chiến đấu tốc độ cao. Tính năng đặc biệt: xác suất chóng mặt. Chiến đấu: bầu trời/mặt đất. Tốc độ tấn công: Rất nhanh. Tấn công: chậm. Phạm vi: 3. Bị chiếm đóng bởi dân số: 1. Chiếm đất: một lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 2:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu hạng trung. Tính năng đặc biệt: một khu vực nhỏ của thiệt hại. Tấn công: mặt đất. Tốc độ tấn công: Chậm. Công: cao. Phạm vi: 4. Bị chiếm đóng bởi dân số: 1. Chiếm đất: một lưới ", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 3:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu hạng trung tốc độ cao. Tính năng đặc biệt: giảm tốc. Tấn công: bầu trời/mặt đất. Tốc độ tấn công: nhanh. Thiệt hại: Cao Phạm vi: 4. Bị chiếm đóng bởi dân số: 2. Chiếm đất: một lưới ", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 4:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu tiên tiến sát thương cao. Tính năng đặc biệt: tăng xác suất đột biến. Chiến đấu: bầu trời/mặt đất. Tốc độ tấn công: Rất chậm. Thiệt hại: rất cao. Phạm vi: 8. Bị chiếm đóng bởi dân số: 1. Chiếm đất: một lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 5:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu hạng trung đặc biệt : phạm vi tấn công : Tốc độ tấn công mặt đất : Tấn công chậm : Phạm vi rất cao : 5 lính\u53e3 : chiếm 4 diện tích : lưới 4  ", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 6:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu hạng trung. Chiến đấu: mặt đất. Tấn công: bầu trời/mặt đất. Tốc độ tấn công: Chậm. Thiệt hại: Cao Phạm vi: 6 Bị chiếm đóng bởi dân số: 4 Chiếm lĩnh mặt đất: 2 lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 7:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu tốc độ nâng cao. Tính năng đặc biệt: loại bỏ áo giáp. Chiến đấu: bầu trời/mặt đất. Tốc độ tấn công: nhanh. Thiệt hại: Cao. Phạm vi: 4. Bị chiếm đóng bởi dân số: 4 Chiếm lĩnh mặt đất: 4 lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 8:
                GameCanvas.drawTextBox(graphics, "Nâng cao tốc độ cao các đơn vị chiến đấu. Hiệu ứng đặc biệt: bề mặt. Chiến đấu: bầu trời. Tốc độ tấn công: nhanh Thiệt hại: Cao. Phạm vi: 4. Bị chiếm đóng bởi dân số: 4 Chiếm lĩnh mặt đất: 4 lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 9:
                GameCanvas.drawTextBox(graphics, "Đơn vị chiến đấu chậm và cao. Tính năng đặc biệt: mặt đất. Chiến đấu: bầu trời/mặt đất. Tốc độ tấn công: chậm. Thiệt hại: rất cao. Phạm vi: 12. Bị chiếm đóng bởi dân số: 6. Chiếm lĩnh mặt đất: 4 lưới ", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 10:
                GameCanvas.drawTextBox(graphics, "Đơn vị cung cấp. Tính năng đặc biệt: sản xuất vàng. Cung cấp: 80. Mỗi cung cấp: 7. Bị chiếm đóng bởi dân số: 2. Chiếm đất: một lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
            case 11:
                GameCanvas.drawTextBox(graphics, "Đơn vị Anh hùng. Tính năng đặc biệt: tấn công cao, xác suất choáng Chiến đấu: bầu trời/mặt đất. Tốc độ tấn công: nhanh. Thiệt hại: Cao. Phạm vi: 4. Bị chiếm đóng bởi dân số: 1. Chiếm đất: một lưới", 50, 155, 220, 70, textScroll++, 0xffff);
                return;
        }
    }

    /**
     * Builds the wave info text from Enemy's tables for the current wave and enemy type: health
     * with the stage's base and step, defence (shown as 0 when negative), ground or air, speed,
     * immunities, bounty and getOuterDamage. The text scrolls inside frameAnim in state 3.
     */
    private void paintWaveInfo(Graphics graphics) {
        if (waveInfoOn) {
            byte type = waves.enemyType;
            String info = new StringBuffer("Các sóng hiện tại:").append(waves.wave + 1).append(" \n").toString();
            info = new StringBuffer(info).append("Máu:").append(Enemy.getHp(type, (byte) waves.wave, app.data.enemyHpBase, app.data.enemyHpStep)).append(" \n").toString();
            if (Enemy.getDefense(type, (byte) waves.wave) < 0) {
                info = new StringBuffer(info).append("Phòng thủ: 0").toString();
            } else {
                info = new StringBuffer(info).append("Phòng thủ:").append(Enemy.getDefense(type, (byte) waves.wave)).append(" \n").toString();
            }
            if (Enemy.isGround(type)) {
                info = new StringBuffer(info).append("Phương thức hoạt động: mặt đất").toString();
            } else {
                info = new StringBuffer(info).append("Phương thức hoạt động: trên không").toString();
            }
            info = new StringBuffer(info).append("Tốc độ:").append(Enemy.getSpeed(type)).append(" \n").toString();
            if (Enemy.isCritImmune(type)) {
                info = new StringBuffer(info).append("Quái vật tính năng: miễn dịch tăng đột biến").toString();
            }
            if (Enemy.isSlowImmune(type)) {
                info = new StringBuffer(info).append("Tính năng Monster: làm chậm miễn dịch").toString();
            }
            if (Enemy.isStunImmune(type)) {
                info = new StringBuffer(info).append("Quái vật tính năng: miễn dịch chóng mặt").toString();
            }
            info = new StringBuffer(info).append("Cung cấp tiền:").append(Enemy.getBounty(app.data.bountyLevel, (byte) waves.wave)).append(" \n").toString();
            info = new StringBuffer(info).append("Thương tích ngoài:").append(Enemy.getOuterDamage(waves.enemyType)).append(" \n").toString();
            if (frameAnim.state != 3) {
                frameAnim.setState(3);
            }
            frameAnim.draw(graphics, 160, 240 - imgStatusBar1.getHeight());
            GameCanvas.drawTextBox(graphics, info, 59, 10, 199, 194, textScroll++, 0xffff);
        }
    }

    /**
     * Draws the minimap frame and, when its animation is in state 1 (fully open), the map, units,
     * ranges, enemies and the camera box. Map pixel positions are divided by 16 (2 * px / 32), so
     * a tile covers 2 pixels; a unit at px 320 lands at x 20 + 5 + mapOffX.
     */
    private void paintMinimap(Graphics graphics) {
        mapFrameAnim.draw(graphics, 0, 15);
        if (mapFrameAnim.state == 1) {
            for (int i = 0; i < tileMap.cols; i++) {
                for (int j = 0; j < tileMap.rows; j++) {
                    // Tiles 1 to 10 show as dots; 5 to 8 also get a magenta cross and 9 a cyan
                    // one.
                    if (tileMap.tileAt(i, j) > 0 && tileMap.tileAt(i, j) < 11) {
                        Painter.fillRect(graphics, i * 2 + 5 + mapOffX, j * 2 + 20 + mapOffY, 2, 2, 0x9944);
                        if (tileMap.tileAt(i, j) >= 5 && tileMap.tileAt(i, j) <= 8) {
                            Painter.fillRect(graphics, (i * 2) + 5 + mapOffX - 1, (j * 2) + 20 + mapOffY - 2, 2, 4, 0xff00ff);
                            Painter.fillRect(graphics, (i * 2) + 5 + mapOffX - 2, (j * 2) + 20 + mapOffY - 1, 4, 2, 0xff00ff);
                        }
                        if (tileMap.tileAt(i, j) == 9) {
                            Painter.fillRect(graphics, (i * 2) + 5 + mapOffX - 1, (j * 2) + 20 + mapOffY - 2, 2, 4, 0xffff);
                            Painter.fillRect(graphics, (i * 2) + 5 + mapOffX - 2, (j * 2) + 20 + mapOffY - 1, 4, 2, 0xffff);
                        }
                    }
                }
            }
        }
        if (!units.isEmpty() && mapFrameAnim.state == 1) {
            for (int i = 0; i < units.size; i++) {
                Unit unit = (Unit) units.get(i);
                int px = unit.px;
                int py = unit.py;
                // Marker size follows the unit's footprint: 2 by 2 for one tile, 4 by 4 for 2-by-2
                // types, 2 by 4 for type 6.
                switch (unit.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                        Painter.fillRect(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY, 2, 2, 0xf39800);
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        Painter.fillRect(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY, 4, 4, 0xf39800);
                        break;
                    case 6:
                        Painter.fillRect(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY, 2, 4, 0xf39800);
                        break;
                    case 12:
                        // A supply drop shows its animation until timer 114, a steady dot until
                        // 208, and after that a dot on even timer values only.
                        if (unit.timer < 114) {
                            stageSelectAnim.draw(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY);
                            break;
                        } else if (unit.timer < 208) {
                            Painter.fillRect(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY, 2, 2, 0xffffff);
                            break;
                        } else if (unit.timer % 2 == 0) {
                            Painter.fillRect(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY, 2, 2, 0xffffff);
                            break;
                        }
                        break;
                }
                // Ready combat units show their range: the footprint grid starts range tiles up
                // and left of the unit, and cells outside the 80-by-80 box at (5, 20) are skipped.
                if (unit.type != 10 && unit.active && unit.isReady() && unit.type != 12) {
                    int mx = 2 * px / 32 - 2 * Unit.getRange(unit.type) + mapOffX + 5;
                    int my = 2 * py / 32 - 2 * Unit.getRange(unit.type) + mapOffY + 20;
                    boolean[][] fp = unit.footprint;
                    for (int j = 0; j < fp.length; j++) {
                        // Both loops use fp.length, so the footprint is treated as square.
                        for (int k = 0; k < fp.length; k++) {
                            if (fp[j][k]) {
                                if (mx + 2 * j > 5 && mx + 2 * j < 80 + 5 && my + 2 * k > 20 && my + 2 * k < 80 + 20) {
                                    Painter.fillAlpha(graphics, mx + 2 * j, my + 2 * k, 2, 2, 0xa0e9, 128);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!enemies.isEmpty() && mapFrameAnim.state == 1) {
            for (int i = 0; i < enemies.size; i++) {
                int px = ((Enemy) enemies.get(i)).posX;
                int py = ((Enemy) enemies.get(i)).posY;
                Painter.fillAlpha(graphics, 2 * px / 32 + 5 + mapOffX - 1, 2 * py / 32 + 20 + mapOffY - 1, 4, 2, 0x923624, 255);
                Painter.fillAlpha(graphics, 2 * px / 32 + 5 + mapOffX, 2 * py / 32 + 20 + mapOffY - 2, 2, 4, 0x923624, 255);
            }
        }
        if (mapFrameAnim.state == 1) {
            // The view box is 20 by 15 pixels, the 320-by-240 screen at the same 1-to-16 scale.
            Painter.drawBox(graphics, 2 * camX / 32 + 5 + mapOffX, 2 * camY / 32 + 20 + mapOffY, 20, 15, 0xFFFFFF);
        }
    }

    /**
     * A map pixel is buildable when no layer's tile there has flag 64 and some layer's tile has
     * flag 1; flag 64 wins. Tile values below 1 are skipped, and occupancy is not checked.
     */
    private boolean canBuildAt(int x, int y) {
        int tx = x / 32;
        int ty = y / 32;
        for (int i = 0; i < tileMap.layers; i++) {
            if (tileMap.layerTile(i, tx, ty) >= 1 && tileMap.hasFlag(tileMap.layerTile(i, tx, ty), (byte) 64)) {
                return false;
            }
        }
        for (int i = 0; i < tileMap.layers; i++) {
            if (tileMap.layerTile(i, tx, ty) >= 1 && tileMap.hasFlag(tileMap.layerTile(i, tx, ty), (byte) 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every tile the loadout's unit would cover: one tile, a 2-by-2 block reaching right
     * and down, or for type 6 a column of two.
     */
    private boolean canPlaceAt(int x, int y) {
        switch (loadout[loadIdx]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                return canBuildAt(x, y);
            case 5:
            case 7:
            case 8:
            case 9:
                return canBuildAt(x, y) && canBuildAt(x + 32, y) && canBuildAt(x, y + 32) && canBuildAt(x + 32, y + 32);
            case 6:
                return canBuildAt(x, y) && canBuildAt(x, y + 32);
            default:
                return false;
        }
    }

    /**
     * Reads the tile grid value under a pixel; 15 marks a tile taken by a unit or supply drop.
     */
    private boolean isBlocked(int x, int y) {
        return 15 == tileMap.tileAt(x / 32, y / 32);
    }

    /**
     * Occupancy over the same footprint that canPlaceAt checks.
     */
    private boolean isBlockedAny(int x, int y) {
        switch (loadout[loadIdx]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                return isBlocked(x, y);
            case 5:
            case 7:
            case 8:
            case 9:
                return isBlocked(x, y) || isBlocked(x + 32, y) || isBlocked(x, y + 32) || isBlocked(x + 32, y + 32);
            case 6:
                return isBlocked(x, y) || isBlocked(x, y + 32);
            default:
                return false;
        }
    }

    /**
     * Sets the tile under the pixel to 15 unless it already holds 15.
     */
    private void markTile(int x, int y) {
        if (15 != tileMap.tileAt(x / 32, y / 32)) {
            tileMap.setTile(x / 32, y / 32, 15);
        }
    }

    /**
     * Sets a tile holding 15 back to 0; any other value is left alone.
     */
    public final void freeTile(int x, int y) {
        if (15 == tileMap.tileAt(x / 32, y / 32)) {
            tileMap.setTile(x / 32, y / 32, 0);
        }
    }

    /**
     * Marks the footprint of the loadout's current type, so it must run before loadIdx changes.
     */
    private void markArea(int x, int y) {
        switch (loadout[loadIdx]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                markTile(x, y);
                return;

            case 5:
            case 7:
            case 8:
            case 9:
                markTile(x, y);
                markTile(x, y + 32);
                markTile(x + 32, y);
                markTile(x + 32, y + 32);
                return;
            case 6:
                markTile(x, y);
                markTile(x, y + 32);
                return;

        }

    }

    /**
     * Takes the type explicitly because selling happens long after placement, when loadIdx may
     * point elsewhere.
     */
    private void freeArea(int x, int y, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                freeTile(x, y);
                return;

            case 5:
            case 7:
            case 8:
            case 9:
                freeTile(x, y);
                freeTile(x, y + 32);
                freeTile(x + 32, y);
                freeTile(x + 32, y + 32);
                return;
            case 6:
                freeTile(x, y);
                freeTile(x, y + 32);
                return;
        }

    }

    /**
     * Completes an open or close animation 3 frames of app.frameCount after toggleMinimap: state 2
     * becomes open state 1 and state 3 becomes closed state 0. The test is exact equality with 3.
     */
    private void updateMinimap() {
        if (mapFrameAnim.state == 2 && app.frameCount - lastTick == 3) {
            mapFrameAnim.setState(1);
            lastTick = 0;
        }
        if (mapFrameAnim.state == 3 && app.frameCount - lastTick == 3) {
            mapFrameAnim.setState(0);
            lastTick = 0;
        }
    }

    /**
     * Starts opening from state 0 or closing from state 1; presses during an animation do nothing.
     */
    private void toggleMinimap() {
        if (mapFrameAnim.state == 0) {
            lastTick = app.frameCount;
            mapFrameAnim.setState(2);
            return;
        } else if (mapFrameAnim.state == 1) {
            lastTick = app.frameCount;
            mapFrameAnim.setState(3);
            return;
        }
    }

    /**
     * Uses the cursor position, so it must run before the cursor moves. Tiles are marked only when
     * the unit is added. The new unit is selected at once, as the next tick would, so a fire key
     * before that tick does not act on the unit selected before.
     */
    private void spawnUnit(byte type) {
        // Gold is taken first, then population; the unit and its tile marks are added only when
        // both calls return true.
        if (economy.pay(Unit.getCost(type)) && economy.takePop(Unit.getSquadSize(type))) {
            selectedUnit = new Unit(type, this, cursorX, cursorY);
            units.add(selectedUnit);
            markArea(cursorX, cursorY);
        }
    }

    /**
     * Pays getUpgradeCost and puts the unit in mode 2, then returns to the battlefield; the level
     * is not changed here. Without enough gold nothing happens.
     */
    private void upgradeUnit() {
        int cost = selectedUnit.getUpgradeCost();
        if (economy.pay(cost)) {
            selectedUnit.mode = 2;
            enterScreen(0);
            enterSubScreen(0);
        }
    }

    /**
     * Refunds getSellValue, returns the squad's population, frees the unit's tiles using its own
     * position and type, removes it and plays effect 4 at its fx point.
     */
    private void sellUnit() {
        economy.addGold(selectedUnit.getSellValue());
        economy.freePop(Unit.getSquadSize(selectedUnit.type));
        freeArea(selectedUnit.px, selectedUnit.py, selectedUnit.type);
        units.remove(selectedUnit);
        effects.add(new Effect(this, (byte) 4, selectedUnit.fxX, selectedUnit.fxY));
        enterScreen(0);
        enterSubScreen(0);
    }

    /**
     * Damage below lives is taken with a red flash and a damage number effect; damage equal to or
     * above lives ends the stage. Lives 4 and damage 3 leave 1; lives 3 and damage 3 show defeat.
     */
    public final void takeDamage(int damage) {
        if (lives > damage) {
            lives -= damage;
            flashOn = true;
            flashTick = 0;
            effects.add(new Effect(this, (byte) 8, 98, 144, damage));
            return;
        }
        lives = 0;
        showDefeat();
    }

    private void showDefeat() {
        enterScreen(4);
    }

    /**
     * When the delay is reached, picks a random tile at least 2 tiles from the left and top edges,
     * from 2 + GameUtil.randomInt(cols - 4). A buildable free tile gets a supply unit and a new
     * delay; otherwise the counters stay and the next tick tries another tile.
     */
    private void spawnParachute() {
        if (parachuteTick == parachuteDelay) {
            int x = 2 + GameUtil.randomInt(tileMap.cols - 4);
            int y = 2 + GameUtil.randomInt(tileMap.rows - 4);
            if (canBuildAt(x * 32, y * 32) && !isBlocked(x * 32, y * 32)) {
                markTile(x * 32, y * 32);
                units.add(new Unit((byte) 12, this, x * 32, y * 32));
				parachuteTick = 0;
                parachuteDelay = 900 + GameUtil.randomInt(200);
            }
        }
    }

    /**
     * Adds a bird with one of the two bird sprites and waits 300 plus GameUtil.randomInt(300)
     * ticks for the next.
     */
    private void spawnBird() {
        if (birdTick == birdDelay) {
            birdTick = 0;
            birds.add(new Bird(birdSprites[GameUtil.randomInt(2)], this));
            birdDelay = 300 + GameUtil.randomInt(300);
        }
    }

    /**
     * Only the first slotCount slots count; with 0 available slots this returns true.
     */
    private boolean allSlotsFilled() {
        for (int i = 0; i < app.data.slotCount(); i++) {
			if (slots[i] == -1) {
				return false;
			}
		}
        return true;
    }
	/**
	 * Checks the same first slotCount slots; with 0 available slots it also returns true, so the
	 * slot row then cycles 0 to 5.
	 */
	private boolean noSlotsFilled() {
        for (int i = 0; i < app.data.slotCount(); i++) {
			if (slots[i] >= 0) {
				return false;
			}
		}
        return true;
    }
}
