import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    private static int highlighted() {
        return MainCanvas.dataBuf[MainCanvas.returnState];
    }

    @Test
    public void upAndDownSkipHiddenEntriesAndWrapAroundAndClearGoesToExit() {
        Phone.start();
        Phone.toMainMenu();
        assertEquals(52, highlighted());
        Phone.press(Phone.UP);
        assertEquals("Continue and Resume are hidden: up from New game wraps to Exit", 58, highlighted());
        Phone.press(Phone.DOWN);
        assertEquals(52, highlighted());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(75, highlighted());
        Phone.press(Phone.CLEAR);
        assertEquals("Clear asks whether to quit", 57, MainCanvas.screenId);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, MainCanvas.screenId);
        assertEquals("No goes back to the top of the menu", 52, highlighted());
    }
}
