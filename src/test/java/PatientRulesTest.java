/*
 * Builds patients directly, without the emulator, and puts them in bed 2, checked in and with no
 * check-in countdown, so that they count as waiting. It then calls setup, applyItem, release,
 * advance, advanceSlow and heal on them and checks the results. The screen size is set once first,
 * because a Piece places itself from it when it is built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of one patient (Piece): the chain of needs, handing items over, patience and health.
 */
public class PatientRulesTest {
    // the item each kind always needs last, -1 where the last need is a plain treatment (0-4)
    private static final int[] LAST_NEED = {10, -1, -1, 12, 9, 13, 11, -1, -1, -1, 19, 18};

    @BeforeClass
    public static void screen() {
        GameController.setScreenSize(176, 220);
    }

    // a patient lying in bed 2, checked in, its need showing
    private static Piece patientInBed(int kind) {
        Piece p = new Piece(0);
        // 100 points, health 50 and no extra losses, which gives a health rate of 10, a patience
        // rate of 30 and full patience of 105.
        p.setup(kind, 100, 50, 0, 0);
        // setup leaves the state and lane from reset (SPAWNED, lane -1). Patience and health only
        // drop for an ACTIVE patient in lanes 0-6 with no countdown, so these lines make the
        // patient waiting.
        p.state = Piece.ACTIVE;
        p.lane = 2;
        p.checkedIn = true;
        p.checkInTimer = 0;
        return p;
    }

    private static Piece patientNeeding(int first, int second) {
        // Kind 1 has no fixed last need, so its chain is replaced by exactly two items. needs[2]
        // is null, which is what lets the second applyItem complete the cure.
        Piece p = patientInBed(1);
        p.needs[0] = new Item(first);
        p.needs[1] = new Item(second);
        p.needs[2] = null;
        p.needs[3] = null;
        return p;
    }

    @Test
    public void aNewPatientsChainEndsWithTheItemItsKindNeedsLastAndThenNull() {
        // Runs stage 1, where each patient gets exactly one need, and stage 5, where a patient
        // gets 1 to 3 needs at random. Forty rounds per kind let the random counts vary. For
        // example, stage 5, kind 3, count 2 gives a treatment, then 12, then two nulls.
        for (int stage = 1; stage <= 5; stage += 4) {
            GameEngine.stage = stage;
            for (int kind = 0; kind < LAST_NEED.length; kind++) {
                for (int round = 0; round < 40; round++) {
                    Piece p = patientInBed(kind);
                    int count = 0;
                    // The chain's length is the number of non-null needs before the first null.
                    while (count < p.needs.length && p.needs[count] != null) {
                        count++;
                    }
                    String at = "stage " + stage + ", kind " + kind;
                    assertTrue(at + ": 1 to 3 needs, got " + count, count >= 1 && count <= 3);
                    assertTrue(at + ": one need in the first stages", stage > 2 || count == 1);
                    for (int i = count; i < p.needs.length; i++) {
                        assertNull(at + ": nothing after the chain", p.needs[i]);
                    }
                    for (int i = 0; i < count; i++) {
                        int type = p.needs[i].type;
                        // Only the last slot is overwritten, and only for kinds whose LAST_NEED
                        // entry is not -1. Every other slot must hold a treatment from 0 to 4.
                        if (i == count - 1 && LAST_NEED[kind] >= 0) {
                            assertEquals(at + ": last need", LAST_NEED[kind], type);
                        } else {
                            assertTrue(at + ": a treatment 0-4, got " + type, type >= 0 && type <= 4);
                        }
                    }
                    assertEquals(0, p.needIndex);
                }
            }
        }
    }

    @Test
    public void anItemMovesTheChainOnAndTheLastOneCuresThePatient() {
        Piece p = patientNeeding(3, 12);
        // needIndex goes to 1, and needs[1] is not null, so the patient stays ACTIVE with a
        // countdown of 12. The next item moves needIndex to 2, which is null, and the patient
        // becomes COMPLETED.
        p.applyItem(new Item(3));
        assertEquals(Piece.ACTIVE, p.state);
        assertEquals(1, p.needIndex);
        assertEquals(12, p.needs[p.needIndex].type);
        p.applyItem(new Item(12));
        assertEquals(Piece.COMPLETED, p.state);
        assertFalse("a treatment does not freeze patience", p.frozen);
    }

    @Test
    public void wildcard17MovesTheChainOnAndFreezesPatience() {
        Piece p = patientNeeding(3, 12);
        // Wildcard 17 counts as a delivery just like the needed item, and it also sets frozen.
        p.applyItem(new Item(17));
        assertEquals(1, p.needIndex);
        assertEquals(Piece.ACTIVE, p.state);
        // applyItem started a countdown of 12, which alone would stop patience from dropping.
        // Clearing it first means only frozen can explain patience staying the same over 1000
        // advances.
        p.checkInTimer = 0;
        p.release();
        int patience = p.patience;
        for (int i = 0; i < 1000; i++) {
            p.advance();
        }
        assertEquals("frozen patience", patience, p.patience);
        assertEquals(Piece.ACTIVE, p.state);
    }

    @Test
    public void patienceRunningOutMarksThePatientLost() {
        Piece p = patientInBed(1);
        int patience = p.patience;
        int frames = 0;
        // At rate 30 each advance adds 30 to the step, and every 100 take one point. So 105 points
        // last 105 × 100 / 30 = 350 advances, far below the 100000 cap. The loop stops as soon as
        // the state leaves ACTIVE.
        while (p.state == Piece.ACTIVE && frames < 100000) {
            p.advance();
            assertTrue("patience only goes down", p.patience <= patience);
            patience = p.patience;
            frames++;
        }
        assertEquals(Piece.MARKED, p.state);
        assertTrue(p.patience <= 0);
    }

    @Test
    public void aPatientNotYetInABedOrStillCheckingInKeepsItsPatience() {
        // Lane -1 and a countdown of 12 each fail the waiting check on their own. So both patients
        // keep their patience and stay ACTIVE.
        Piece notPlaced = patientInBed(1);
        notPlaced.lane = -1;
        Piece checkingIn = patientInBed(1);
        checkingIn.checkInTimer = 12;
        int patience = notPlaced.patience;
        for (int i = 0; i < 1000; i++) {
            notPlaced.advance();
            checkingIn.advance();
        }
        assertEquals(patience, notPlaced.patience);
        assertEquals(patience, checkingIn.patience);
        assertEquals(Piece.ACTIVE, notPlaced.state);
        assertEquals(Piece.ACTIVE, checkingIn.state);
    }

    @Test
    public void aComfortableBedDrainsPatienceSlower() {
        Piece normal = patientInBed(1);
        Piece comfortable = patientInBed(1);
        int fullPatience = normal.patience;
        // Over 50 frames the normal patient gains 1500 steps and loses 15 points, ending at 90.
        // The comfortable one gains 750 steps at half rate and loses 7, ending at 98.
        for (int i = 0; i < 50; i++) {
            normal.advance();
            comfortable.advanceSlow();
        }
        assertTrue("the comfortable bed drains too", comfortable.patience < fullPatience);
        assertTrue("normal " + normal.patience + " < comfortable " + comfortable.patience, normal.patience < comfortable.patience);
    }

    @Test
    public void healthRisesWithARecoveryItemAndNeverExceeds100() {
        Piece p = patientInBed(1);
        p.health = 50;
        // heal adds 25 and caps the result at 100, whatever the item: 50 becomes 75, and 95
        // becomes 100.
        p.heal(new Item(5));
        assertTrue("raised from 50 to " + p.health, p.health > 50 && p.health <= 100);
        p.health = 95;
        p.heal(new Item(16));
        assertEquals(100, p.health);
        // a start health over 100 (kind 7 can get 103) is capped as well
        p.setup(7, 100, 103, 0, 0);
        assertEquals(100, p.health);
    }
}
