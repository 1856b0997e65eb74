/*
 * Opens the Help, High scores and About pages (54, 75, 56) from the main menu, scrolls each one
 * and closes it. A separate check lays out a TextPanel directly to confirm that a percent sign at
 * the end of a text stays as plain text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class InfoPagesTest {
    /**
     * DOWN moves two lines, and RIGHT moves one page but never past totalLines minus visibleLines.
     * For example, 30 lines with 10 visible give offset 2, then min(12, 20) = 12. FIRE then goes
     * back to the main menu.
     */
    private static void openScrollAndClose(int id) {
        Phone.choose(id);
        Phone.waitFor("the page is laid out", () -> MainCanvas.screenId == 3 && MainCanvas.textPanel.totalLines > 0);
        // The page must be longer than the view; otherwise no scrolling could be seen.
        assertTrue("longer than the page", MainCanvas.textPanel.totalLines > MainCanvas.textPanel.visibleLines);
        Phone.press(Phone.DOWN);
        assertEquals(2, MainCanvas.textPanel.scrollOffset);
        Phone.press(Phone.RIGHT);
        int lastPage = MainCanvas.textPanel.totalLines - MainCanvas.textPanel.visibleLines;
        assertEquals("a page down, not past the end", Math.min(2 + MainCanvas.textPanel.visibleLines, lastPage), MainCanvas.textPanel.scrollOffset);
        Phone.press(Phone.FIRE);
        assertEquals(1, MainCanvas.screenId);
        assertEquals(1, GameController.currentMenu);
    }

    /**
     * One start for the whole class. Each page check ends on the main menu, so the next one starts
     * from there.
     */
    @BeforeClass
    public static void toMainMenu() {
        Phone.start();
        Phone.toMainMenu();
    }

    @Test
    public void helpHighScoresAndAboutOpenScrollAndClose() {
        openScrollAndClose(54);
        openScrollAndClose(75);
        openScrollAndClose(56);
    }

    @Test
    public void aPercentSignAtTheEndOfATextIsKeptAsText() {
        TextPanel panel = new TextPanel();
        panel.appendText("Cured: 100%");
        panel.layout(0, 0, 176, 100, 0);
        assertEquals("Cured: 100%", ((TextPanel.TextSegment) panel.lines.elementAt(0)).text);
    }
}
