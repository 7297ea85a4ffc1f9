/*
 * Drives the game through GameHarness the way a player would: each test starts the app or a stage,
 * feeds key codes with press, advances ticks with step, then checks canvas state, the screen
 * number or private fields read by name through get and number. The harness keeps the app, its
 * data and GameCanvas2.stage, so a test that changes app.data sets the value back at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame: the main menu, the world map, the first stage's tutorial and picker, the pause menu. */
public class GameAppTest {
    @Test
    public void mainMenuLeadsToWorldMapAndEndlessStage() throws Exception {
        GameHarness.start();
        GameHarness.press(-5);
        assertEquals(GameApp.menuTarget, GameHarness.canvas.state);
        GameHarness.press(-7, -2, -5);
        // Picking from the main menu selects stage 8, the stage WaveManager gives no wave limit.
        assertEquals(8, GameCanvas2.stage);
        assertEquals(1, GameHarness.screen());
        GameHarness.press(-7);
        assertEquals(2, GameHarness.canvas.state);
    }

    @Test
    public void worldMapWalksTheOpenStagesOnly() throws Exception {
        GameHarness.start();
        // With progress 2 the world map opens on spot 2, and a single press of -4 goes straight to
        // spot 0.
        GameHarness.app.data.progress = 2;
        GameHarness.app.data.savedLoadout = new byte[] {-1, -1, -1, -1, -1, -1};
        GameHarness.press(-5);
        assertEquals(2, GameHarness.number(GameHarness.canvas, "spotIdx"));
        GameHarness.press(-4);
        assertEquals(0, GameHarness.number(GameHarness.canvas, "spotIdx"));
        GameHarness.press(-5);
        assertEquals(0, GameCanvas2.stage);
        assertTrue(GameHarness.game().tutorialOn);
        // Set back to 0 so tests that run after this one start from the same progress.
        GameHarness.app.data.progress = 0;
    }

    @Test
    public void tutorialWaitsThenWalksOnAndF2SkipsIt() throws Exception {
        GameCanvas2 game = GameHarness.startStage(0);
        Object tutorial = GameHarness.get(game, "tutorial");
        GameHarness.press(-5);
        // The first -5 leaves the tutorial on step 0; only after 30 ticks does -6 move it to step
        // 1.
        assertEquals(0, GameHarness.number(tutorial, "step"));
        GameHarness.step(30);
        GameHarness.press(-6);
        assertEquals(1, GameHarness.number(tutorial, "step"));
        GameHarness.press(-7);
        assertFalse(game.tutorialOn);
        assertEquals(1, GameHarness.screen());
    }

    @Test
    public void pickerRefusesLockedAndChosenTypesThenStartsTheBattle() throws Exception {
        GameCanvas2 game = GameHarness.startStage(0);
        // The same 30 ticks as the tutorial test pass before the keys are pressed.
        GameHarness.step(30);
        GameHarness.press(-7, -5, -5, -5);
        // Slot 0 holds type 0; the grid opens on type 2 for slot 1. Type 1 is locked, type 0 taken.
        GameHarness.press(-3, -5);
        assertTrue(((Boolean) GameHarness.get(game, "unlockMsg")).booleanValue());
        GameHarness.press(-3, -5);
        assertTrue(((Boolean) GameHarness.get(game, "chosenMsg")).booleanValue());
        GameHarness.press(-4, -4, -5, -5);
        assertTrue(((Boolean) GameHarness.get(game, "confirming")).booleanValue());
        GameHarness.press(-6);
        // Confirming ends on screen 0, the screen the pause test returns to from screen 9.
        assertEquals(0, GameHarness.screen());
    }

    @Test
    public void backOnTheSlotRowLeavesThroughTheTransition() throws Exception {
        GameHarness.startStage(0);
        GameHarness.step(30);
        GameHarness.press(-7, -7);
        // Back first puts the canvas in state 16, which holds for ten ticks before it reaches
        // menuTarget.
        assertEquals(16, GameHarness.canvas.state);
        GameHarness.step(10);
        assertEquals(GameApp.menuTarget, GameHarness.canvas.state);
    }

    @Test
    public void pauseMenuContinuesHelpsTogglesAndQuits() throws Exception {
        GameCanvas2 game = GameHarness.startStage(0);
        GameHarness.toBattlefield();
        GameHarness.press(-6);
        assertEquals(9, GameHarness.screen());
        GameHarness.press(-5);
        assertEquals(0, GameHarness.screen());
        // Help: the right arrow turns the tab, down scrolls it.
        GameHarness.press(-6, -2, -2, -5, -4, -2);
        assertEquals(1, GameHarness.number(game, "helpTab"));
        assertEquals(1, GameHarness.number(game, "helpScroll"));
        // Options: both settings toggle.
        boolean helpOff = GameHarness.app.data.helpOff;
        boolean soundOn = GameHarness.app.soundOn;
        GameHarness.press(-7, -2, -2, -2, -5, -4, -2, -4);
        assertEquals(!soundOn, GameHarness.app.soundOn);
        assertEquals(!helpOff, GameHarness.app.data.helpOff);
        // Quitting ends in canvas state 2, the state the first test reaches after leaving the
        // endless stage.
        GameHarness.press(-7, -1, -5, -5);
        assertEquals(2, GameHarness.canvas.state);
        GameHarness.app.data.helpOff = helpOff;
    }

    @Test
    public void minimapKeepsItsDelayThroughThePauseMenu() throws Exception {
        GameCanvas2 game = GameHarness.startStage(0);
        GameHarness.toBattlefield();
        AnimPlayer frame = (AnimPlayer) GameHarness.get(game, "mapFrameAnim");
        // m then F1 at once: the frame opens behind the menu three ticks later.
        GameHarness.canvas.keyPressed(109);
        GameHarness.press(-6);
        GameHarness.step(2);
        assertEquals(1, frame.state);
        // Back on the battlefield, m closes it; F1 two ticks later must not strand it closing.
        GameHarness.press(-5, 109);
        GameHarness.step(1);
        GameHarness.press(-6);
        assertEquals(0, frame.state);
        GameHarness.press(-5, 109);
        GameHarness.step(2);
        assertEquals(1, frame.state);
    }

    @Test
    public void tickerPanelStandsAtTheBottomRightAboveTheStatusBar() throws Exception {
        GameHarness.startStage(0);
        GameHarness.toBattlefield();
        GameHarness.step(1);
        int[] pixel = new int[1];
        // 240 less the status bar's height is the bar's top edge; with a 20 px bar the pixel is
        // read at row 219.
        int bottom = 240 - ((javax.microedition.lcdui.Image) GameHarness.get(GameHarness.game(), "imgStatusBar1")).getHeight();
        GameHarness.picture.getRGB(pixel, 0, 1, 160, bottom - 1, 1, 1);
        // Masking with 0xffffff drops the alpha byte, so only the colour is compared.
        assertEquals(0x7fb8ff, pixel[0] & 0xffffff);
    }
}
