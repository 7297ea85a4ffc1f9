/*
 * Checks what winning, the ending, the endless stage and the options menu write to the saved game.
 * All four tests share the one GameApp that GameHarness starts once, so fresh first replaces its
 * data with known values. battle then opens a stage and reaches the battlefield, and win forces
 * the victory screen. Persistence is checked by building a new GameData, which reads back from the
 * memory record store what the last save left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {
    /**
     * Each field is set by hand because a new GameData reads back whatever an earlier test saved,
     * as the readback checks below show.
     */
    private static GameData fresh(int progress) throws Exception {
        GameApp app = GameHarness.start();
        app.data = new GameData();
        app.data.progress = (byte) progress;
        app.data.savedLoadout = new byte[] {-1, -1, -1, -1, -1, -1};
        // Nine flags, one per stage index 0 to 8, the last being the endless stage.
        app.data.cleared = new boolean[9];
        app.data.score = 0;
        app.data.endingSeen = false;
        return app.data;
    }

    private static void battle(int stage) throws Exception {
        GameHarness.startStage(stage);
        GameHarness.toBattlefield();
    }

    /** The last wave out, no enemy left: the victory screen, then a key to hold and one to save. */
    private static void win() {
        // With no enemy on the field, marking the final wave is enough for two ticks to reach the
        // victory screen.
        GameHarness.game().waves.finalWave = true;
        GameHarness.step(2);
        assertEquals(5, GameHarness.screen());
        GameHarness.press(-5, -5);
    }

    private static byte state() {
        return GameHarness.canvas.state;
    }

    @Test
    public void winningStageOneSavesAndOpensStageTwoWithTheLoadout() throws Exception {
        GameData data = fresh(0);
        data.helpOff = true;
        battle(0);
        // Cloned so that the later comparison is against the loadout as it was before the win,
        // even if the array is changed in place.
        byte[] loadout = data.savedLoadout.clone();
        // With this score the win is expected to set rank 2.
        data.score = 2500;
        win();
        assertEquals(1, data.progress);
        assertTrue(data.cleared[0]);
        assertEquals(2, data.rank);
        // Ten ticks bring the canvas back to the menu state, with the menu spot moved onto stage
        // index 1, the stage just opened.
        GameHarness.step(10);
        assertEquals(GameApp.menuTarget, state());
        assertEquals(1, GameHarness.number(GameHarness.canvas, "spotIdx"));

        // What a restart of the program reads back.
        GameData back = new GameData();
        assertEquals(1, back.progress);
        assertTrue(back.cleared[0]);
        assertEquals(2500, back.score);
        assertEquals(2, back.rank);
        assertTrue(back.helpOff);
        assertArrayEquals(loadout, back.savedLoadout);

        // Confirming on spot 1 starts stage index 1, with three slots at progress 1, and the saved
        // loadout fills the first slots of the picker.
        GameHarness.press(-5);
        assertEquals(1, GameCanvas2.stage);
        assertEquals(3, data.slotCount());
        assertTrue(data.unlocked()[1]);
        byte[] slots = (byte[]) GameHarness.get(GameHarness.game(), "slots");
        assertEquals(loadout[0], slots[0]);
        assertEquals(loadout[1], slots[1]);
        // Confirming is repeated until the picker is left; the test expects it to end on the tips
        // screen.
        for (int i = 0; i < 10 && GameHarness.screen() == 1; i++) {
            GameHarness.press(-5);
        }
        assertEquals(10, GameHarness.screen());
    }

    @Test
    public void clearingTheLastStageShowsTheEndingOnce() throws Exception {
        // Progress 7 opens the last numbered stage; clearing it moves progress to 8.
        GameData data = fresh(7);
        battle(7);
        win();
        assertEquals(8, data.progress);
        // State 19 is the ending; it stays through 40 ticks and needs a key to go back to state 2.
        assertEquals(19, state());
        GameHarness.step(40);
        assertEquals(19, state());
        GameHarness.press(-5);
        assertEquals(2, state());
        // Seen once: a second clear goes straight back to the main menu.
        battle(7);
        win();
        assertEquals(2, state());
        assertTrue(new GameData().endingSeen);
    }

    /**
     * The endless stage is reachable from progress 0.
     */
    @Test
    public void endlessStageSellsPopulationAndKeepsItsScore() throws Exception {
        GameData data = fresh(0);
        battle(8);
        GameCanvas2 game = GameHarness.game();
        // The endless stage starts with 280 gold and sets enemyHpBase to 40.
        assertEquals(280, game.economy.gold);
        assertEquals(40, data.enemyHpBase);
        int room = game.economy.maxPop;

        // Key 42 opens the population purchase screen, and -6 buys. With 280 gold the purchase
        // fails, noMoney is set and maxPop does not change.
        GameHarness.press(42);
        assertEquals(11, GameHarness.screen());
        GameHarness.press(-6);
        assertTrue(((Boolean) GameHarness.get(game, "noMoney")).booleanValue());
        assertEquals(room, game.economy.maxPop);

        game.economy.gold = 6000;
        GameHarness.press(42, -7);
        assertEquals(0, GameHarness.screen());
        assertEquals(6000, game.economy.gold);
        // A purchase takes 5000 gold and adds 5 to maxPop: 6000 becomes 1000.
        GameHarness.press(42, -6);
        assertEquals(room + 5, game.economy.maxPop);
        assertEquals(1000, game.economy.gold);

        data.endlessScore = 777;
        data.saveEndless();
        assertEquals(777, new GameData().endlessScore);
    }

    @Test
    public void optionsToggleMusicAndKeepHelpOffOnQuit() throws Exception {
        // helpOff is saved as false first, so the final readback can only be true if quitting
        // saved the toggle.
        GameData data = fresh(1);
        data.helpOff = false;
        data.save();
        battle(0);
        GameHarness.app.soundOn = true;
        // This key sequence opens the in-game menu and reaches its page 4, where -3 turns music
        // off and -4 turns it back on.
        GameHarness.press(-6, -2, -2, -2, -5);
        assertEquals(4, GameHarness.number(GameHarness.game(), "menuPage"));
        GameHarness.press(-3);
        assertFalse(GameHarness.app.soundOn);
        GameHarness.press(-4);
        assertTrue(GameHarness.app.soundOn);
        // One row down, -3 sets helpOff, and destroyApp(true) has to have saved it for the new
        // GameData to read it back.
        GameHarness.press(-2, -3);
        assertTrue(data.helpOff);
        GameHarness.app.destroyApp(true);
        assertTrue(new GameData().helpOff);
    }
}
