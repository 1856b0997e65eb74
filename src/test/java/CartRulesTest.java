/*
 * Each test builds a cart and feeds it patients through update, then reads the cart's contents as
 * a comma-joined string of item types. The left cart is built with true and is checked against one
 * patient in bed 2. The right cart is built with false and is checked against its template list.
 * The 176x220 screen is set once before any Piece is made, because Piece.reset places a patient
 * from the screen size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two carts (EntryQueue): the left one offers what the patients in the beds need,
 * the right one hands out its templates in turn.
 */
public class CartRulesTest {
    private EntryQueue pool;
    private Actor nurse;

    @BeforeClass
    public static void screen() {
        GameController.setScreenSize(176, 220);
    }

    @Before
    public void emptyCart() {
        // A fresh cart and an empty-handed nurse before every test, so one test's contents never
        // show up in the next.
        pool = new EntryQueue(3, 0, 0, 0, true);
        nurse = new Actor();
        // wildcardDue is static, so a bonus mode set in one test would otherwise carry over into
        // every later test.
        GameEngine.wildcardDue = 0;
    }

    // a patient lying in bed 2, checked in, needing first then second
    private static Piece checkedIn(int first, int second) {
        Piece p = new Piece(0);
        p.state = Piece.ACTIVE;
        p.lane = 2;
        p.x = 40;
        p.y = 100;
        p.checkedIn = true;
        p.checkInTimer = 0;
        p.needs[0] = new Item(first);
        p.needs[1] = second < 0 ? null : new Item(second);
        return p;
    }

    /**
     * Each round passes the cart a one-patient array. Three rounds are more than the two needs, so
     * a result with only two entries shows that no item is added twice.
     */
    private String fill(Piece patient, int rounds) {
        for (int i = 0; i < rounds; i++) {
            pool.update(new Piece[] {patient}, nurse);
        }
        return types(pool);
    }

    private static String types(EntryQueue cart) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < cart.entries.size(); i++) {
            s.append(i == 0 ? "" : ",").append(cart.getEntry(i).type);
        }
        return s.toString();
    }

    @Test
    public void theCartOffersTheCurrentNeedThenTheNextAndNeverOneAlreadyInIt() {
        // After three rounds the cart holds "3,12": the current need, then the next one, and no
        // second 3.
        assertEquals("3,12", fill(checkedIn(3, 12), 3));
    }

    @Test
    public void theCartDoesNotOfferWhatTheNurseAlreadyHolds() {
        // With 3 already in the nurse's right hand, only 12 is offered. emptyCart() then resets
        // the cart and the nurse, so the left-hand case starts from nothing.
        nurse.rightItem = new Item(3);
        assertEquals("12", fill(checkedIn(3, 12), 3));
        emptyCart();
        nurse.leftItem = new Item(12);
        assertEquals("3", fill(checkedIn(3, 12), 3));
    }

    @Test
    public void aPatientNotCheckedInOrStillCheckingInGetsNothing() {
        // Each condition on its own keeps the cart empty: not checked in, a check-in countdown of
        // 5, or standing at the entrance (lane 6).
        Piece notCheckedIn = checkedIn(3, 12);
        notCheckedIn.checkedIn = false;
        assertEquals("", fill(notCheckedIn, 3));
        Piece checkingIn = checkedIn(3, 12);
        checkingIn.checkInTimer = 5;
        assertEquals("", fill(checkingIn, 3));
        Piece waitingAtTheEntrance = checkedIn(3, 12);
        waitingAtTheEntrance.lane = 6;
        assertEquals("", fill(waitingAtTheEntrance, 3));
    }

    @Test
    public void bonusMode1GivesOne15AndMode2One17ThenTheModeIsOff() {
        // Mode 1 puts wildcard 15 ahead of the need and mode 2 puts 17 there. Either way the mode
        // is expected back at 0 once the cart has filled.
        GameEngine.wildcardDue = 1;
        assertEquals("15,3", fill(checkedIn(3, -1), 3));
        assertEquals(0, GameEngine.wildcardDue);
        emptyCart();
        GameEngine.wildcardDue = 2;
        assertEquals("17,3", fill(checkedIn(3, -1), 3));
        assertEquals(0, GameEngine.wildcardDue);
    }

    @Test
    public void theTemplateCartHandsOutItsTemplatesInTurn() {
        // Four templates polled six times wrap around: 5 6 7 8, then 5 6 again.
        EntryQueue right = new EntryQueue(3, 0, 0, 0, false);
        right.templates = new Item[] {new Item(5), new Item(6), new Item(7), new Item(8)};
        StringBuffer taken = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            right.update(new Piece[0], nurse);
            taken.append(right.poll().type).append(' ');
        }
        assertEquals("5 6 7 8 5 6 ", taken.toString());
    }

    @Test
    public void takingFromAnEmptyCartThrows() {
        // Polling an empty cart must throw IllegalStateException and leave the cart empty.
        try {
            pool.poll();
            fail("poll on an empty cart");
        } catch (IllegalStateException expected) {
            assertTrue(pool.isEmpty());
        }
    }
}
