/**
 * Holds one fixed lane spot on screen, taken from laneX and laneY by index, plus its occupant and
 * usage flags; occupant -1 means free.
 */
public final class Lane {
    /**
     * Half the screen height beyond 220, used as spacing between rows.
     */
    private static final int laneGap = (GameController.screenHeight - 220) / 2;
    public static final int[] laneX = {59,
            50, 40, GameController.screenWidth - 32 - 10, GameController.screenWidth - 23 - 10, GameController.screenWidth - 13 - 10};
    /**
     * Indices 0 to 2 form the left column and 3 to 5 the right, with i and i + 3 on the same row.
     */
    public static final int[] laneY = {GameController.screenHeight - 68 - 44 - 38 - laneGap * 2, GameController.screenHeight - 68 - 44 - laneGap, GameController.screenHeight - 68,
            GameController.screenHeight - 68 - 44 - 38 - laneGap * 2, GameController.screenHeight - 68 - 44 - laneGap, GameController.screenHeight - 68};
    public final int x;
    public final int y;
    public int occupant;
    public int lastKind;
    public int streak;
    public boolean streakCounted;
    public boolean inUse;
    public int bedType;
    public boolean hasLeftover;

    public Lane(int index) {
        this.occupant = -1;
        this.lastKind = -1;
        this.streak = 1;
        this.streakCounted = false;
        this.inUse = false;
        this.hasLeftover = false;
        this.x = laneX[index];
        this.y = laneY[index];
    }

    /**
     * Succeeds only while free.
     */
    public final boolean claim(int pieceIndex) {
        if (this.occupant == -1) {
            this.occupant = pieceIndex;
            return true;
        }
        return false;
    }
}
