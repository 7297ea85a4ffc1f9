import javax.microedition.lcdui.Graphics;

/**
 * A unit on the battlefield, or a supply drop (type 12). A unit builds (mode 0), stands ready
 * (mode 1) and upgrades (mode 2, set by the game once the upgrade is paid). Ready, it fires at
 * the first enemy inside its fire range that it can hit; the supply unit (type 10) pays gold
 * instead. A supply drop comes down by parachute, can be collected from timer 50, blinks from
 * 208 and is destroyed at 300.
 */
public final class Unit {
    private static final int[] COST = {50, 70, 90, 110, 150, 200, 220, 250, 200, 400, 120, 300};
    private static final int[] SQUAD = {1, 1, 1, 2, 1, 4, 4, 4, 4, 6, 2, 1};
    private static final byte[] RANGE = {3, 3, 4, 4, 8, 5, 6, 4, 4, 12, 0, 4};
    private static final int[] ATTACK = {10, 4, 24, 12, 60, 40, 36, 30, 28, 120, 7, 40};
    private static final int[] INTERVAL = {10, 4, 20, 8, 30, 25, 25, 8, 6, 40, 80, 8};
    private static final int BUILD_TICKS = 30;
    private static final int UPGRADE_TICKS = 40;
    private static final int DROP_TICKS = 300;
    public int px;
    public int py;
    public int fxX;
    public int fxY;
    public byte type;
    public byte level;
    public byte mode;
    public int timer;
    public boolean active;
    public boolean[][] footprint;
    private int cooldown;
    private GameCanvas2 game;
    private AnimPlayer anim;
    private AnimPlayer overlay;
    private AnimPlayer levelAnim;

    public Unit(byte type, GameCanvas2 game, int x, int y) {
        this.type = type;
        this.game = game;
        px = x;
        py = y;
        fxX = x + footprintW(type) * 16;
        fxY = y + footprintH(type) * 16;
        if (type == 12) {
            anim = new AnimPlayer(game.parachuteSprite);
            return;
        }
        footprint = getFootprint(getRange(type), footprintW(type), footprintH(type));
        anim = new AnimPlayer(game.towerSprites[type]);
        overlay = new AnimPlayer(game.buildingSprite);
        levelAnim = new AnimPlayer(game.levelSprite);
    }

    public static int getCost(int type) {
        return COST[type];
    }

    /** Population the unit takes. */
    public static int getSquadSize(int type) {
        return SQUAD[type];
    }

    /** Fire range in tiles. */
    public static byte getRange(int type) {
        return RANGE[type];
    }

    /** Each level adds half the base attack; for the supply unit, the gold it pays. */
    public static int getAttack(int type, int level) {
        return ATTACK[type] * (2 + level) / 2;
    }

    /** Ticks between shots (or payments); each level takes an eighth off. */
    public static int getInterval(int type, int level) {
        return INTERVAL[type] - INTERVAL[type] * level / 8;
    }

    public static int footprintW(int type) {
        return type == 5 || type == 7 || type == 8 || type == 9 ? 2 : 1;
    }

    public static int footprintH(int type) {
        return type == 5 || type == 6 || type == 7 || type == 8 || type == 9 ? 2 : 1;
    }

    /**
     * The fire range as a grid of tiles, [x][y], starting range tiles left of and above the
     * unit's w by h tiles: a tile is in range when its distance from them is at most range.
     */
    public static boolean[][] getFootprint(int range, int w, int h) {
        boolean[][] grid = new boolean[2 * range + w][2 * range + h];
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                int dx = x < range ? range - x : x >= range + w ? x - range - w + 1 : 0;
                int dy = y < range ? range - y : y >= range + h ? y - range - h + 1 : 0;
                grid[x][y] = dx * dx + dy * dy <= range * range;
            }
        }
        return grid;
    }

    /** Types 2 and 5 hit the ground only, type 8 the air only. */
    public static boolean canHit(int type, int enemyType) {
        if (type == 2 || type == 5) {
            return Enemy.isGround(enemyType);
        }
        return type != 8 || !Enemy.isGround(enemyType);
    }

    /** Built and not upgrading. */
    public boolean isReady() {
        return mode == 1;
    }

    /** Half the base cost more for each level already reached; nothing past level 3. */
    public int getUpgradeCost() {
        return level < 3 ? COST[type] * (level + 2) / 2 : 0;
    }

    /** Half of the cost and of every upgrade paid for. */
    public int getSellValue() {
        int spent = COST[type];
        for (int i = 0; i < level; i++) {
            spent += COST[type] * (i + 2) / 2;
        }
        return spent / 2;
    }

    public void update() {
        active = game.cursorX >= px && game.cursorX < px + footprintW(type) * 32 && game.cursorY >= py
                && game.cursorY < py + footprintH(type) * 32;
        if (type == 12) {
            if (++timer >= DROP_TICKS) {
                game.freeTile(px, py);
                game.units.remove(this);
            }
            return;
        }
        if (mode == 0 && ++timer >= BUILD_TICKS) {
            mode = 1;
            timer = 0;
        } else if (mode == 2 && level == 3) {
            mode = 1;
        } else if (mode == 2) {
            if (timer == 0) {
                overlay = new AnimPlayer(game.updatingSprite);
            }
            if (++timer >= UPGRADE_TICKS) {
                level++;
                mode = 1;
                timer = 0;
            }
        } else if (mode == 1 && --cooldown <= 0) {
            if (type == 10) {
                game.economy.addGold(getAttack(type, level));
                game.effects.add(new Effect(game, (byte) 6, px, py, getAttack(type, level)));
                cooldown = getInterval(type, level);
                return;
            }
            Enemy target = findTarget();
            if (target != null) {
                game.shells.add(new Shell(game, this, target));
                cooldown = getInterval(type, level);
                anim.setState(1);
            } else if (anim.state != 0) {
                anim.setState(0);
            }
        }
    }

    /** The first enemy in list order that stands on a tile of the fire range and can be hit. */
    public Enemy findTarget() {
        int left = px / 32 - getRange(type);
        int top = py / 32 - getRange(type);
        for (int i = 0; i < game.enemies.size; i++) {
            Enemy enemy = (Enemy) game.enemies.get(i);
            int x = enemy.posX / 32 - left;
            int y = enemy.posY / 32 - top;
            if (x >= 0 && y >= 0 && x < footprint.length && y < footprint[0].length && footprint[x][y]
                    && canHit(type, enemy.type)) {
                return enemy;
            }
        }
        return null;
    }

    public void paint(Graphics g) {
        int x = px - game.camX;
        int y = py - game.camY - 8;
        if (type == 12) {
            // Comes down from 114 px above its tile, then lies there; blinks before it goes.
            if (timer < 114) {
                anim.draw(g, x, y - 114 + timer);
            } else if (timer < 208 || timer % 2 == 0) {
                if (anim.state != 1) {
                    anim.setState(1);
                }
                anim.draw(g, x, y);
            }
            return;
        }
        anim.draw(g, x, y);
        if (mode != 1) {
            overlay.draw(g, x, y);
        }
        if (level > 0) {
            levelAnim.draw(g, x, y + footprintH(type) * 32, level - 1, (byte) 0);
        }
    }
}
