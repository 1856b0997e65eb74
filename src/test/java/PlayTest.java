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
        assertTrue("the leftover stays in the bed", GameEngine.buttons[2].full);
        assertEquals(-1, GameEngine.buttons[2].occupant);
        int score = GameEngine.score;
        Phone.disposeLeftover('7');
        assertEquals("the leftover thrown away is worth 100", score + 100, GameEngine.score);
        assertTrue(!GameEngine.buttons[2].full);
        Phone.waitFor("the cured patient walks out and is free for a new one", () -> patient.lane != 2);
    }
}
