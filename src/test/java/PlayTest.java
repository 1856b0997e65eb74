/*
 * Plays the first stage from the main menu and cures the patient behind key '7'. It checks that
 * the cure scores and leaves a leftover in lane 2 with no occupant. It then checks that throwing
 * the leftover away adds exactly 100 and that the patient then leaves lane 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void anAdmittedPatientIsCuredAndTheLeftoverIsThrownAwayForABonus() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(60);
        Phone.play();
        Piece patient = Phone.curePatient('7');
        assertTrue("cured and leaving", patient.state == Piece.COMPLETED || patient.state == Piece.FALLING || patient.state == Piece.RELEASED);
        assertTrue(GameEngine.score > 0);
        assertTrue("the leftover stays in the bed", GameEngine.lanes[2].hasLeftover);
        assertEquals(-1, GameEngine.lanes[2].occupant);
        // Taken after the cure so that the disposal bonus is checked as an exact difference, apart
        // from the cure's own points.
        int score = GameEngine.score;
        Phone.disposeLeftover('7');
        assertEquals("the leftover thrown away is worth 100", score + 100, GameEngine.score);
        assertTrue(!GameEngine.lanes[2].hasLeftover);
        Phone.waitFor("the cured patient walks out and is free for a new one", () -> patient.lane != 2);
    }
}
