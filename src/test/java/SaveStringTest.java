import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The continue string: written by GameController.encodeState when a story stage is cleared,
 * read back by Continue (applyState with startKind 2, which calls the private loadState).
 */
public class SaveStringTest {
    private static final int[] CURED = {5, 0, 7, 3, 11, 2, 9, 4, 6, 8, 10, 12};

    @BeforeClass
    public static void screen() {
        GameController.setScreenSize(176, 220);
        MainCanvas.soundOff = 1;
    }

    @Before
    public void freshStart() {
        // Each test starts from a new engine and known options: base 1, the rest 0.
        GameController.level = new GameEngine();
        GameEngine.baseOption = 1;
        GameEngine.laneOption = 0;
        GameEngine.specialOption = 0;
        GameEngine.bonusOption = 0;
    }

    // the save as the game writes it after clearing stage 8 on hard (3), options packed one digit each
    private static String savedAfterStage8(int base, int lane, int special, int bonus) {
        // Worked example: savedAfterStage8(2, 1, 2, 1) packs 2 + 10 + 200 + 1000 = 1212.
        int options = base + lane * 10 + special * 100 + bonus * 1000;
        // CURED is cloned so that nothing encodeState does to its argument can change the expected
        // array.
        return GameController.encodeState(9, 123456, 3, options, 41, 3, 2500, 3100, 777, CURED.clone());
    }

    private static GameEngine continueFrom(String save) {
        GameController.savedGame = save;
        GameController.startKind = 2;
        // startKind 2 selects the Continue path, in which applyState reads savedGame through
        // loadState.
        GameController.applyState(0);
        return GameController.level;
    }

    @Test
    public void continueReadsBackTheStageTheScoreAndTheTotals() {
        GameEngine level = continueFrom(savedAfterStage8(2, 1, 2, 1));
        assertEquals(9, level.nextStage);
        assertEquals(9, GameEngine.stage);
        assertEquals(3, level.savedDifficulty);
        assertEquals(3, level.difficulty);
        assertEquals(123456, level.totalScore);
        assertEquals(41, level.totalCompleted);
        assertEquals(3, level.totalLost);
        assertEquals(2500, level.totalComboPoints);
        assertEquals(3100, level.totalHealth);
        assertEquals(777, level.totalActiveTime);
        assertArrayEquals(CURED, level.totalPieceStats);
        assertEquals(2, GameEngine.baseOption);
        assertEquals(1, GameEngine.laneOption);
        assertEquals(2, GameEngine.specialOption);
        assertEquals(1, GameEngine.bonusOption);
    }

    @Test
    public void theOptionsNumberDecodesDigitByDigitAndAOnesDigitOf0Means1() throws Exception {
        // decodeOptions is private, so it is reached by reflection and invoked statically with a
        // null target.
        Method decode = GameController.class.getDeclaredMethod("decodeOptions", int.class);
        decode.setAccessible(true);
        // 2120 splits into ones 0, tens 2, hundreds 1, thousands 2, and the ones digit 0 becomes
        // base 1.
        decode.invoke(null, 2120);
        assertEquals(1, GameEngine.baseOption);
        assertEquals(2, GameEngine.laneOption);
        assertEquals(1, GameEngine.specialOption);
        assertEquals(2, GameEngine.bonusOption);
    }

    @Test
    public void theBedChoiceInTheSaveShapesTheBedsOfTheContinuedStage() {
        // stage 9 has one quick bed (count 2) in bed 1; the choice laneOption 1 makes it a comfortable one (3),
        // as it does when stage 9 follows stage 8 without a break
        continueFrom(savedAfterStage8(1, 1, 0, 0));
        assertEquals(1, GameEngine.laneOption);
        assertEquals("bed 1 on stage 9 with laneOption 1", 3, GameEngine.lanes[1].bedType);
    }
}
