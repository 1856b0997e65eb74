/*
 * From stage 1 in play, soft right opens pause list 73 with a fixed set of entries. FIRE on the
 * entry highlighted when the list opens resumes play. Restart (71) goes back to the stage intro.
 * End game (72) asks first on screen 74, and Yes returns to the main menu with nothing left to
 * resume.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    private static void pause() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause list", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 73);
    }

    @Test
    public void pauseOffersResumeRestartSoundAndEndGame() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(60);
        Phone.play();
        pause();
        assertArrayEquals(new byte[] {-1, 4, 71, 100, 72, -1}, MainCanvas.menuIds);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play again", () -> MainCanvas.screenId == 2 && MainCanvas.paused == 0);
        // resultStep 0 together with paused 0 means play has really resumed, not moved on to the
        // results or an intro.
        assertEquals(0, GameEngine.resultStep);

        pause();
        Phone.choose(71);
        // A restart ends at the intro, not in play, and stays on the same stage.
        Phone.waitFor("the stage intro again", () -> MainCanvas.screenId == 2 && GameEngine.resultStep == 3 && !GameEngine.inPlay);
        assertEquals(1, GameEngine.stage);

        Phone.play();
        pause();
        Phone.choose(72);
        assertEquals("End game asks first", 74, MainCanvas.screenId);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 1);
        assertEquals("no game to resume", 0, MainCanvas.canResume);
    }
}
