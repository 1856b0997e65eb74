/*
 * On the first start the bundle offers two languages, and the second one, Deutsch, is chosen and
 * checked through a menu text. After quitting, the game is started again in a new class loader.
 * That run must skip the language list, land on the main menu (screen 1) and still report Deutsch.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theLanguageChosenOnTheFirstStartIsKeptForTheNextStart() throws Exception {
        Phone.start();
        assertEquals(2, TextBundle.getEntryCount());
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("Deutsch", TextBundle.getCurrentEntry());
        assertEquals("Neues Spiel", TextBundle.getText("mng"));
        Phone.toMainMenu();
        Phone.quit();

        ClassLoader next = Phone.restart();
        assertEquals("no language list this time", 1, Phone.get(Phone.load(next, "MainCanvas"), null, "screenId"));
        assertEquals("Deutsch", Phone.load(next, "TextBundle").getMethod("getCurrentEntry").invoke(null));
    }
}
