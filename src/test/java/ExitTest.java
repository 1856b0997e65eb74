/*
 * Exit (58) must first open the confirm screen 57. No (soft right) returns to the main menu. Yes
 * (soft left) ends the MIDlet, which shows as the game thread no longer being alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(58);
        assertEquals(57, MainCanvas.screenId);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("No keeps the game on the main menu", 1, MainCanvas.screenId);
        Phone.choose(58);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet ends", () -> !MainCanvas.gameThread.isAlive());
        assertFalse(MainCanvas.gameThread.isAlive());
    }
}
