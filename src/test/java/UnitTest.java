/*
 * Drives building, upgrading, selling, supply payments and supply drops on stage 1 through the key
 * inputs a player would use. field opens the battlefield with the given progress and saved loadout
 * and then sets gold to 5000. build then walks the loadout selection to the wanted type and places
 * it one tile right of and below the starting cursor. drop forces a parachute drop and walks the
 * cursor onto it. The later checks read gold, population, tiles and the unit list directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitTest {
    /** The battlefield of stage 1 with progress and a saved loadout; the cursor on water (5,3). */
    private static GameCanvas2 field(int progress, byte[] saved) throws Exception {
        GameHarness.start();
        GameHarness.app.data.progress = (byte) progress;
        GameHarness.app.data.savedLoadout = saved;
        GameCanvas2 game = GameHarness.startStage(0);
        GameHarness.toBattlefield();
        // Gold is set only after the battlefield is reached, so that each build and upgrade can be
        // paid.
        game.economy.gold = 5000;
        return game;
    }

    /** Picks type in the loadout and places it at tile (6,4); the cursor stays there. */
    private static Unit build(GameCanvas2 game, int type) {
        byte[] loadout = (byte[]) GameHarness.get(game, "loadout");
        int index = 0;
        // The type has to be in the loadout, or the index runs past its end.
        while (loadout[index] != type) {
            index++;
        }
        // -4 and -2 move the cursor from (5,3) to (6,4), and -5 opens the loadout there.
        GameHarness.press(-4, -2, -5);
        for (int i; (i = GameHarness.number(game, "loadIdx")) != index;) {
            // The key depends on parity: -4 when loadIdx and index differ in parity, -2 otherwise.
            // The selection walks a two-wide grid until it reaches index.
            GameHarness.press(i % 2 != index % 2 ? -4 : -2);
        }
        GameHarness.press(-5, -5);
        // The placed unit is the last one added to the list.
        return (Unit) game.units.get(game.units.size - 1);
    }

    @Test
    public void buildsOnGroundOnlyThenUpgradesToThreeAndSellsForHalfOfAllSpent() throws Exception {
        GameCanvas2 game = field(0, new byte[] {-1, -1, -1, -1, -1, -1});
        // The cursor is still on water at (5,3), so three confirms build nothing.
        GameHarness.press(-5, -5, -5);
        assertEquals("water refuses the unit", 0, game.units.size);
        GameHarness.press(-7);
        Unit unit = build(game, 0);
        assertEquals(5000 - Unit.getCost(0), game.economy.gold);
        assertEquals(Unit.getSquadSize(0), game.economy.pop);
        // Building marks the tile, here as 15. Selling sets it back to 0.
        assertEquals(15, game.tileMap.tileAt(6, 4));
        assertFalse(unit.isReady());
        GameHarness.step(30);
        assertTrue(unit.isReady());
        int spent = Unit.getCost(0);
        // The upgrade cost is read before each press because it changes with the level. spent adds
        // the base cost and the three upgrades.
        for (int level = 1; level <= 3; level++) {
            int gold = game.economy.gold - unit.getUpgradeCost();
            spent += unit.getUpgradeCost();
            GameHarness.press(-5, -5);
            assertEquals(gold, game.economy.gold);
            assertFalse(unit.isReady());
            GameHarness.step(40);
            assertEquals(level, unit.level);
            assertTrue(unit.isReady());
        }
        int gold = game.economy.gold;
        GameHarness.press(-5, -5);
        assertEquals("level 3 is the highest", 3, unit.level);
        assertTrue(unit.isReady());
        // -5 opens the unit panel, -1 moves to selling and -5 sells. The refund is half of spent,
        // rounded down by integer division.
        GameHarness.press(-5, -1, -5);
        assertEquals(gold + spent / 2, game.economy.gold);
        assertEquals(0, game.economy.pop);
        assertEquals(0, game.tileMap.tileAt(6, 4));
        assertEquals(0, game.units.size);
        assertEquals(0, GameHarness.screen());
        // Placed and fired on within one tick, the new unit is the one under the cursor, not the sold one.
        GameHarness.press(-5, -5);
        // Pressed and released without a step, so this confirm and the next press land in the same
        // tick.
        GameHarness.canvas.keyPressed(-5);
        GameHarness.canvas.keyReleased(-5);
        GameHarness.press(-5);
        assertEquals(0, GameHarness.screen());
        assertEquals(1, game.units.size);
    }

    @Test
    public void shortOfGoldOrPopulationFlagsAndBuildsNothing() throws Exception {
        GameCanvas2 game = field(0, new byte[] {-1, -1, -1, -1, -1, -1});
        Unit unit = build(game, 0);
        GameHarness.step(30);
        game.economy.gold = 0;
        // -3 moves the cursor off the unit. With 0 gold the build fails, noMoney is set and the
        // loadout screen 2 stays open.
        GameHarness.press(-3, -5, -5);
        assertTrue((Boolean) GameHarness.get(game, "noMoney"));
        assertEquals(2, GameHarness.screen());
        GameHarness.press(-7);
        GameHarness.step(10);
        game.economy.gold = 5000;
        // With population full, the build sets fullMsg and leaves the gold untouched.
        game.economy.pop = game.economy.maxPop;
        GameHarness.press(-5, -5);
        assertTrue((Boolean) GameHarness.get(game, "fullMsg"));
        assertEquals(2, GameHarness.screen());
        assertEquals(5000, game.economy.gold);
        assertEquals(1, game.units.size);
        // One gold short of the upgrade: -7 leaves the loadout and -4 returns to the unit. The
        // upgrade attempt then sets noMoney, and the level stays 0.
        game.economy.gold = unit.getUpgradeCost() - 1;
        GameHarness.press(-7, -4, -5, -5);
        assertTrue((Boolean) GameHarness.get(game, "noMoney"));
        assertEquals(0, unit.level);
        assertTrue(unit.isReady());
    }

    @Test
    public void supplyUnitPaysItsGoldEveryInterval() throws Exception {
        // Progress 3 with a saved loadout that includes type 10, the unit that pays gold.
        GameCanvas2 game = field(3, new byte[] {0, 10, 1, 2, 3, -1});
        build(game, 10);
        int gold = game.economy.gold;
        // Waits up to 60 ticks for the first payment after building.
        for (int i = 0; i < 60 && game.economy.gold == gold; i++) {
            GameHarness.step(1);
        }
        assertEquals("the first payment once built", gold + 7, game.economy.gold);
        // After that, 7 gold arrives every 80 ticks: 79 ticks pay nothing and the 80th pays.
        GameHarness.step(79);
        assertEquals(gold + 7, game.economy.gold);
        GameHarness.step(1);
        assertEquals(gold + 14, game.economy.gold);
    }

    /** Forces a drop and moves the cursor onto it. */
    private static Unit drop(GameCanvas2 game) throws Exception {
        // Setting parachuteTick to parachuteDelay makes a drop due. The drop is type 12 and comes
        // first in the unit list, which is empty beforehand.
        GameHarness.set(game, "parachuteTick", GameHarness.number(game, "parachuteDelay"));
        for (int i = 0; i < 200 && game.units.isEmpty(); i++) {
            GameHarness.step(1);
        }
        Unit drop = (Unit) game.units.get(0);
        assertEquals(12, drop.type);
        while (game.cursorX != drop.px || game.cursorY != drop.py) {
            // Each press moves one tile, right or left first until the columns match, then down or
            // up.
            GameHarness.press(game.cursorX < drop.px ? -4 : game.cursorX > drop.px ? -3 : game.cursorY < drop.py ? -2 : -1);
        }
        return drop;
    }

    @Test
    public void supplyDropIsCollectedFromFiftyAndGoesAfterThreeHundred() throws Exception {
        GameCanvas2 game = field(1, new byte[] {-1, -1, -1, -1, -1, -1});
        Unit drop = drop(game);
        // At timer 40 the drop cannot be collected. Ten more ticks take it past 50, where a
        // confirm collects between 50 and 149 gold and clears its tile.
        drop.timer = 40;
        GameHarness.press(-5);
        assertEquals("not collectable before 50", 1, game.units.size);
        GameHarness.step(10);
        int gold = game.economy.gold;
        GameHarness.press(-5);
        assertEquals(0, game.units.size);
        assertEquals(0, game.tileMap.tileAt(drop.px / 32, drop.py / 32));
        assertTrue(game.economy.gold >= gold + 50 && game.economy.gold < gold + 150);
        drop = drop(game);
        // At timer 299 one tick removes the drop uncollected and clears its tile.
        drop.timer = 299;
        GameHarness.step(1);
        assertEquals(0, game.units.size);
        assertEquals(0, game.tileMap.tileAt(drop.px / 32, drop.py / 32));
    }
}
