/*
 * Presses '1', a bed that stage 1 lacks, and '8', a key with no action. It checks that the nurse
 * keeps her position and state 1 and that play screen 2 stays up.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WrongKeyTest {
    @Test
    public void aBedKeyForABedTheStageLacksAndAKeyWithNoActionLeaveTheNurseStanding() {
        Phone.start();
        Phone.toMainMenu();
        Phone.newGame(60);
        Phone.play();
        Actor nurse = Phone.nurse();
        int x = nurse.x;
        int y = nurse.y;
        Phone.press('1');
        Phone.press('8');
        Phone.pause(500);
        assertEquals("stage 1 has beds 2 and 5 only", x, nurse.x);
        assertEquals(y, nurse.y);
        assertEquals(1, nurse.state);
        assertEquals(2, MainCanvas.screenId);
    }
}
