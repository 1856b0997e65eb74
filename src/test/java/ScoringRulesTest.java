/*
 * Calls GameEngine's private scoring methods by reflection on a fresh engine and checks the points
 * for a cured patient, the penalty for a lost one and the high-score table. Each test reuses the
 * first entry of the static pieces array, made a type 3 patient at 40,100, and the static score is
 * reset to 0 before each test.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Points for a cured patient, the penalty for a lost one, and the story high-score table
 * (GameEngine's private scorePiece, applyMissPenalty and recordHighScore).
 */
public class ScoringRulesTest {
    private GameEngine engine;
    private Piece patient;

    @BeforeClass
    public static void screen() {
        GameController.setScreenSize(176, 220);
    }

    @Before
    public void freshEngine() throws Exception {
        engine = new GameEngine();
        // pieces is static and is read with a null receiver, so this patient object is shared
        // between tests. freshEngine sets it up again each time, and cure sets the fields that
        // scoring reads.
        Field pieces = GameEngine.class.getDeclaredField("pieces");
        pieces.setAccessible(true);
        patient = ((Piece[]) pieces.get(null))[0];
        patient.type = 3;
        patient.x = 40;
        patient.y = 100;
        GameEngine.score = 0;
    }

    private void call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameEngine.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(engine, args);
    }

    /**
     * The score is zeroed first, so the value returned is only this cure's points. For example,
     * points 130, combo 3 and health 100 give 130*3+350 = 740.
     */
    private int cure(int points, int combo, int health) throws Exception {
        GameEngine.score = 0;
        patient.points = points;
        patient.health = health;
        engine.completeCombo = combo;
        call("scorePiece", new Class[] {int.class}, new Object[] {Integer.valueOf(0)});
        return GameEngine.score;
    }

    private void lose() throws Exception {
        call("applyMissPenalty", new Class[] {int.class}, new Object[] {Integer.valueOf(0)});
    }

    @Test
    public void aCuredPatientScoresPointsTimesTheComboPlusTheBonusOfItsHealthBand() throws Exception {
        // health -> bonus, at the edges of every band; health below 0 (the challenges take it there) gets none
        int[][] bands = {{100, 350}, {99, 300}, {83, 300}, {82, 250}, {67, 250}, {66, 200}, {50, 200}, {49, 150},
            {33, 150}, {32, 100}, {17, 100}, {16, 50}, {1, 50}, {0, 0}, {-4, 0}};
        // Each pair is a health value and its expected bonus at a band edge. For example, health
        // 83 gives 300 but 82 gives 250, so the expected score is 390 plus that bonus.
        for (int i = 0; i < bands.length; i++) {
            assertEquals("health " + bands[i][0], 130 * 3 + bands[i][1], cure(130, 3, bands[i][0]));
        }
        assertEquals("combo 1", 130 + 350, cure(130, 1, 100));
    }

    @Test
    public void aLostPatientCosts500AndAMissButTheScoreStaysAtLeast0() throws Exception {
        GameEngine.score = 1200;
        lose();
        assertEquals(700, GameEngine.score);
        assertEquals(1, engine.missCount);
        // From 300 the 500 penalty would reach -200, so the score is held at 0 while missCount
        // still goes up to 2.
        GameEngine.score = 300;
        lose();
        assertEquals(0, GameEngine.score);
        assertEquals(2, engine.missCount);
    }

    @Test
    public void recordHighScoreKeepsTheStoryTopFiveInOrder() throws Exception {
        // Slots 0-4 hold 9000-9004 and must stay as they are, so only slots 5-9 form the story
        // table. Of the nine totals, the five largest remain there in descending order: 600, 500,
        // 400, 400 and 350. The repeated 400 is kept twice and 300, 200, 100 and 50 drop out.
        Arrays.fill(GameEngine.highScores, 0);
        for (int i = 0; i < 5; i++) {
            GameEngine.highScores[i] = 9000 + i;
        }
        int[] totals = {300, 500, 100, 400, 200, 600, 50, 400, 350};
        for (int i = 0; i < totals.length; i++) {
            engine.totalScore = totals[i];
            call("recordHighScore", new Class[0], new Object[0]);
        }
        assertEquals("[9000, 9001, 9002, 9003, 9004, 600, 500, 400, 400, 350]", Arrays.toString(GameEngine.highScores));
    }
}
