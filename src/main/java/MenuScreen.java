import javax.microedition.lcdui.Display;

/** Keeps the phone's display so the game canvas can be put back in front when the game returns to its menu. */
public final class MenuScreen {
    private final Display display;

    public MenuScreen(Display display) {
        this.display = display;
    }

    public final void reset() {
        if (this.display.getCurrent() != MainCanvas.instance) {
            this.display.setCurrent(MainCanvas.instance);
        }
    }
}
