import java.io.File;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game's MIDlet headless in this JVM the way the phone runs it
 * (MicroEmulator, class loader shared with the test), presses its keys and waits for it.
 */
final class Phone {
    /**
     * Game keys as negative codes; digit and star keys are passed as their characters, e.g. '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    private Phone() {
    }

    /** Starts the game on a phone with an empty record store and waits until the splash is over. */
    static void start() {
        // Deleting the emulator's folder empties the record store, so every start is a first
        // start.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        // The system class loader shares the game's classes with the test, so their statics can be
        // read directly.
        launch(new String[] {"--appclassloader", "system", "--rms", "file", "TBTakeYerMeds"});
        waitFor("the splash ends", () -> MainCanvas.instance != null && MainCanvas.screenId != 0 && MainCanvas.screenId != 11);
    }

    /** First start: takes the language offered, answers the sound question with "off" and ends on the main menu. */
    static void toMainMenu() {
        // 12 is the language list, shown only when no language is stored.
        if (MainCanvas.screenId == 12) {
            press(FIRE);
        }
        waitFor("the sound question", () -> GameController.currentMenu == 77);
        // Up, Fire answers the sound question with "off".
        press(UP, FIRE);
        waitFor("the main menu", () -> MainCanvas.screenId == 1 && GameController.currentMenu == 1);
    }

    /** Presses and releases a key, and waits until the game has taken it. */
    static void press(int key) {
        MainCanvas.instance.keyPressed(key);
        // MainCanvas.pendingKey is private, so it is read by reflection; release and the pause
        // follow only after the game has taken the press.
        waitFor("key " + key + " taken", () -> (Integer) get(MainCanvas.class, null, "pendingKey") == 0 && !MainCanvas.busy && GameController.pendingKey == 0);
        MainCanvas.instance.keyReleased(key);
        pause(150);
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** Moves the highlight of the menu shown to the entry with this id and selects it. */
    static void choose(int id) {
        // At most 20 Downs; if the id never comes up, Fire selects whatever is highlighted.
        for (int i = 0; i < 20 && MainCanvas.menuIds[MainCanvas.selection] != id; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu: a new story game at a difficulty (59 easy with tutorials, 60 normal, 61 hard), up to its first stage's intro. */
    static void newGame(int difficulty) {
        choose(52);
        choose(difficulty);
        waitFor("the stage intro", () -> MainCanvas.screenId == 2 && GameController.gameLoaded == 1 && GameEngine.resultStep == 3);
    }

    /** From a stage intro: starts playing it. */
    static void play() {
        waitFor("the intro takes keys", () -> GameEngine.inputDelay >= 5);
        press('5');
        waitFor("play", () -> GameEngine.inPlay && GameEngine.resultStep == 0);
        pause(500);
    }

    /** The patient first in line at the entrance, once one waits there. */
    static Piece waitingPatient() {
        waitFor("a waiting patient", () -> GameEngine.reservePieces != null && GameEngine.reservePieces[0] != null);
        return GameEngine.reservePieces[0];
    }

    static Actor nurse() {
        return (Actor) get(GameEngine.class, null, "nurse");
    }

    /** Admits the next waiting patient to a bed, checks them in and brings everything they need from the left cart. */
    static Piece curePatient(int bedKey) {
        final Piece patient = waitingPatient();
        press('0', bedKey);
        press(bedKey);
        // Each wait also ends on gamePause, so a stage ending mid-cure returns instead of timing
        // out.
        waitFor("the check-in", () -> patient.checkedIn || patient.state != Piece.ACTIVE || GameEngine.gamePause);
        while (patient.state == Piece.ACTIVE && !GameEngine.gamePause) {
            waitFor("the need shows", () -> patient.checkInTimer <= 0 || patient.state != Piece.ACTIVE || GameEngine.gamePause);
            final int step = patient.needIndex;
            // A null need gives -1, which nothing held matches, so the loop below runs to its
            // limit.
            final int need = patient.needs[step] == null ? -1 : patient.needs[step].type;
            press('*');
            // At most 41 presses of '*' in all, stopping once the need is in hand.
            for (int i = 0; i < 40 && !holds(need) && patient.state == Piece.ACTIVE; i++) {
                press('*');
            }
            press(bedKey);
            waitFor("the delivery", () -> patient.needIndex != step || patient.state != Piece.ACTIVE || !holds(need) || GameEngine.gamePause);
        }
        return patient;
    }

    /** Picks up what a cured patient left in the bed the nurse stands at, and throws it away in the middle. */
    static void disposeLeftover(int bedKey) {
        // The bed key's place in "147369" is its lane: '7' is lane 2.
        if (!GameEngine.lanes["147369".indexOf(bedKey)].hasLeftover) {
            return;
        }
        press(bedKey);
        // && binds tighter than ||: either the nurse is in state 1 holding item 20, or the stage
        // has paused.
        waitFor("the leftover in hand", () -> nurse().state == 1 && holds(20) || GameEngine.gamePause);
        press('2');
        waitFor("the leftover thrown away", () -> nurse().state == 1 && !holds(20) || GameEngine.gamePause);
    }

    static boolean holds(int type) {
        Actor nurse = nurse();
        return nurse.leftItem != null && nurse.leftItem.type == type || nurse.rightItem != null && nurse.rightItem.type == type;
    }

    /** Plays until the stage or the challenge run ends, curing every patient in one bed and clearing the bed after each. */
    static void playStage(int bedKey) {
        while (!GameEngine.gamePause) {
            if (GameEngine.reservePieces[0] != null) {
                curePatient(bedKey);
                disposeLeftover(bedKey);
            }
            pause(50);
        }
    }

    /** From the results: presses 5 until the intro of the next (or the same) stage. */
    static void throughResults() {
        for (int i = 0; i < 10 && GameEngine.resultStep != 3; i++) {
            press('5');
        }
        waitFor("a stage intro", () -> GameEngine.resultStep == 3);
    }

    /** Quits through the main menu (Exit, Yes) and waits until the MIDlet has ended. */
    static void quit() {
        choose(58);
        press(SOFT_LEFT);
        waitFor("the MIDlet ends", () -> !MainCanvas.gameThread.isAlive());
    }

    /** Starts the game again on the same phone, in a class loader of its own: a new run that only shares the record store. */
    static ClassLoader restart() {
        // Remembers the old MIDlet so the wait can tell the new one from it.
        final Object before = MIDletBridge.getCurrentMIDlet();
        // Without --appclassloader system, the new run gets a class loader of its own.
        launch(new String[] {"--rms", "file", "TBTakeYerMeds"});
        waitFor("the new run", () -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before);
        final ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor("its splash ends", () -> {
            Object screen = get(load(loader, "MainCanvas"), null, "screenId");
            return get(load(loader, "MainCanvas"), null, "instance") != null && (Integer) screen != 0 && (Integer) screen != 11;
        });
        return loader;
    }

    static Class load(ClassLoader loader, String name) {
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field, private or not, of a game object (or a static one with target null). */
    static Object get(Class type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // Needed for private fields; the target is null for static ones.
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, Condition condition) {
        // Each wait gives up after 60 seconds, naming what it waited for.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    private static void launch(final String[] args) {
        // Runs the emulator off the test thread; as a daemon it does not keep the JVM alive after
        // the tests.
        Thread phone = new Thread(() -> Headless.main(args));
        phone.setDaemon(true);
        phone.start();
    }

    private static void delete(File file) {
        // Children first, since a folder must be empty to be deleted; listFiles is null for a file
        // or a missing path.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
