import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameAppTest {
    @Test
    public void mainMenuLeadsToWorldMap() throws Exception {
        GameHarness.start();
        GameHarness.press(-5);
        assertEquals(GameApp.menuTarget, GameHarness.canvas.state);
    }
}
