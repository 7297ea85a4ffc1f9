import javax.microedition.lcdui.Graphics;

/**
 * An enemy walking the path from its entry to the exit, a tile at a time, always to the
 * neighbouring tile nearer the exit. Types 0..3 walk, 4 and 5 fly (every fifth wave). One that
 * gets out costs lives; a kill pays the bounty and adds as much score.
 */
public final class Enemy {
    private static final int[] HP_PERCENT = {100, 70, 130, 220, 80, 160};
    private static final int[] DEFENSE = {0, -2, 4, 2, 0, 3};
    private static final int[] SPEED = {2, 4, 2, 1, 3, 2};
    public int posX;
    public int posY;
    public byte type;
    public int hp;
    public int maxHp;
    public int defense;
    public int stun;
    public int slow;
    private int wave;
    private int nextX;
    private int nextY;
    private GameCanvas2 game;
    private AnimPlayer anim;
    private AnimPlayer stopAnim;
    private AnimPlayer slowAnim;

    public Enemy(GameCanvas2 game, Sprite sprite, byte type, int wave, int tileX, int tileY) {
        this.game = game;
        this.type = type;
        this.wave = wave;
        hp = maxHp = getHp(type, wave, game.app.data.enemyHpBase, game.app.data.enemyHpStep);
        defense = getDefense(type, wave);
        posX = tileX * 32 + 16;
        posY = tileY * 32 + 16;
        nextX = posX;
        nextY = posY;
        anim = new AnimPlayer(sprite);
        stopAnim = new AnimPlayer(game.enemyStopSprite);
        slowAnim = new AnimPlayer(game.enemySlowSprite);
    }

    public static int getHp(int type, int wave, int hpBase, int hpStep) {
        return (hpBase + hpStep * wave) * HP_PERCENT[type] / 100;
    }

    /** Grows by one every fourth wave; the runner starts below zero. */
    public static int getDefense(int type, int wave) {
        return DEFENSE[type] + wave / 4;
    }

    public static boolean isGround(int type) {
        return type < 4;
    }

    /** Pixels a tick. */
    public static int getSpeed(int type) {
        return SPEED[type];
    }

    /** Critical hits do no more than plain ones. */
    public static boolean isCritImmune(int type) {
        return type == 2 || type == 5;
    }

    public static boolean isSlowImmune(int type) {
        return type == 1 || type == 4;
    }

    public static boolean isStunImmune(int type) {
        return type == 3 || type == 5;
    }

    /** Gold a kill pays. */
    public static int getBounty(int bountyLevel, int wave) {
        return bountyLevel + wave / 2;
    }

    /** Lives lost when it gets out. */
    public static int getOuterDamage(int type) {
        return type == 3 || type == 5 ? 2 : 1;
    }

    /** Walks speed pixels (half while slowed, none while stunned). */
    public void update(int[][] distance) {
        if (stun > 0) {
            stun--;
            return;
        }
        int steps = getSpeed(type);
        if (slow > 0) {
            slow--;
            steps = (steps + 1) / 2;
        }
        for (int i = 0; i < steps; i++) {
            if (posX == nextX && posY == nextY) {
                int x = posX / 32;
                int y = posY / 32;
                if (distance[x][y] == 0) {
                    // Out: no shell still flying at it may hurt it or pay its bounty.
                    hp = 0;
                    game.takeDamage(getOuterDamage(type));
                    game.enemies.remove(this);
                    return;
                }
                for (int d = 0; d < 4; d++) {
                    int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
                    int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                    if (nx >= 0 && ny >= 0 && nx < distance.length && ny < distance[0].length
                            && distance[nx][ny] == distance[x][y] - 1) {
                        nextX = nx * 32 + 16;
                        nextY = ny * 32 + 16;
                        break;
                    }
                }
            }
            posX += nextX > posX ? 1 : nextX < posX ? -1 : 0;
            posY += nextY > posY ? 1 : nextY < posY ? -1 : 0;
        }
    }

    /**
     * A hit of attack from a unit of unitType: attack less defence comes off the hit points, at
     * least 1. Type 4 may hit three times as hard, 1 and 11 may stun, 3 slows, 5 takes a point of
     * armour and 7 all of it, unless the enemy is immune.
     */
    public void hurt(int attack, int unitType) {
        if (unitType == 4 && !isCritImmune(type) && GameUtil.randomInt(100) < 20) {
            attack *= 3;
        }
        hp -= Math.max(1, attack - defense);
        if ((unitType == 1 && GameUtil.randomInt(100) < 10 || unitType == 11 && GameUtil.randomInt(100) < 20)
                && !isStunImmune(type)) {
            stun = 10;
        }
        if (unitType == 3 && !isSlowImmune(type)) {
            slow = 30;
        }
        if (unitType == 5) {
            defense--;
        } else if (unitType == 7 && defense > 0) {
            defense = 0;
        }
        if (hp <= 0) {
            game.enemies.remove(this);
            int bounty = getBounty(game.app.data.bountyLevel, wave);
            game.economy.addGold(bounty);
            if (GameCanvas2.stage == 8) {
                game.app.data.endlessScore += bounty;
            } else {
                game.app.data.score += bounty;
            }
            game.effects.add(new Effect(game, (byte) 5, posX, posY));
        }
    }

    public void paint(Graphics g) {
        int x = posX - game.camX;
        int y = posY - game.camY;
        anim.draw(g, x, y);
        Painter.fillRect(g, x - 10, y - 16, 20, 2, 0x600000);
        Painter.fillRect(g, x - 10, y - 16, 20 * Math.max(0, hp) / maxHp, 2, 0x00ff00);
        if (stun > 0) {
            stopAnim.draw(g, x, y - 18);
        } else if (slow > 0) {
            slowAnim.draw(g, x, y - 18);
        }
    }
}
