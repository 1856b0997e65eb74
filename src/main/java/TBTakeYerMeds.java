import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: the phone starts the game here. */
public final class TBTakeYerMeds extends MIDlet {

    protected void startApp() {
        if (MainCanvas.instance == null) {
            new MainCanvas(this, Display.getDisplay(this));
        } else {
            Display.getDisplay(this).setCurrent(MainCanvas.instance);
        }
    }

    // MainCanvas.hideNotify already pauses the game and stops the sound
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
