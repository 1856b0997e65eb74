/*
 * A hard story game (61) starts at stage 1, phase 1, difficulty 3, with 45 seconds once play
 * begins. The bronze target is read from level by reflection and must be 300 plus 30 %, which is
 * 390.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void aHardStoryGameStartsStageOneWithItsIntroAndHigherTargets() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(61);
        assertEquals(1, GameEngine.stage);
        assertEquals(1, GameEngine.phase);
        assertEquals(3, GameController.level.difficulty);
        assertEquals("stage 1 bronze 300, hard adds 30 %", 390, ((int[]) Phone.get(GameEngine.class, GameController.level, "scoreThresholds"))[0]);
        Phone.play();
        assertEquals(45, GameEngine.timeLeft);
    }
}
