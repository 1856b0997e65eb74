/*
 * Leaves the first patient of a new game unattended until it is lost, then lets the stage run out.
 * It follows the failed stage through its results and checks that play returns to stage 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StageEndTest {
    @Test
    public void aPatientLeftWaitingIsLostAndAFailedStageEndsWithResultsAndARetry() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(60);
        GameController.playFrameDelay = 40;
        Phone.play();
        final Piece patient = Phone.waitingPatient();
        Phone.waitFor("a miss", () -> GameController.level.missCount > 0);
        assertEquals("the first patient was lost", 1, patient.tier);
        assertEquals(1, GameController.level.missCount);
        // The one 500 penalty taken from a score of 0 is held at 0.
        assertEquals("-500, not below 0", 0, GameEngine.score);

        // guideStep 100 is the end of a failed stage, so cleared must be false here.
        Phone.waitFor("the stage end", () -> GameEngine.gamePause && GameEngine.guideStep == 100);
        assertFalse(GameController.level.cleared);
        Phone.press('5');
        Phone.waitFor("the results", () -> !GameEngine.inPlay && GameEngine.resultStep == 1);
        Phone.throughResults();
        assertEquals(1, GameEngine.stage);
    }
}
