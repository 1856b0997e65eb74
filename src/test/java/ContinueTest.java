/*
 * Clears stage 1 of a normal game and checks the save flag and highScores[5]. The game is then
 * ended from the pause list and the MIDlet quits. Next the game is started again in a class loader
 * of its own, which shares only the record store. The checks after that go through reflection,
 * because the new run's classes are not the ones this test is linked against.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void aClearedStageIsSavedAndContinuedAfterTheGameIsStartedAgain() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(60);
        GameController.playFrameDelay = 60;
        Phone.play();
        Phone.playStage('7');
        assertEquals("stage cleared", 101, GameEngine.guideStep);
        assertTrue(GameController.level.clearRank >= 0);
        Phone.press('5');
        Phone.throughResults();
        assertEquals("the next stage's intro", 2, GameEngine.stage);
        assertEquals(1, GameController.hasSavedGame);
        assertTrue(GameEngine.highScores[5] > 0);

        Phone.play();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause list", () -> GameController.currentMenu == 73);
        Phone.choose(72);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 1);
        Phone.quit();

        // Fields named directly from here on would still show the first run. Each later check
        // therefore loads the class from the new loader and reads its fields with Phone.get.
        ClassLoader next = Phone.restart();
        Class canvas = Phone.load(next, "MainCanvas");
        Phone.waitFor("the main menu", () -> (Integer) Phone.get(Phone.load(next, "GameController"), null, "currentMenu") == 1);
        byte[] menu = (byte[]) Phone.get(canvas, null, "menuIds");
        // The highlighted entry is menuIds at the index selection. On a restart with a saved game
        // it must be Continue (76).
        assertEquals("Continue is offered first", 76, menu[(Integer) Phone.get(canvas, null, "selection")]);
        Object instance = Phone.get(canvas, null, "instance");
        try {
            // keyPressed is called by reflection on the new run's canvas. MainCanvas.instance here
            // still refers to the old one.
            canvas.getMethod("keyPressed", int.class).invoke(instance, Phone.FIRE);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Class engine = Phone.load(next, "GameEngine");
        // Stage 2 at its intro (resultStep 3) shows the saved progress was picked up.
        Phone.waitFor("stage 2 of the saved game", () -> (Integer) Phone.get(engine, null, "stage") == 2 && (Integer) Phone.get(engine, null, "resultStep") == 3);
    }
}
