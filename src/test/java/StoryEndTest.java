/*
 * Continues a saved Normal story game at stage 16 and plays that stage to a clear. It checks that
 * finishing the last stage ends on the main menu with the save dropped, Continue gone and the
 * run's total recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryEndTest {
    @Test
    public void clearingStage16EndsTheStoryOnTheMainMenuWithTheSaveDroppedAndTheTotalKept() {
        Phone.start();
        Phone.toMainMenu();
        // a Normal story game saved after stage 15, in the form the game saves it
        GameController.savedGame = GameController.encodeState(16, 30000, 2, 1, 0, 0, 0, 0, 0, new int[12]);
        GameController.hasSavedGame = 1;
        Phone.choose(76);
        Phone.waitFor("the intro of stage 16", () -> MainCanvas.screenId == 2 && GameEngine.stage == 16 && GameEngine.resultStep == 3);
        GameController.playFrameDelay = 60;
        Phone.play();
        // the eight minutes of stage 16 and their points, shortened to a few seconds
        GameEngine.timeLimit = 15;
        GameEngine.score = 30000;
        Phone.playStage('7');
        assertEquals("stage cleared", 101, GameEngine.guideStep);
        Phone.press('5');
        Phone.waitFor("the results", () -> GameEngine.resultStep == 1);
        // The expected total is the saved 30000 plus this stage's score, read on the first results
        // screen.
        int total = 30000 + GameEngine.score;
        // Presses '5' at most 30 times to get through the result screens until screen 1 appears.
        for (int i = 0; i < 30 && MainCanvas.screenId != 1; i++) {
            Phone.press('5');
        }
        Phone.waitFor("the main menu", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 1);
        assertEquals("the story has 16 stages", 16, GameEngine.stage);
        assertEquals(0, GameController.hasSavedGame);
        assertNull(GameController.savedGame);
        assertTrue("Continue hidden", MainCanvas.menuIds[MainCanvas.selection] != 76);
        // Slot 5 is the top of the story table, as ScoringRulesTest shows, so the finished run's
        // total is expected there.
        assertEquals(total, GameEngine.highScores[5]);
    }
}
