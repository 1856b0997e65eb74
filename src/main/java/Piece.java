import java.util.Random;

/**
 * A patient. GameEngine keeps nine and reuses them: a free one is set up as a new patient,
 * waits at the entrance (lane 6), is put into a bed (lane 0-5), is checked in by the nurse,
 * needs a chain of items, loses health and patience over time, and walks out cured or is lost.
 */
public final class Piece {
    /**
     * Twelve kinds, 0-11; setup indexes lastNeed by kind, so a kind outside this range throws.
     */
    public static final int[] typeIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * Shown moves: reset gives SPAWNED, applyItem COMPLETED, empty patience MARKED; updateFinished
     * takes COMPLETED to FALLING, and FALLING or REMOVED to RELEASED.
     */
    public static final int SPAWNED = 0;
    public static final int ACTIVE = 1;
    public static final int COMPLETED = 2;
    public static final int MARKED = 3;
    public static final int REMOVED = 4;
    public static final int FALLING = 5;
    public static final int RELEASED = 6;

    // the treatments any patient may need, and the one some kinds always need last
    private static final int[] treatments = {0, 1, 2, 3, 4};
    /**
     * One entry per kind; -1 means the chain ends with a plain treatment.
     */
    private static final int[] lastNeed = {10, -1, -1, 12, 9, 13, 11, -1, -1, -1, 19, 18};
    /**
     * At the base rate of 30, full patience lasts 105 * 100 / 30 = 350 advance() calls.
     */
    private static final int FULL_PATIENCE = 105;
    private static Random random = new Random();

    public final int index;
    public int state;
    public int type;
    public int lane;
    public int side;
    public int x;
    public int y;
    public int prevY;
    public Item[] needs = new Item[4];
    public int needIndex;
    public boolean checkedIn;
    public boolean visible;
    public boolean frozen;
    public int checkInTimer;
    public int health;
    public int patience;
    public int points;
    public int tier;
    public int variant;
    public int blinkTick;
    private int healthRate;
    private int patienceRate;
    private int healthStep;
    private int patienceStep;
    private int leaveTimer;

    public Piece(int index) {
        this.index = index;
        reset();
    }

    // points for the cure, starting health in %, and how fast health and patience run out (more is faster)
    public final void setup(int kind, int bonus, int startHealth, int healthLoss, int patienceLoss) {
        this.type = kind;
        this.points = bonus;
        // Clamped to 1-100: 103 becomes 100, 0 becomes 1.
        this.health = Math.max(1, Math.min(100, startHealth));
        // Rates are hundredths of a point per call: 10 takes one health point every 10 ticks.
        this.healthRate = 10 + healthLoss;
        this.patienceRate = 30 + patienceLoss;
        this.patience = FULL_PATIENCE;
        this.healthStep = 0;
        this.patienceStep = 0;
        this.needIndex = 0;
        this.checkedIn = false;
        this.frozen = false;
        this.visible = true;
        this.checkInTimer = 0;
        this.tier = 0;
        this.variant = 1;
        // The remainder lies in -2..2, so abs gives 0..2 and count 1..3.
        int count = GameEngine.stage <= 2 ? 1 : 1 + Math.abs(random.nextInt() % 3);
        // Slots from the previous patient are cleared; the chain ends at the first null, and with
        // at most three needs slot 3 stays null, so applyItem's lookup stays inside the array.
        for (int i = 0; i < this.needs.length; i++) {
            this.needs[i] = null;
        }
        for (int i = 0; i < count; i++) {
            this.needs[i] = new Item(treatments[Math.abs(random.nextInt() % treatments.length)]);
        }
        // Replaces the last random treatment, so the chain length stays count.
        if (lastNeed[kind] >= 0) {
            this.needs[count - 1] = new Item(lastNeed[kind]);
        }
    }

    // the nurse hands over the item the patient needs now (or a wildcard)
    public final void applyItem(Item item) {
        // Only setup or reset clears the freeze.
        if (item.type == 17) {
            this.frozen = true;
        }
        this.needIndex++;
        if (this.needs[this.needIndex] == null) {
            this.state = COMPLETED;
            this.leaveTimer = 0;
        } else {
            // While the countdown is above 0, waiting() is false and patience and health stand
            // still.
            this.checkInTimer = 12;
        }
    }

    // a recovery item raises the patient's health
    public final void heal(Item item) {
        // Plus 25, capped at 100: 95 becomes 100, whatever the item's type.
        this.health = Math.min(100, this.health + 25);
    }

    // the check-in countdown is over: the need shows and the patient calms down
    public final void release() {
        // Also drops the carried-over fraction, so the next point goes after a full 100.
        this.patience = FULL_PATIENCE;
        this.patienceStep = 0;
    }

    // walking from the entrance to the bed; a cured patient on the way out does not turn back
    public final void updateInLane() {
        if (this.state == FALLING) {
            return;
        }
        // Beds 0-2 are side 1; everything else, the entrance lane 6 included, is side 2.
        this.side = this.lane <= 2 ? 1 : 2;
        // At most 4 pixels per axis per call; laneX is indexed by lane, so lane must be 0-6 here.
        this.x += step(Lane.laneX[this.lane] - this.x);
        this.y += step(Lane.laneY[this.lane] - this.y);
    }

    // cured patients get up and walk out; lost ones blink and disappear
    public final void updateFinished() {
        if (this.state == COMPLETED || this.state == FALLING) {
            // Heads for the x that reset gives a new patient.
            this.x += step(GameController.screenWidth / 2 - 3 - this.x);
            this.y += 4;
            if (this.state == COMPLETED && this.y > GameController.screenHeight) {
                this.state = FALLING;
            }
            if (this.y > GameController.screenHeight + 20) {
                this.state = RELEASED;
            }
        } else if (this.state == REMOVED && ++this.leaveTimer > 24) {
            this.state = RELEASED;
        }
    }

    public final void animate() {
        this.blinkTick++;
        if (this.blinkTick % 3 == 0) {
            // Cycles 1, 2, 3, 4, 1, moving on every third call.
            this.variant = this.variant % 4 + 1;
        }
    }

    public final void advance() {
        losePatience(this.patienceRate);
    }

    // a comfortable bed: patience runs out half as fast
    public final void advanceSlow() {
        // Integer half: 30 and 31 both give 15.
        losePatience(this.patienceRate / 2);
    }

    public final void tick() {
        loseHealth();
    }

    // a quick bed: the check-in countdown runs twice as fast
    public final void tickFast() {
        loseHealth();
        // Stops at 1, so this extra step alone never ends the countdown.
        if (this.checkInTimer > 1) {
            this.checkInTimer--;
        }
    }

    /**
     * Clears placement and chain only; type, health, patience and points wait for setup.
     */
    public final void reset() {
        this.state = SPAWNED;
        this.lane = -1;
        this.checkedIn = false;
        this.frozen = false;
        this.visible = false;
        this.checkInTimer = 0;
        this.needIndex = 0;
        for (int i = 0; i < this.needs.length; i++) {
            this.needs[i] = null;
        }
        this.x = GameController.screenWidth / 2 - 3;
        this.y = GameController.screenHeight - 28 + 50;
    }

    private boolean waiting() {
        // The entrance lane 6 counts; lane -1 does not.
        return this.state == ACTIVE && this.lane >= 0 && this.lane <= 6 && this.checkInTimer <= 0;
    }

    private void losePatience(int rate) {
        // frozen stops patience only; loseHealth ignores it.
        if (!waiting() || this.frozen) {
            return;
        }
        this.patienceStep += rate;
        // A loop, so a rate of 100 or more drops several points in one call.
        while (this.patienceStep >= 100) {
            this.patienceStep -= 100;
            this.patience--;
        }
        // MARKED is not ACTIVE, so later calls do nothing.
        if (this.patience <= 0) {
            this.state = MARKED;
            this.tier = 1;
            this.prevY = this.y;
        }
    }

    private void loseHealth() {
        if (!waiting()) {
            return;
        }
        this.healthStep += this.healthRate;
        while (this.healthStep >= 100) {
            this.healthStep -= 100;
            // Health stops at 0, and 0 does not change the state here.
            if (this.health > 0) {
                this.health--;
            }
        }
    }

    private static int step(int distance) {
        return Math.max(-4, Math.min(4, distance));
    }
}
