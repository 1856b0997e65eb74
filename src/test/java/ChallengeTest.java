/*
 * Drives a challenge run through the emulator from start to finish. Menu entries 53 then 68 open
 * an intro at stage 307 in phase 2 with one miss allowed. The run is then played in bed 7 until it
 * ends. The score must land in highScores[4] and stay there through the results and the way back
 * to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest {
    @Test
    public void aChallengeEndsWhenItsMissesRunOutAndItsBestScoreIsKept() {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(53);
        Phone.choose(68);
        Phone.waitFor("the challenge intro", () -> MainCanvas.screenId == 2 && GameController.gameLoaded == 1 && GameEngine.resultStep == 3);
        assertEquals(307, GameEngine.stage);
        assertEquals(2, GameEngine.phase);
        assertEquals("one miss allowed", 1, GameController.level.missLimit);
        GameController.playFrameDelay = 60;
        int delay = GameController.level.delay;
        Phone.play();
        // The delay is read before play and again right after it. With no score yet it must be
        // unchanged.
        assertEquals("no score yet: new patients come no faster than at the start", delay, GameController.level.delay);
        Phone.playStage('7');
        assertEquals("run over", 102, GameEngine.guideStep);
        Phone.press('5');
        Phone.waitFor("the results", () -> GameEngine.resultStep == 1);
        int score = GameEngine.score;
        assertEquals(score, GameEngine.highScores[4]);
        // At most 12 presses, so results that never end fail in the waitFor below instead of
        // looping forever.
        for (int i = 0; i < 12 && MainCanvas.screenId != 1; i++) {
            Phone.press('5');
        }
        Phone.waitFor("the main menu", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 1);
        assertEquals(score, GameEngine.highScores[4]);
    }
}
