/*
 * Checks key navigation on the main menu, where hidden entries are skipped and the list wraps
 * around. Also checks which frame a SpriteFrames sheet paints when the frame number is large or
 * out of range.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    /**
     * The id of the highlighted entry is menuIds at the index selection.
     */
    private static int highlighted() {
        return MainCanvas.menuIds[MainCanvas.selection];
    }

    @BeforeClass
    public static void toMainMenu() {
        Phone.start();
        Phone.toMainMenu();
    }

    @Test
    public void upAndDownSkipHiddenEntriesAndWrapAroundAndClearGoesToExit() {
        assertEquals(52, highlighted());
        Phone.press(Phone.UP);
        // UP from the top entry skips the hidden Continue and Resume and wraps to the last entry,
        // Exit.
        assertEquals("Continue and Resume are hidden: up from New game wraps to Exit", 58, highlighted());
        Phone.press(Phone.DOWN);
        assertEquals(52, highlighted());
        // Two DOWN presses from New game reach High scores (75).
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(75, highlighted());
        Phone.press(Phone.CLEAR);
        assertEquals("Clear asks whether to quit", 57, MainCanvas.screenId);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, MainCanvas.screenId);
        // Answering No to the quit question puts the highlight back on the first visible entry.
        assertEquals("No goes back to the top of the menu", 52, highlighted());
    }

    /**
     * Paints the sprite onto a 1x1 image and reads that single pixel. The alpha byte is masked off
     * so only the colour is compared.
     */
    private static int drawn(SpriteFrames sprite) {
        Image screen = Image.createImage(1, 1);
        sprite.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void aSheetOfMoreThan127FramesShowsItsLastFrameAndAFrameOutsideTheSheetIsIgnored() {
        // A sheet of 130 frames, each 1x1, where only the last pixel is red. Frame 129 lies past
        // 127, the largest value a Java byte holds.
        int[] sheet = new int[130];
        sheet[129] = 0xFF0000;
        SpriteFrames sprite = new SpriteFrames(Image.createRGBImage(sheet, 130, 1, false), 1, 1);
        sprite.setFrame(129);
        assertEquals(0xFF0000, drawn(sprite));
        // Setting frame -1 must leave the last frame that was set still showing.
        sprite.setFrame(-1);
        assertEquals(0xFF0000, drawn(sprite));
    }
}
