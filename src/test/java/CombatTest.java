import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 1's map: the tiles used (columns 0..3, rows 0..3) are off the path, so enemies stand still there; the leak test alone uses the exit tile (4, 6). */
public class CombatTest {
    private static GameCanvas2 battlefield() throws Exception {
        GameHarness.startStage(0);
        GameHarness.toBattlefield();
        return GameHarness.game();
    }

    private static Enemy enemy(GameCanvas2 game, int type, int tileX, int tileY) {
        Sprite sprite = ((Sprite[]) GameHarness.get(game.waves, "enemySprites"))[type];
        Enemy enemy = new Enemy(game, sprite, (byte) type, 0, tileX, tileY);
        game.enemies.add(enemy);
        return enemy;
    }

    private static Unit unit(GameCanvas2 game, int type, int level, int tileX, int tileY) {
        Unit unit = new Unit((byte) type, game, tileX * 32, tileY * 32);
        unit.mode = 1;
        unit.level = (byte) level;
        return unit;
    }

    private static void stepUntilHurt(Enemy enemy) {
        for (int i = 0; i < 20 && enemy.hp == enemy.maxHp; i++) {
            GameHarness.step(1);
        }
    }

    /** A ready unit fires; its shell takes its level's attack less the enemy's defence off the hit points. */
    @Test
    public void shotTakesAttackLessDefence() throws Exception {
        GameCanvas2 game = battlefield();
        Enemy enemy = enemy(game, 2, 1, 1);
        game.units.add(unit(game, 0, 1, 2, 2));
        stepUntilHurt(enemy);
        assertEquals(Unit.getAttack(0, 1) - Enemy.getDefense(2, 0), enemy.maxHp - enemy.hp);
    }

    /** A kill pays the bounty and the score; an enemy that got out pays nothing when a shell reaches it. */
    @Test
    public void killPaysBountyButLeakDoesNot() throws Exception {
        GameCanvas2 game = battlefield();
        Enemy enemy = enemy(game, 0, 1, 1);
        enemy.hp = 1;
        int gold = game.economy.gold;
        int score = game.app.data.score;
        game.units.add(unit(game, 0, 0, 2, 2));
        for (int i = 0; i < 20 && enemy.hp > 0; i++) {
            GameHarness.step(1);
        }
        assertEquals(0, game.enemies.size);
        assertEquals(gold + Enemy.getBounty(game.app.data.bountyLevel, 0), game.economy.gold);
        assertEquals(score + Enemy.getBounty(game.app.data.bountyLevel, 0), game.app.data.score);

        // On the exit tile (4, 6): it leaves on the next tick while a sniper's shell flies at it.
        Enemy leaker = enemy(game, 0, 4, 6);
        leaker.hp = 1;
        game.shells.add(new Shell(game, unit(game, 4, 0, 0, 0), leaker));
        gold = game.economy.gold;
        GameHarness.step(20);
        assertEquals(0, game.shells.size);
        assertEquals(gold, game.economy.gold);
    }

    /** Types 2 and 5 hit the ground only, 8 the air only; area shells hurt the enemies they can hit around the target. */
    @Test
    public void groundOnlyAndAirOnlyTargeting() throws Exception {
        GameCanvas2 game = battlefield();
        Enemy flyer = enemy(game, 4, 1, 1);
        Unit bazooka = unit(game, 2, 0, 2, 2);
        Unit antiAir = unit(game, 8, 0, 2, 2);
        assertNull(bazooka.findTarget());
        assertNull(unit(game, 5, 0, 2, 2).findTarget());
        assertSame(flyer, antiAir.findTarget());
        game.enemies.remove(flyer);
        Enemy walker = enemy(game, 0, 1, 1);
        Enemy near = enemy(game, 0, 2, 1);
        game.enemies.add(flyer);
        assertSame(walker, bazooka.findTarget());
        assertSame(flyer, antiAir.findTarget());
        game.units.add(bazooka);
        stepUntilHurt(walker);
        assertTrue(near.hp < near.maxHp);
        assertEquals(flyer.maxHp, flyer.hp);
    }

    /** Type 3 slows an enemy unless it is slow-immune. */
    @Test
    public void slowAndItsImmunity() throws Exception {
        GameCanvas2 game = battlefield();
        Enemy walker = enemy(game, 0, 1, 1);
        Enemy runner = enemy(game, 1, 1, 1);
        walker.hurt(Unit.getAttack(3, 0), 3);
        runner.hurt(Unit.getAttack(3, 0), 3);
        assertTrue(walker.slow > 0);
        assertEquals(0, runner.slow);
    }
}
