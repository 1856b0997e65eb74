/*
 * Turns sound on through menu entry 100 and then restarts in a new class loader. Classes from that
 * loader are distinct from the ones referenced here, so their soundOff is read by reflection and
 * must still be 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundSwitchedOnInTheMenuStaysOnForTheNextStart() {
        Phone.start();
        Phone.toMainMenu();
        assertEquals(1, MainCanvas.soundOff);
        Phone.choose(100);
        assertEquals(0, MainCanvas.soundOff);
        assertEquals("the entry stays where it is", 100, MainCanvas.menuIds[MainCanvas.selection]);
        Phone.quit();

        ClassLoader next = Phone.restart();
        Class game = Phone.load(next, "GameController");
        Phone.waitFor("the main menu", () -> (Integer) Phone.get(game, null, "currentMenu") == 1);
        assertEquals(0, Phone.get(Phone.load(next, "MainCanvas"), null, "soundOff"));
    }
}
