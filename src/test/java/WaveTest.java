import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveTest {
    private static int lives() {
        return GameHarness.number(GameHarness.game(), "lives");
    }

    /** Hit points rise every wave, defence by one every fourth wave, the bounty every second. */
    @Test
    public void waveRulesGrowWithTheWave() {
        for (int w = 0; w < 20; w++) {
            for (int t = 0; t < 6; t++) {
                assertTrue(Enemy.getHp(t, w + 1, 30, 12) > Enemy.getHp(t, w, 30, 12));
                assertEquals(Enemy.getDefense(t, w) + (w % 4 == 3 ? 1 : 0), Enemy.getDefense(t, w + 1));
            }
            assertEquals(Enemy.getBounty(4, w) + w % 2, Enemy.getBounty(4, w + 1));
        }
        assertTrue(Enemy.getDefense(1, 0) < 0);
    }

    /** Stage 1: ten waves, each after its countdown, the fifth and tenth flying; victory once the last is gone. */
    @Test
    public void stageOneRunsTenWavesToVictory() throws Exception {
        GameHarness.startStage(0);
        GameHarness.toBattlefield();
        GameCanvas2 game = GameHarness.game();
        WaveManager waves = game.waves;
        assertEquals(10, waves.totalWaves);
        int[] countdown = new int[10];
        boolean[] air = new boolean[10];
        int held = 0;
        for (int i = 0; i < 5000 && GameHarness.screen() == 0; i++) {
            countdown[waves.wave] = Math.max(countdown[waves.wave], GameHarness.number(game, "waveCountdown"));
            int wave = waves.wave;
            GameHarness.step(1);
            if (!game.enemies.isEmpty()) {
                Enemy enemy = (Enemy) game.enemies.get(game.enemies.size - 1);
                assertEquals(Enemy.getHp(enemy.type, wave, 30, 12), enemy.maxHp);
                air[wave] = !Enemy.isGround(enemy.type);
                // The last wave's enemies stay a while: no victory while any is left.
                if (!waves.finalWave || ++held > 20) {
                    while (!game.enemies.isEmpty()) {
                        game.enemies.remove(game.enemies.get(0));
                    }
                }
            }
        }
        assertEquals(5, GameHarness.screen());
        assertTrue(held > 20);
        assertEquals(9, waves.wave);
        for (int w = 0; w < 10; w++) {
            assertEquals(99, countdown[w]);
            assertEquals(w % 5 == 4, air[w]);
        }
    }

    /** Leaks cost their damage in lives; at 0 the defeat screen; a key holds it, the next returns to the main menu. */
    @Test
    public void leaksCostLivesDownToDefeat() throws Exception {
        GameHarness.startStage(0);
        GameHarness.toBattlefield();
        GameHarness.set(GameHarness.game(), "lives", 3);
        for (int i = 0; i < 3000 && lives() == 3; i++) {
            GameHarness.step(1);
        }
        assertEquals(3 - Enemy.getOuterDamage(0), lives());
        assertEquals(0, GameHarness.screen());
        for (int i = 0; i < 100 && GameHarness.screen() == 0; i++) {
            GameHarness.step(1);
        }
        assertEquals(4, GameHarness.screen());
        assertEquals(0, lives());
        byte stageState = GameHarness.canvas.state;
        GameHarness.press(-5);
        assertEquals(4, GameHarness.screen());
        assertEquals(stageState, GameHarness.canvas.state);
        GameHarness.press(-5);
        assertEquals(2, GameHarness.canvas.state);
    }

    /** The endless stage takes its tuning from setStage and runs on past ten waves. */
    @Test
    public void endlessStageNeverRunsOut() throws Exception {
        GameCanvas2 game = GameHarness.startStage(8);
        GameHarness.toBattlefield();
        int hp = 0;
        for (int i = 0; i < 6000 && game.waves.wave < 12; i++) {
            GameHarness.step(1);
            if (!game.enemies.isEmpty()) {
                if (hp == 0) {
                    hp = ((Enemy) game.enemies.get(0)).maxHp;
                }
                game.enemies.remove(game.enemies.get(0));
            }
        }
        assertEquals(Enemy.getHp(0, 0, 40, 50), hp);
        assertEquals(12, game.waves.wave);
        assertFalse(game.waves.finalWave);
        assertEquals(0, GameHarness.screen());
    }
}
