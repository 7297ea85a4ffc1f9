import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameAppTest {
    @Test
    public void firstStageReachesTheBattlefield() throws Exception {
        GameHarness.startStage(0);
        assertEquals(1, GameHarness.screen());
        GameHarness.toBattlefield();
        assertEquals(0, GameHarness.screen());
        assertFalse(GameHarness.game().tutorialOn);
    }
}
