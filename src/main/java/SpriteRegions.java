/**
 * Holds fixed sprite-sheet rectangles and picks one for a given game object, lane, or digit. Each
 * rectangle is four ints: two non-positive offsets that step by the cell size, then width and
 * height. For example, scoreDigit3 is -21, which is -3 × 7. The selectors return the shared static
 * arrays themselves, so any caller that writes into one changes it for every later draw. toDigits
 * splits a number into decimal digits so callers can pass each digit to scoreDigitRegion or
 * popupDigitRegion.
 */
public final class SpriteRegions {

    /**
     * Alert row of timer digits at vertical offset -14. Cells are 6 wide, so digit n sits at -6n.
     */
    public static final int[] timerAlertDigit0 = new int[] {0, -14, 6, 7};
    public static final int[] timerAlertDigit1 = new int[] {-6, -14, 6, 7};
    public static final int[] timerAlertDigit2 = new int[] {-12, -14, 6, 7};
    public static final int[] timerAlertDigit3 = new int[] {-18, -14, 6, 7};
    public static final int[] timerAlertDigit4 = new int[] {-24, -14, 6, 7};
    public static final int[] timerAlertDigit5 = new int[] {-30, -14, 6, 7};
    public static final int[] timerAlertDigit6 = new int[] {-36, -14, 6, 7};
    public static final int[] timerAlertDigit7 = new int[] {-42, -14, 6, 7};
    public static final int[] timerAlertDigit8 = new int[] {-48, -14, 6, 7};
    public static final int[] timerAlertDigit9 = new int[] {-54, -14, 6, 7};
    /**
     * Colon cell is 2 by 6, and timerDigitRegion returns it for any glyph outside 0 to 19.
     */
    public static final int[] timerColon = new int[] {-50, -22, 2, 6};

    /**
     * Normal timer digits use the same horizontal steps as the alert row, one row down at -21.
     */
    public static final int[] timerDigit0 = new int[] {0, -21, 6, 7};
    public static final int[] timerDigit1 = new int[] {-6, -21, 6, 7};
    public static final int[] timerDigit2 = new int[] {-12, -21, 6, 7};
    public static final int[] timerDigit3 = new int[] {-18, -21, 6, 7};
    public static final int[] timerDigit4 = new int[] {-24, -21, 6, 7};
    public static final int[] timerDigit5 = new int[] {-30, -21, 6, 7};
    public static final int[] timerDigit6 = new int[] {-36, -21, 6, 7};
    public static final int[] timerDigit7 = new int[] {-42, -21, 6, 7};
    public static final int[] timerDigit8 = new int[] {-48, -21, 6, 7};
    public static final int[] timerDigit9 = new int[] {-54, -21, 6, 7};

    /**
     * Score digits are 7-pixel cells on the top row, so digit n sits at -7n.
     */
    public static final int[] scoreDigit0 = new int[] {0, 0, 7, 7};
    public static final int[] scoreDigit1 = new int[] {-7, 0, 7, 7};
    public static final int[] scoreDigit2 = new int[] {-14, 0, 7, 7};
    public static final int[] scoreDigit3 = new int[] {-21, 0, 7, 7};
    public static final int[] scoreDigit4 = new int[] {-28, 0, 7, 7};
    public static final int[] scoreDigit5 = new int[] {-35, 0, 7, 7};
    public static final int[] scoreDigit6 = new int[] {-42, 0, 7, 7};
    public static final int[] scoreDigit7 = new int[] {-49, 0, 7, 7};
    public static final int[] scoreDigit8 = new int[] {-56, 0, 7, 7};
    public static final int[] scoreDigit9 = new int[] {-63, 0, 7, 7};

    /**
     * Popup digits repeat the score layout one row down at -7.
     */
    public static final int[] popupDigit0 = new int[] {0, -7, 7, 7};
    public static final int[] popupDigit1 = new int[] {-7, -7, 7, 7};
    public static final int[] popupDigit2 = new int[] {-14, -7, 7, 7};
    public static final int[] popupDigit3 = new int[] {-21, -7, 7, 7};
    public static final int[] popupDigit4 = new int[] {-28, -7, 7, 7};
    public static final int[] popupDigit5 = new int[] {-35, -7, 7, 7};
    public static final int[] popupDigit6 = new int[] {-42, -7, 7, 7};
    public static final int[] popupDigit7 = new int[] {-49, -7, 7, 7};
    public static final int[] popupDigit8 = new int[] {-56, -7, 7, 7};
    public static final int[] popupDigit9 = new int[] {-63, -7, 7, 7};

    /**
     * Plus and minus share column -103. Minus is only 3 tall and sits in the row below plus.
     */
    public static final int[] popupMinus = new int[] {-103, -7, 7, 3};
    public static final int[] popupPlus = new int[] {-103, 0, 7, 7};

    /**
     * Lane marks form a 3-by-2 grid of 10-pixel cells. Marks 0 to 2 are on the top row and 3 to 5
     * on the row at -10.
     */
    public static final int[] laneMark0 = new int[] {0, 0, 10, 10};
    public static final int[] laneMark1 = new int[] {-10, 0, 10, 10};
    public static final int[] laneMark2 = new int[] {-20, 0, 10, 10};
    public static final int[] laneMark3 = new int[] {0, -10, 10, 10};
    public static final int[] laneMark4 = new int[] {-10, -10, 10, 10};
    public static final int[] laneMark5 = new int[] {-20, -10, 10, 10};

    /**
     * Nurse frames come in pairs. The selectors return Frame1 or Frame2 from animFrame.
     */
    public static final int[] nurseStandingFrame1 = new int[] {-44, 0, 19, 43};
    public static final int[] nurseStandingFrame2 = new int[] {-49, -43, 19, 43};

    public static final int[] nurseActionFrame1 = new int[] {-49, -86, 26, 41};
    public static final int[] nurseActionFrame2 = new int[] {-49, -127, 26, 41};

    public static final int[] nurseWalkingUpFrame1 = new int[] {0, -41, 24, 39};
    public static final int[] nurseWalkingUpFrame2 = new int[] {-24, -41, 24, 39};

    public static final int[] nurseWalkingDownFrame1 = new int[] {0, 0, 22, 41};
    public static final int[] nurseWalkingDownFrame2 = new int[] {-22, 0, 22, 41};

    public static final int[] nurseWalkingLeftFrame1 = new int[] {0, -118, 26, 38};
    public static final int[] nurseWalkingLeftFrame2 = new int[] {-26, -118, 23, 38};

    public static final int[] nurseWalkingRightFrame1 = new int[] {0, -80, 26, 38};
    public static final int[] nurseWalkingRightFrame2 = new int[] {-26, -80, 23, 38};

    /**
     * Piece art is grouped by kind. Each kind has leaving, waiting and in-bed pairs, and kinds 0,
     * 5, 10 and 11 use one in-bed pair for both sides.
     */
    public static final int[] kind9LeavingFrame1 = new int[] {0, -1, 18, 39};
    public static final int[] kind9LeavingFrame2 = new int[] {-18, -1, 18, 39};

    public static final int[] kind9WaitingFrame1 = new int[] {-36, 0, 19, 39};
    public static final int[] kind9WaitingFrame2 = new int[] {-55, 0, 19, 39};

    /**
     * Left-bed and right-bed frames of a kind share horizontal offsets and sit in adjacent rows.
     */
    public static final int[] kind9InLeftBedFrame1 = new int[] {-74, 0, 39, 22};
    public static final int[] kind9InLeftBedFrame2 = new int[] {-113, 0, 40, 22};

    public static final int[] kind9InRightBedFrame1 = new int[] {-74, -22, 39, 22};
    public static final int[] kind9InRightBedFrame2 = new int[] {-113, -22, 40, 22};

    public static final int[] kind0LeavingFrame1 = new int[] {0, 0, 21, 40};
    public static final int[] kind0LeavingFrame2 = new int[] {-21, 0, 21, 40};

    public static final int[] kind0WaitingFrame1 = new int[] {-42, 0, 26, 49};
    public static final int[] kind0WaitingFrame2 = new int[] {-68, 0, 31, 49};

    public static final int[] kind0InBedFrame1 = new int[] {-99, 0, 37, 45};
    public static final int[] kind0InBedFrame2 = new int[] {-138, 0, 36, 45};

    public static final int[] kind3LeavingFrame1 = new int[] {-44, 0, 18, 49};
    public static final int[] kind3LeavingFrame2 = new int[] {-62, 0, 18, 49};

    public static final int[] kind3WaitingFrame1 = new int[] {0, 0, 17, 49};
    public static final int[] kind3WaitingFrame2 = new int[] {-17, 0, 27, 49};

    public static final int[] kind3InLeftBedFrame1 = new int[] {-80, 0, 43, 25};
    public static final int[] kind3InLeftBedFrame2 = new int[] {-123, 0, 47, 25};

    public static final int[] kind3InRightBedFrame1 = new int[] {-80, -25, 43, 25};
    public static final int[] kind3InRightBedFrame2 = new int[] {-123, -25, 47, 25};

    public static final int[] kind7LeavingFrame1 = new int[] {0, 0, 22, 38};
    public static final int[] kind7LeavingFrame2 = new int[] {-22, 0, 23, 38};

    public static final int[] kind7WaitingFrame1 = new int[] {-45, 0, 23, 38};
    public static final int[] kind7WaitingFrame2 = new int[] {-68, 0, 23, 38};

    public static final int[] kind7InLeftBedFrame1 = new int[] {0, -57, 38, 19};
    public static final int[] kind7InLeftBedFrame2 = new int[] {-38, -57, 38, 19};

    public static final int[] kind7InRightBedFrame1 = new int[] {0, -38, 38, 19};
    public static final int[] kind7InRightBedFrame2 = new int[] {-38, -38, 38, 19};

    public static final int[] kind5LeavingFrame1 = new int[] {-135, 0, 18, 45};
    public static final int[] kind5LeavingFrame2 = new int[] {-117, 0, 18, 45};

    public static final int[] kind5WaitingFrame1 = new int[] {0, 0, 26, 47};
    public static final int[] kind5WaitingFrame2 = new int[] {-26, 0, 26, 47};

    public static final int[] kind5InBedFrame1 = new int[] {-52, 0, 34, 49};
    public static final int[] kind5InBedFrame2 = new int[] {-86, 0, 31, 49};

    public static final int[] kind6LeavingFrame1 = new int[] {0, 0, 24, 42};
    public static final int[] kind6LeavingFrame2 = new int[] {-24, 0, 24, 42};

    public static final int[] kind6WaitingFrame1 = new int[] {-48, 0, 22, 42};
    public static final int[] kind6WaitingFrame2 = new int[] {-70, 0, 22, 42};

    /**
     * Kind 6 stacks its two bed frames vertically in one column. The second frame is one pixel
     * taller.
     */
    public static final int[] kind6InRightBedFrame1 = new int[] {-92, 0, 44, 20};
    public static final int[] kind6InRightBedFrame2 = new int[] {-92, -20, 44, 21};

    public static final int[] kind6InLeftBedFrame1 = new int[] {-136, 0, 44, 20};
    public static final int[] kind6InLeftBedFrame2 = new int[] {-136, -20, 44, 21};

    public static final int[] kind10LeavingFrame1 = new int[] {0, -57, 18, 40};
    public static final int[] kind10LeavingFrame2 = new int[] {-18, -57, 18, 40};

    public static final int[] kind10WaitingFrame1 = new int[] {0, -28, 26, 29};
    public static final int[] kind10WaitingFrame2 = new int[] {-26, -28, 26, 29};

    public static final int[] kind10InBedFrame1 = new int[] {0, 0, 30, 28};
    public static final int[] kind10InBedFrame2 = new int[] {-30, 0, 30, 28};

    public static final int[] kind11LeavingFrame1 = new int[] {0, 0, 18, 41};
    public static final int[] kind11LeavingFrame2 = new int[] {-18, 0, 18, 41};

    public static final int[] kind11WaitingFrame1 = new int[] {-36, 0, 27, 46};
    public static final int[] kind11WaitingFrame2 = new int[] {-63, 0, 27, 46};

    public static final int[] kind11InBedFrame1 = new int[] {0, -46, 42, 33};
    public static final int[] kind11InBedFrame2 = new int[] {-42, -46, 43, 33};

    /**
     * Selection order: state 1 gives standing and state 5 gives the action pose, regardless of
     * facing. Otherwise facing picks the walking direction.
     */
    public static int[] nurseRegion(Actor a) {
        if(1 == a.state) {
            // Frames up to 6 show the first standing frame, and later frames show the second.
            if(a.animFrame <= 6) {
                return nurseStandingFrame1;
            }

            return nurseStandingFrame2;
        } else if(5 == a.state) {
            // The second action frame shows for animFrame 4 to 6 and for 10 or more. For example,
            // frame 8 gives Frame1 and frame 11 gives Frame2.
            if(4 <= a.animFrame && (a.animFrame <= 6 || 10 <= a.animFrame)) {
                return nurseActionFrame2;
            }

            return nurseActionFrame1;
        }

        // Facing 2 is left, 3 is down and 4 is up. Any other value falls through to the
        // right-facing frames below.
        switch(a.facing) {

            case 2:
                // Each walking direction shows Frame1 on animFrame 1, 2, 3, 7 and 8, and Frame2 on
                // every other value, including 0.
                switch(a.animFrame) {

                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        return nurseWalkingLeftFrame1;
                }

                return nurseWalkingLeftFrame2;

            case 3:
                switch(a.animFrame) {

                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        return nurseWalkingDownFrame1;
                }

                return nurseWalkingDownFrame2;

            case 4:
                switch(a.animFrame) {

                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        return nurseWalkingUpFrame1;
                }

                return nurseWalkingUpFrame2;
        }

        // Reached for facing values other than 2, 3 and 4.
        switch(a.animFrame) {

            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
                return nurseWalkingRightFrame1;
        }

        return nurseWalkingRightFrame2;
    }

    /**
     * Returns the first left-bed frame for the piece's type, ignoring state and variant.
     */
    public static int[] leftBedRegion(Piece p) {
        // Types at typeIds 1, 2, 4, 8 and 9 all share the kind9 art.
        if(p.type == Piece.typeIds[1] ||
                p.type == Piece.typeIds[2] ||
                p.type == Piece.typeIds[4] ||
                p.type == Piece.typeIds[8] ||
                p.type == Piece.typeIds[9]
        ) {

            return kind9InLeftBedFrame1;
        } else if(p.type == Piece.typeIds[3]) {

            return kind3InLeftBedFrame1;
        } else if(p.type == Piece.typeIds[7]) {

            return kind7InLeftBedFrame1;
        } else if(p.type == Piece.typeIds[5]) {

            // Kind 5 has a single bed pose, used for both sides.
            return kind5InBedFrame1;
        } else if(p.type == Piece.typeIds[6]) {

            return kind6InLeftBedFrame1;
        } else if(p.type == Piece.typeIds[10]) {

            return kind10InBedFrame1;
        } else if(p.type == Piece.typeIds[11]) {

            return kind11InBedFrame1;
        }

        // typeIds[0] and any type not matched above use kind0 art.
        return kind0InBedFrame1;
    }

    /**
     * Mirror of leftBedRegion using right-bed frames. Kinds 5, 10, 11 and 0 return the same frames
     * as on the left.
     */
    public static int[] rightBedRegion(Piece p) {
        if(p.type == Piece.typeIds[1] ||
                p.type == Piece.typeIds[2] ||
                p.type == Piece.typeIds[4] ||
                p.type == Piece.typeIds[8] ||
                p.type == Piece.typeIds[9]
        ) {

            return kind9InRightBedFrame1;
        } else if(p.type == Piece.typeIds[3]) {

            return kind3InRightBedFrame1;
        } else if(p.type == Piece.typeIds[7]) {

            return kind7InRightBedFrame1;
        } else if(p.type == Piece.typeIds[5]) {

            return kind5InBedFrame1;
        } else if(p.type == Piece.typeIds[6]) {

            return kind6InRightBedFrame1;
        } else if(p.type == Piece.typeIds[10]) {

            return kind10InBedFrame1;
        } else if(p.type == Piece.typeIds[11]) {

            return kind11InBedFrame1;
        }

        return kind0InBedFrame1;
    }

    /**
     * Checks state in a fixed order: in bed, leaving, removed, marked, then waiting as the
     * default. Within each state it matches the type groups used by leftBedRegion. Variant then
     * picks Frame1 or Frame2.
     */
    public static int[] pieceFrameRegion(Piece p) {
        // A piece counts as in bed only if it is ACTIVE or SPAWNED and its lane lies between
        // laneIds[0] and laneIds[5]. An active piece outside that range skips this block and gets
        // a waiting frame further down.
        if((Piece.ACTIVE == p.state || Piece.SPAWNED == p.state) &&
                GameEngine.laneIds[0] <= p.lane && p.lane <= GameEngine.laneIds[5]
        ) {

            // Side 1 takes the left-bed frames. Every other side value takes the right-bed frames
            // after this block.
            if(p.side == 1) {
                if(p.type == Piece.typeIds[1] ||
                        p.type == Piece.typeIds[2] ||
                        p.type == Piece.typeIds[4] ||
                        p.type == Piece.typeIds[8] ||
                        p.type == Piece.typeIds[9]
                ) {

                    // For the kind9 and kind3 groups only variant 1 gives Frame1, so variant 3
                    // shows Frame2. The other kinds show Frame1 for both 1 and 3.
                    switch(p.variant) {

                        case 1:
                            return kind9InLeftBedFrame1;
                    }

                    return kind9InLeftBedFrame2;
                } else if(p.type == Piece.typeIds[3]) {

                    switch(p.variant) {

                        case 1:
                            return kind3InLeftBedFrame1;
                    }

                    return kind3InLeftBedFrame2;
                } else if(p.type == Piece.typeIds[7]) {

                    switch(p.variant) {

                        case 3:
                        case 1:
                            return kind7InLeftBedFrame1;
                    }

                    return kind7InLeftBedFrame2;
                } else if(p.type == Piece.typeIds[5]) {

                    switch(p.variant) {

                        case 3:
                        case 1:
                            return kind5InBedFrame1;
                    }

                    return kind5InBedFrame2;
                } else if(p.type == Piece.typeIds[6]) {

                    switch(p.variant) {

                        case 3:
                        case 1:
                            return kind6InLeftBedFrame1;
                    }

                    return kind6InLeftBedFrame2;
                } else if(p.type == Piece.typeIds[10]) {

                    switch(p.variant) {

                        case 3:
                        case 1:
                            return kind10InBedFrame1;
                    }

                    return kind10InBedFrame2;
                } else if(p.type == Piece.typeIds[11]) {

                    switch(p.variant) {

                        case 3:
                        case 1:
                            return kind11InBedFrame1;
                    }

                    return kind11InBedFrame2;
                }

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind0InBedFrame1;
                }

                return kind0InBedFrame2;
            }

            // Right-bed branch, reached when side is not 1, with the same variant rules as the
            // left branch.
            if(p.type == Piece.typeIds[1] ||
                    p.type == Piece.typeIds[2] ||
                    p.type == Piece.typeIds[4] ||
                    p.type == Piece.typeIds[8] ||
                    p.type == Piece.typeIds[9]
            ) {

                switch(p.variant) {

                    case 1:
                        return kind9InRightBedFrame1;
                }

                return kind9InRightBedFrame2;
            } else if(p.type == Piece.typeIds[3]) {

                switch(p.variant) {

                    case 1:
                        return kind3InRightBedFrame1;
                }

                return kind3InRightBedFrame2;
            } else if(p.type == Piece.typeIds[7]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind7InRightBedFrame1;
                }

                return kind7InRightBedFrame2;
            } else if(p.type == Piece.typeIds[5]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind5InBedFrame1;
                }

                return kind5InBedFrame2;
            } else if(p.type == Piece.typeIds[6]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind6InRightBedFrame1;
                }

                return kind6InRightBedFrame2;
            } else if(p.type == Piece.typeIds[10]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind10InBedFrame1;
                }

                return kind10InBedFrame2;
            } else if(p.type == Piece.typeIds[11]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind11InBedFrame1;
                }

                return kind11InBedFrame2;
            }

            switch(p.variant) {

                case 3:
                case 1:
                    return kind0InBedFrame1;
            }

            return kind0InBedFrame2;
        }

        // COMPLETED and FALLING both use the leaving frames. Here every kind, including kind9 and
        // kind3, shows Frame1 for variants 1 and 3.
        if(Piece.COMPLETED == p.state || Piece.FALLING == p.state) {

            if(p.type == Piece.typeIds[1] ||
                    p.type == Piece.typeIds[2] ||
                    p.type == Piece.typeIds[4] ||
                    p.type == Piece.typeIds[8] ||
                    p.type == Piece.typeIds[9]
            ) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind9LeavingFrame1;
                }

                return kind9LeavingFrame2;
            } else if(p.type == Piece.typeIds[3]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind3LeavingFrame1;
                }

                return kind3LeavingFrame2;
            } else if(p.type == Piece.typeIds[7]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind7LeavingFrame1;
                }

                return kind7LeavingFrame2;
            } else if(p.type == Piece.typeIds[5]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind5LeavingFrame1;
                }

                return kind5LeavingFrame2;
            } else if(p.type == Piece.typeIds[6]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind6LeavingFrame1;
                }

                return kind6LeavingFrame2;
            } else if(p.type == Piece.typeIds[10]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind10LeavingFrame1;
                }

                return kind10LeavingFrame2;
            } else if(p.type == Piece.typeIds[11]) {

                switch(p.variant) {

                    case 3:
                    case 1:
                        return kind11LeavingFrame1;
                }

                return kind11LeavingFrame2;
            }

            switch(p.variant) {

                case 3:
                case 1:
                    return kind0LeavingFrame1;
            }

            return kind0LeavingFrame2;
        }

        // REMOVED and MARKED ignore variant and always show the second waiting frame of the
        // piece's kind.
        if(Piece.REMOVED == p.state) {

            if(p.type == Piece.typeIds[1] ||
                    p.type == Piece.typeIds[2] ||
                    p.type == Piece.typeIds[4] ||
                    p.type == Piece.typeIds[8] ||
                    p.type == Piece.typeIds[9]
            ) {

                return kind9WaitingFrame2;
            } else if(p.type == Piece.typeIds[3]) {

                return kind3WaitingFrame2;
            } else if(p.type == Piece.typeIds[7]) {

                return kind7WaitingFrame2;
            } else if(p.type == Piece.typeIds[5]) {

                return kind5WaitingFrame2;
            } else if(p.type == Piece.typeIds[6]) {

                return kind6WaitingFrame2;
            } else if(p.type == Piece.typeIds[10]) {

                return kind10WaitingFrame2;
            } else if(p.type == Piece.typeIds[11]) {

                return kind11WaitingFrame2;
            }

            return kind0WaitingFrame2;
        }

        if(Piece.MARKED == p.state) {

            if(p.type == Piece.typeIds[1] ||
                    p.type == Piece.typeIds[2] ||
                    p.type == Piece.typeIds[4] ||
                    p.type == Piece.typeIds[8] ||
                    p.type == Piece.typeIds[9]
            ) {

                return kind9WaitingFrame2;
            } else if(p.type == Piece.typeIds[3]) {

                return kind3WaitingFrame2;
            } else if(p.type == Piece.typeIds[7]) {

                return kind7WaitingFrame2;
            } else if(p.type == Piece.typeIds[5]) {

                return kind5WaitingFrame2;
            } else if(p.type == Piece.typeIds[6]) {

                return kind6WaitingFrame2;
            } else if(p.type == Piece.typeIds[10]) {

                return kind10WaitingFrame2;
            } else if(p.type == Piece.typeIds[11]) {

                return kind11WaitingFrame2;
            }

            return kind0WaitingFrame2;
        }

        // Default case for any other state, or an active piece outside the lane range. Variants 1
        // and 3 give the first waiting frame.
        if(p.type == Piece.typeIds[1] ||
                p.type == Piece.typeIds[2] ||
                p.type == Piece.typeIds[4] ||
                p.type == Piece.typeIds[8] ||
                p.type == Piece.typeIds[9]
        ) {

            switch(p.variant) {

                case 3:
                case 1:
                    return kind9WaitingFrame1;
            }

            return kind9WaitingFrame2;
        }

        if(p.type == Piece.typeIds[3]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind3WaitingFrame1;
            }

            return kind3WaitingFrame2;
        } else if(p.type == Piece.typeIds[7]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind7WaitingFrame1;
            }

            return kind7WaitingFrame2;
        } else if(p.type == Piece.typeIds[6]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind6WaitingFrame1;
            }

            return kind6WaitingFrame2;
        } else if(p.type == Piece.typeIds[10]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind10WaitingFrame1;
            }

            return kind10WaitingFrame2;
        } else if(p.type == Piece.typeIds[11]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind11WaitingFrame1;
            }

            return kind11WaitingFrame2;
        } else if(p.type == Piece.typeIds[5]) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind5WaitingFrame1;
            }

            return kind5WaitingFrame2;
        }

        // For kind0 art the range check uses the literal bounds 0 to 5, not laneIds. Inside that
        // range variant 3 also gives Frame1.
        if(0 <= p.lane && p.lane <= 5) {
            switch(p.variant) {

                case 3:
                case 1:
                    return kind0WaitingFrame1;
            }

            return kind0WaitingFrame2;
        }

        // Outside lanes 0 to 5 only variant 1 gives the first kind0 waiting frame.
        switch(p.variant) {

            case 1:
                return kind0WaitingFrame1;
        }

        return kind0WaitingFrame2;
    }

    /**
     * Compares against laneIds[0] to laneIds[4] in turn. Any other value, laneIds[5] included,
     * gets laneMark5.
     */
    public static int[] laneMarkRegion(int lane) {
        if(lane == GameEngine.laneIds[0]) {

            return laneMark0;
        } else if(lane == GameEngine.laneIds[1]) {

            return laneMark1;
        } else if(lane == GameEngine.laneIds[2]) {

            return laneMark2;
        } else if(lane == GameEngine.laneIds[3]) {

            return laneMark3;
        } else if(lane == GameEngine.laneIds[4]) {

            return laneMark4;
        }

        return laneMark5;
    }

    /**
     * Glyphs 0 to 9 pick alert-row digits and 10 to 19 pick normal digits of value glyph - 10. For
     * example, 13 gives timerDigit3 at offset -18. Every other value gives the colon.
     */
    public static int[] timerDigitRegion(int glyph) {
        switch(glyph) {

            case 0:
                return timerAlertDigit0;

            case 1:
                return timerAlertDigit1;

            case 2:
                return timerAlertDigit2;

            case 3:
                return timerAlertDigit3;

            case 4:
                return timerAlertDigit4;

            case 5:
                return timerAlertDigit5;

            case 6:
                return timerAlertDigit6;

            case 7:
                return timerAlertDigit7;

            case 8:
                return timerAlertDigit8;

            case 9:
                return timerAlertDigit9;

            case 10:
                return timerDigit0;

            case 11:
                return timerDigit1;

            case 12:
                return timerDigit2;

            case 13:
                return timerDigit3;

            case 14:
                return timerDigit4;

            case 15:
                return timerDigit5;

            case 16:
                return timerDigit6;

            case 17:
                return timerDigit7;

            case 18:
                return timerDigit8;

            case 19:
                return timerDigit9;
        }

        return timerColon;
    }

    /**
     * Accepts digits 0 to 9 and throws IllegalArgumentException otherwise, so callers must pass
     * single non-negative digits, such as those toDigits yields for a non-negative value.
     */
    public static int[] scoreDigitRegion(int digit) {
        switch(digit) {

            case 0:
                return scoreDigit0;

            case 1:
                return scoreDigit1;

            case 2:
                return scoreDigit2;

            case 3:
                return scoreDigit3;

            case 4:
                return scoreDigit4;

            case 5:
                return scoreDigit5;

            case 6:
                return scoreDigit6;

            case 7:
                return scoreDigit7;

            case 8:
                return scoreDigit8;

            case 9:
                return scoreDigit9;
        }

        throw new IllegalArgumentException("");
    }

    /**
     * Same contract as scoreDigitRegion, but picks from the popup row.
     */
    public static int[] popupDigitRegion(int digit) {
        switch(digit) {

            case 0:
                return popupDigit0;

            case 1:
                return popupDigit1;

            case 2:
                return popupDigit2;

            case 3:
                return popupDigit3;

            case 4:
                return popupDigit4;

            case 5:
                return popupDigit5;

            case 6:
                return popupDigit6;

            case 7:
                return popupDigit7;

            case 8:
                return popupDigit8;

            case 9:
                return popupDigit9;
        }

        throw new IllegalArgumentException("");
    }

    /**
     * Number of decimal digits. Zero counts as one digit.
     */
    private static int countDigits(long value) {
        return lastDigitIndex(value) + 1;
    }

    /**
     * Finds the first i from 1 for which value / 10^i is 0, and returns i - 1. For 507: 507/10 is
     * 50, 507/100 is 5 and 507/1000 is 0, so i is 3 and the result is 2.
     */
    private static int lastDigitIndex(long value) {
        int i = 1;
        // Integer division truncates toward zero, so a negative value such as -42 is measured by
        // its magnitude and gives 1.
        for(; 0 != value / powerOfTen(i); i++) {

        }

        return i - 1;
    }

    /**
     * 10 raised to exponent by repeated multiplication. The loop runs exponent - 1 times after
     * starting from 10.
     */
    private static long powerOfTen(int exponent) {
        if(0 == exponent) {

            return 1;
        }

        long pow = 10;
        for(int i = 1; i < exponent; i++) {

            pow *= 10;
        }

        return pow;
    }

    /**
     * Splits value into its decimal digits, most significant first. For 507 it returns {5, 0, 7},
     * and for 0 it returns {0}.
     */
    public static int[] toDigits(long value) {
        int[] d = new int[countDigits(value)];

        long v = value;

        // p starts at the highest power, so each digit is the quotient by 10^p of whatever remains
        // after earlier digits were removed.
        for(int p = lastDigitIndex(value), i = 0; 0 <= p && i < d.length; i++, p--) {
            d[i] = (int)(v / powerOfTen(p));
            // Subtracts the digit's place value so the next step sees only the lower digits. For
            // 507 the remainder goes 507, then 7, then 7. A negative value yields negative digits,
            // for example -42 gives {-4, -2}.
            v -= d[i] * powerOfTen(p);
        }

        return d;
    }
}
