/*
 * Loads each of the nine stage maps and checks their layout rules. It then drives stage 1's
 * battlefield through GameHarness to check the cursor marker over the river and how held arrow
 * keys move the cursor and camera up to the map border. Each battlefield test resets progress to 0
 * and starts stage index 0 from the main menu, then skips to the battlefield screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battlefield: the nine maps, the build rule and the cursor and camera at the border. */
public class TileMapTest {
    /**
     * Progress 0 is set before the stage starts so that stage index 0 opens the same way in every
     * test.
     */
    private static GameCanvas2 battlefield() throws Exception {
        GameHarness.start();
        GameHarness.app.data.progress = 0;
        GameCanvas2 game = GameHarness.startStage(0);
        GameHarness.toBattlefield();
        assertEquals(0, GameHarness.screen());
        return game;
    }

    @Test
    public void everyMapLoadsLargerThanTheViewWithEntriesAndOneExit() {
        for (int n = 1; n <= 9; n++) {
            // Map files are numbered 1 to 9, while stage indexes run 0 to 8.
            TileMap map = new TileMap("/map/map" + n + ".sce", (byte) 0);
            assertEquals(2, map.layers);
            // Every map is larger than the 320 by 240 view, so the camera always has room to
            // scroll, and is at most 40 tiles a side.
            assertTrue(map.widthPx() > 320 && map.heightPx() > 240 && map.cols <= 40 && map.rows <= 40);
            int exits = 0;
            int entries = 0;
            for (int x = 0; x < map.cols; x++) {
                for (int y = 0; y < map.rows; y++) {
                    // In the base tile grid, 9 marks the exit and 5 to 8 mark entries.
                    int base = map.tileAt(x, y);
                    exits += base == 9 ? 1 : 0;
                    entries += base >= 5 && base <= 8 ? 1 : 0;
                    // A path tile takes no unit; ground off the path does, unless a layer forbids it.
                    int ground = map.layerTile(0, x, y);
                    assertEquals("map" + n + " " + x + "," + y, base == 0, map.hasFlag(ground, (byte) 1));
                    // A layer-1 tile appears only where the base tile is 0.
                    assertFalse(base != 0 && map.layerTile(1, x, y) != 0);
                }
            }
            assertEquals(1, exits);
            assertTrue(entries >= 1);
        }
    }

    @Test
    public void riverWinsOverGroundForTheCursorMarker() throws Exception {
        GameCanvas2 game = battlefield();
        TileMap map = game.tileMap;
        // 20 by 15 tiles of 32 pixels give a 640 by 480 map.
        assertEquals(20, map.cols);
        assertEquals(15, map.rows);
        // The cursor starts on the stage-1 river: ground (flag 1) under water (flag 64).
        assertEquals(5, game.cursorX / 32);
        assertEquals(3, game.cursorY / 32);
        assertTrue(map.hasFlag(map.layerTile(0, 5, 3), (byte) 1));
        assertTrue(map.hasFlag(map.layerTile(1, 5, 3), (byte) 64));
        Object cursor = GameHarness.get(game, "cursorAnim");
        GameHarness.step(1);
        // The marker is in state 0 on the river tile and changes to state 1 one tile below it.
        assertEquals(0, GameHarness.number(cursor, "state"));
        GameHarness.press(-2);
        assertEquals(1, GameHarness.number(cursor, "state"));
    }

    @Test
    public void heldArrowsRepeatAndStopWithTheCameraAtTheBorder() throws Exception {
        GameCanvas2 game = battlefield();
        // Pressed without a release: after 4 ticks the cursor has moved one tile, 160 to 192, and
        // 40 more ticks let the repeat carry it on.
        GameHarness.canvas.keyPressed(-4);
        GameHarness.step(4);
        assertEquals(192, game.cursorX);
        GameHarness.step(40);
        GameHarness.canvas.keyReleased(-4);
        GameHarness.hold(-2, 40);
        // 608 is the last column, 19 × 32. camX 320 is the map width of 640 minus the 320-pixel
        // view, and the camera stops there.
        assertEquals(608, game.cursorX);
        assertEquals(448, game.cursorY);
        assertEquals(320, game.camX);
        assertEquals(224, game.camY);
        GameHarness.hold(-3, 40);
        GameHarness.hold(-1, 40);
        assertEquals(0, game.cursorX);
        assertEquals(0, game.cursorY);
        assertEquals(0, game.camX);
        assertEquals(0, game.camY);
        // Placing, a held arrow stops where a press does: a tile short of the bottom and right.
        GameHarness.press(-5, -5);
        GameHarness.hold(-2, 40);
        GameHarness.hold(-4, 40);
        assertEquals(416, game.cursorY);
        assertEquals(576, game.cursorX);
    }
}
