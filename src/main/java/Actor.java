/*
 * Moves a walking character around the playfield in response to keypad presses. onKey picks a
 * destination slot from the key (a lane, one of two cart spots, or home) and calls aim to choose a
 * waypoint. update then steps the position toward the waypoint, and after it the target, by up to
 * speed pixels per axis each call, and returns state to 1 on arrival. avoidLane nudges the actor
 * vertically out of a lane's box, and tick drives the animation counter. leftItem and rightItem
 * hold items that the drop methods hand back.
 */
import javax.microedition.lcdui.Canvas;

public final class Actor {
    /**
     * Start point and the slot-10 destination; update also treats standing here as arrival with
     * facing 3.
     */
    public static final int homeX = GameController.screenWidth / 2 + 12;
    public static final int homeY = GameController.screenHeight / 2 - 30;
    public int x;
    public int y;
    public int speed;
    public int state;
    public int animFrame;
    public int slot;
    public int targetX;
    public int targetY;
    public int aimX;
    public int aimY;
    public boolean atAim;
    public int facing;
    public int frameDelay;
    public int frameCountdown;
    public int lastX;
    public int lastY;
    public boolean stuck;
    public Item leftItem;
    public Item rightItem;
    public int nextHand;
    public boolean choosingBed;
    public boolean actionReady;
    /**
     * Shared by all instances: onKey ignores a key equal to the last one it handled until a
     * different key arrives.
     */
    public static int lastKey = -1;

    public Actor() {
        this.leftItem = null;
        this.rightItem = null;
        this.nextHand = 3;
        this.actionReady = false;
        this.state = 1;
        this.animFrame = 1;
        this.targetX = this.targetY = 0;
        this.x = homeX;
        this.y = homeY;
        this.facing = 1;
        this.frameDelay = 1;
        this.frameCountdown = this.frameDelay;
        this.speed = 14;
        this.lastX = this.x;
        this.lastY = this.y;
        this.stuck = false;
        this.choosingBed = false;
    }

    public final void onKey(int keyCode) {
        // actionReady is set before the repeat and state-3 checks, so a bed or bin key still arms
        // an action while an item is held, even when movement is refused.
        if (GameEngine.isBedOrBinKey(keyCode) && ((this.leftItem != null) || (this.rightItem != null))) {
            this.actionReady = true;
        }
        if (this.state == 3 || lastKey == keyCode) {
            return;
        }
        lastKey = keyCode;

        // Keys not listed leave slot and facing unchanged, yet walking still restarts below toward
        // the previous slot's target.
        switch (keyCode) {

            case Canvas.KEY_NUM1:
                this.slot = 0;
                this.facing = 2;
                break;
            case Canvas.KEY_NUM2:
                this.slot = 10;
                this.facing = 4;
                break;
            case Canvas.KEY_NUM3:
                this.slot = 3;
                this.facing = 1;
                break;
            case Canvas.KEY_NUM4:
                this.slot = 1;
                this.facing = 2;
                break;
            case Canvas.KEY_NUM6:
                this.slot = 4;
                this.facing = 1;
                break;
            case Canvas.KEY_NUM7:
                this.slot = 2;
                this.facing = 2;
                break;
            case Canvas.KEY_NUM9:
                this.slot = 5;
                this.facing = 1;
                break;
            // Star and pound face toward targetX, which at this point still holds the previous
            // destination.
            case Canvas.KEY_STAR:
                this.slot = 8;
                if (this.x > this.targetX){
                    this.facing = 2;
                }
                else
                    this.facing = 1;
                break;
            case Canvas.KEY_POUND:
                this.slot = 6;
                if (this.x > this.targetX){
                    this.facing = 2;
                }
                else {
                    this.facing = 1;
                }
                break;
        }


        // The slot decides the target: lane slots use the lane's point 15 px lower, slot 8 the
        // left cart spot, slot 10 home, and slots 6, 7 and 9 the right cart spot; any other slot
        // keeps the old target.
        this.state = 2;
        if (this.slot <= GameEngine.laneIds[5]) {
            this.targetX = Lane.laneX[this.slot];
            this.targetY = (Lane.laneY[this.slot] + 15);
        } else if (this.slot == 8) {
            this.targetX = 40;
            this.targetY = (EntryQueue.leftCartY - 30);
        } else if ((this.slot != 6) && (this.slot != 7) && (this.slot != 8) && (this.slot != 9)) {
            if (this.slot == 10) {
                this.targetX = homeX;
                this.targetY = homeY;
            }
        } else {
            this.targetX = (EntryQueue.rightCartX);
            this.targetY = (EntryQueue.rightCartY - 30);
        }
        aim(this.slot);
    }

    /**
     * Chooses whichever of targetY+10 and targetY+25 is closer to the current y, preferring the
     * upper on a tie; e.g. targetY 200 and y 300 give distances 90 and 75, so 225 is returned.
     */
    private int pickAimY() {
        int baseY = this.targetY - 15;
        int upperY = baseY + 25;
        int lowerY = baseY + 40;
        int upperDistance = Math.abs(this.y - upperY);
        int lowerDistance = Math.abs(this.y - lowerY);
        if (upperDistance <= lowerDistance){
            return upperY;
        }
        return lowerY;
    }

    /**
     * Offsets the waypoint sideways from the lane: 53 px for laneIds[2] and laneIds[5], 45 px for
     * the rest, to the right for laneIds[0], [1] and [2] and to the left otherwise.
     */
    private int pickAimX() {
        if (this.slot == GameEngine.laneIds[2])
            return this.targetX + 53;
        if (this.slot == GameEngine.laneIds[5])
            return this.targetX - 53;
        if (this.slot == GameEngine.laneIds[1])
            return this.targetX + 45;
        if (this.slot == GameEngine.laneIds[4])
            return this.targetX - 45;
        if (this.slot == GameEngine.laneIds[0]) {
            return this.targetX + 45;
        }
        return this.targetX - 45;
    }

    // Picks an intermediate waypoint to walk to before heading for the target.
    private void aim(int slot) {
        this.atAim = false;
        if ((0 <= this.slot) && (this.slot <= GameEngine.laneIds[5])) {
            this.aimX = pickAimX();
            this.aimY = pickAimY();
            // Slots laneIds[0] and laneIds[3] lift the waypoint a further 8 px.
            if ((this.slot == GameEngine.laneIds[0]) || (this.slot == GameEngine.laneIds[3])) {
                this.aimY -= 8;
            }


        } else if (slot == 8) {
            this.aimX = (Lane.laneX[2] + 51);
            this.aimY = (Lane.laneY[2] + 40 - 12);
        } else if ((this.slot == 6) || (this.slot == 7) || (this.slot == 8) || (this.slot == 9)) {
            if (this.y <= Lane.laneY[1] + 20)
                if ((this.y > Lane.laneY[0] + 20) && (this.x > GameController.screenWidth / 2)) {
                    this.aimX = (this.targetX - 53);
                    this.aimY = pickAimY();
                } else {
                    this.aimX = (Lane.laneX[5] - 51 - 22);
                    this.aimY = (Lane.laneY[5] - 12);
                }
            else {
                this.aimX = (Lane.laneX[5] - 51);
                this.aimY = (Lane.laneY[5] + 40 - 12);
            }
        } else {
            // Home and any other slot get a waypoint at screen centre on the current row.
            this.aimX = (GameController.screenWidth / 2);
            this.aimY = this.y;
        }
        // If the actor is already no farther from the target than the waypoint on both axes, the
        // waypoint is skipped and update heads straight for the target.
        if ((Math.abs(this.x - this.targetX) <= Math.abs(this.aimX - this.targetX)) && (Math.abs(this.y - this.targetY) <= Math.abs(this.aimY - this.targetY))){
            this.atAim = true;
        }
    }

    /**
     * Each call moves at most speed pixels per axis and is clamped so it never overshoots; e.g. y
     * 100 heading to 90 with speed 14 reaches 86 and is clamped to 90.
     */
    public final void update() {
        if (this.state != 2) {
            return;
        }
            int nextX;
            int nextY;
            if (!this.atAim) {
                nextX = this.aimX;
                nextY = this.aimY;
            } else {
                nextX = this.targetX;
                nextY = this.targetY;
            }
            // Vertical facing is set first and any horizontal move overrides it, so diagonal steps
            // face left or right.
            if (nextY < this.y) {
                this.y -= this.speed;
                if (this.y < nextY){
                    this.y = nextY;
                }
                this.facing = 4;
            } else if (nextY > this.y) {
                this.y += this.speed;

                if (this.y > nextY){
                    this.y = nextY;
                }
                this.facing = 3;
            }
            if (nextX < this.x) {
                this.x -= this.speed;
                if (this.x < nextX){
                    this.x = nextX;
                }
                this.facing = 2;
            } else if (nextX > this.x) {
                this.x += this.speed;

                if (this.x > nextX){
                    this.x = nextX;
                }
                this.facing = 1;
            }
            // While heading for the waypoint, y is capped at the left cart row, and being within
            // speed of the waypoint on both axes counts as reaching it.
            if (!this.atAim) {
                if (this.y > EntryQueue.leftCartY - 30){
                    this.y = (EntryQueue.leftCartY - 30);
                }
                if ((Math.abs(this.x - this.aimX) <= this.speed) && (Math.abs(this.y - this.aimY) <= this.speed)){
                    this.atAim = true;
                }
            }
            if ((this.targetX == this.x) && (this.targetY == this.y)) {
                this.state = 1;
                this.facing = 4;
                this.stuck = false;
            }
        // Standing exactly on either cart spot or on home ends walking with facing 3, even when
        // the target lies elsewhere, and overrides the facing 4 set just above.
        if ((this.x == EntryQueue.rightCartX) && (this.y == EntryQueue.rightCartY - 30)) {
            this.state = 1;
            this.facing = 3;
        } else if ((this.x == 40) && (this.y == EntryQueue.leftCartY - 30)) {
            this.state = 1;
            this.facing = 3;


        } else if ((this.x == homeX) && (this.y == homeY)) {
            this.state = 1;
            this.facing = 3;
        }
        // No movement since the last update: give up on the waypoint.
        if ((this.lastX == this.x) && (this.lastY == this.y)) {
            this.atAim = true;

            this.stuck = true;
        }
        this.lastX = this.x;
        this.lastY = this.y;
    }

    /**
     * Pushes the actor out of a box 40 px either side of the lane's x and 15 px above and below
     * its y, to 16 px above or below depending on which half it is in; skipped while stuck, which
     * only reaching the target clears.
     */
    public final void avoidLane(Lane lane) {


        if (this.stuck) {
            return;
        }
            if ((this.x >= lane.x - 40) && (this.x <= lane.x + 40) && (this.y >= lane.y - 15) && (this.y <= lane.y + 15)) {
                if (this.y < lane.y) {
                    this.y = (lane.y - 15 - 1);
                } else {
                    this.y = (lane.y + 15 + 1);
                }
            }
    }

    /**
     * With frameDelay 1 the countdown reaches 0 on every call, so the animation advances each
     * tick.
     */
    public final void tick() {
        this.frameCountdown -= 1;
        if (this.frameCountdown <= 0) {
            this.frameCountdown = this.frameDelay;
            advanceAnim();
        }
    }

    /**
     * Frames run from 1 to 10; walking up or down and state 5 step by 2. State 5 visits 1, 3, 5, 7
     * and 9, then wraps to 1 and falls back to state 1, so it plays once.
     */
    private void advanceAnim() {
        this.animFrame += 1;
        if ((this.state == 2) && ((this.facing == 4) || (this.facing == 3)) || (this.state == 5))
            this.animFrame += 1;
        if (this.animFrame > 10) {
            this.animFrame = 1;
            if (this.state == 5) {
                this.state = 1;
            }
        }
    }

    /**
     * Scans lanes from..to-1 for one that is in use, has occupant -1 and has no leftover; an empty
     * range returns false.
     */
    public static boolean anyFreeLane(Lane[] lanes, int from, int to) {
        for (int i = from; i < to; i++) {
            if ((lanes[i].occupant == -1) && (lanes[i].inUse) && (!lanes[i].hasLeftover)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the held right item, possibly null, and clears actionReady; sets nextHand to 3, the
     * constructor's value, while dropLeftItem sets 4.
     */
    public final Item dropRightItem() {
        this.actionReady = false;
        Item dropped = this.rightItem;
        this.rightItem = null;
        this.nextHand = 3;
        return dropped;
    }

    public final Item dropLeftItem() {
        this.actionReady = false;
        Item dropped = this.leftItem;
        this.leftItem = null;
        this.nextHand = 4;
        return dropped;
    }
}
