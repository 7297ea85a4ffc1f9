import javax.microedition.lcdui.Graphics;

/**
 * The stage's waves. Each wave is counted down for 100 ticks, then its enemies leave the
 * entries one every 10 ticks, taking turns; the next countdown starts when the last has left.
 * Every fifth wave flies. A story stage has 10 waves and 2 more for each stage before it; the
 * endless stage never runs out.
 */
public final class WaveManager {
    public int wave;
    public int totalWaves;
    public byte enemyType;
    public int enemyCount;
    public boolean spawning;
    public boolean finalWave;
    /** Steps from each tile to the exit along the path; -1 off the path. */
    private int[][] distance;
    /** The entry tiles (value 5 first), as x * rows + y. */
    private int[] entries;
    private int entryCount;
    private int timer;
    private int spawned;
    private GameCanvas2 game;
    private Sprite[] enemySprites = new Sprite[6];
    private AnimPlayer teleAnim;

    public WaveManager(GameCanvas2 game, GameApp app) {
        this.game = game;
        totalWaves = GameCanvas2.stage == 8 ? 0 : 10 + 2 * GameCanvas2.stage;
        TileMap map = game.tileMap;
        distance = new int[map.cols][map.rows];
        int[] queue = new int[map.cols * map.rows];
        int tail = 0;
        entries = new int[4];
        for (int x = 0; x < map.cols; x++) {
            for (int y = 0; y < map.rows; y++) {
                distance[x][y] = -1;
                int tile = map.tileAt(x, y);
                if (tile >= 5 && tile <= 8) {
                    entries[tile - 5] = x * map.rows + y;
                    entryCount = Math.max(entryCount, tile - 4);
                } else if (tile == 9) {
                    distance[x][y] = 0;
                    queue[tail++] = x * map.rows + y;
                }
            }
        }
        // Breadth first from the exit over the path tiles (base values 1..9).
        for (int head = 0; head < tail; head++) {
            int x = queue[head] / map.rows;
            int y = queue[head] % map.rows;
            for (int d = 0; d < 4; d++) {
                int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                int tile = map.tileAt(nx, ny);
                if (tile >= 1 && tile <= 9 && distance[nx][ny] < 0) {
                    distance[nx][ny] = distance[x][y] + 1;
                    queue[tail++] = nx * map.rows + ny;
                }
            }
        }
        for (int i = 0; i < enemySprites.length; i++) {
            enemySprites[i] = new Sprite("/enemy/enemy.sprite",
                    GameUtil.loadImage(new StringBuffer("enemy/enemy").append(i).toString()));
        }
        teleAnim = new AnimPlayer(game.teleSprite);
        startWave(0);
    }

    private void startWave(int newWave) {
        wave = newWave;
        enemyType = (byte) (wave % 5 == 4 ? 4 + wave / 10 % 2 : wave % 4);
        enemyCount = Enemy.isGround(enemyType) ? 6 + wave : 4 + wave / 2;
        spawned = 0;
    }

    /** Moves the enemies, then runs the wave; returns the countdown, 0 while none runs. */
    public int update() {
        for (int i = game.enemies.size - 1; i >= 0; i--) {
            ((Enemy) game.enemies.get(i)).update(distance);
        }
        if (finalWave) {
            return 0;
        }
        if (!spawning) {
            if (++timer < 100) {
                return timer;
            }
            spawning = true;
            timer = 0;
        }
        if (timer++ % 10 == 0) {
            int entry = entries[spawned++ % entryCount];
            game.enemies.add(new Enemy(game, enemySprites[enemyType], enemyType, wave,
                    entry / game.tileMap.rows, entry % game.tileMap.rows));
            enemyCount--;
        }
        if (enemyCount == 0) {
            spawning = false;
            timer = 0;
            if (wave == totalWaves - 1) {
                finalWave = true;
            } else {
                startWave(wave + 1);
            }
        }
        return 0;
    }

    /** The teleporters over the entries. */
    public void paint(Graphics g) {
        for (int i = 0; i < entryCount; i++) {
            teleAnim.draw(g, entries[i] / game.tileMap.rows * 32 + 16 - game.camX,
                    entries[i] % game.tileMap.rows * 32 + 16 - game.camY);
        }
    }
}
