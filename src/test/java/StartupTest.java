/*
 * Starts with no saved language and walks the first-run screens. Screen 12 lists the languages,
 * FIRE leads to the sound question (menu 77), and FIRE there turns sound on and opens the main
 * menu with New game (52) highlighted.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {
    @Test
    public void firstStartAsksForTheLanguageAndTheSoundThenShowsTheMainMenu() {
        Phone.start();
        assertEquals("two languages and no saved choice: the language list", 12, MainCanvas.screenId);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound question", () -> GameController.currentMenu == 77);
        assertEquals(77, MainCanvas.menuIds[MainCanvas.selection]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameController.currentMenu == 1);
        assertEquals(0, MainCanvas.soundOff);
        assertEquals("no saved game: New game is highlighted", 52, MainCanvas.menuIds[MainCanvas.selection]);
    }
}
