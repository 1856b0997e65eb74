/*
 * Translates device key codes into game actions and keeps a bitmask of the keys held down. init
 * must run first: it installs fixed negative codes for the navigation, fire, clear and soft keys,
 * while the static block gives the soft keys only placeholder values. pressKey and releaseKey set
 * and clear bits in the shared keyState. Each checks the code against the action predicates and
 * then against the digit, star, pound and soft keys.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMap {
    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;
    private static int keyFire;
    private static int keyClear;
    private static int softLeftKey;
    private static int softRightKey;
    public static int keyState;

    static {
        softLeftKey = 1000;
        softRightKey = 2000;
    }

    public static void init(Canvas canvas) {
        // Only a null check; nothing is read from the canvas.
        if (canvas == null) {
            throw new IllegalArgumentException("n");
        }
        softLeftKey = -6;
        softRightKey = -7;
        keyUp = -1;
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keyFire = -5;
        keyClear = -8;
    }

    public static final boolean isKeyUp(int keyCode) {
        boolean bool = true;
        // Rejecting 0 keeps a code from matching before init, while keyUp and the others still
        // hold 0.
        if (keyCode == 0) {
            return false;
        }
        // The matching keypad digit counts as the same direction, so '2', which is
        // Canvas.KEY_NUM2, also means up.
        if ((keyCode != keyUp) && (keyCode != '2')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyDown(int keyCode) {
        boolean bool = true;
        if (keyCode == 0) {
            return false;
        }
        if ((keyCode != keyDown) && (keyCode != '8')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyLeft(int keyCode) {
        boolean bool = true;
        if (keyCode == 0) {
            return false;
        }
        if ((keyCode != keyLeft) && (keyCode != '4')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyRight(int keyCode) {
        boolean bool = true;
        if (keyCode == 0) {
            return false;
        }
        if ((keyCode != keyRight) && (keyCode != '6')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyFire(int keyCode) {
        boolean bool = true;
        if (keyCode == 0) {
            return false;
        }
        if ((keyCode != keyFire) && (keyCode != '5')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyClear(int keyCode) {
        if (keyCode == 0) {
            return false;
        }
        return keyCode == keyClear;
    }

    public static final boolean isSoftLeftKey(int keyCode) {
        if (keyCode == 0) {
            return false;
        }
        return keyCode == softLeftKey;
    }

    public static final boolean isSoftRightKey(int keyCode) {
        if (keyCode == 0) {
            return false;
        }
        return keyCode == softRightKey;
    }

    public static final int getSoftLeftKey() {
        return softLeftKey;
    }

    public static final int getSoftRightKey() {
        return softRightKey;
    }

    /**
     * Masks: up 1, down 2, left 4, right 8, fire 16; digits use bits 5 to 14, star bit 15, pound
     * bit 16, soft left bit 17, soft right bit 18. A digit can set two bits, e.g. KEY_NUM2 (50)
     * sets 1 and 1 << 7 = 128, adding 129.
     */
    public static int pressKey(int keyCode) {
        if (isKeyFire(keyCode)) {
            keyState |= 16;
        } else if (isKeyLeft(keyCode)) {
            keyState |= 4;
        } else if (isKeyRight(keyCode)) {
            keyState |= 8;
        } else if (isKeyUp(keyCode)) {
            keyState |= 1;
        } else if (isKeyDown(keyCode)) {
            keyState |= 2;
        }
        // digit keys 0-9 occupy bits 5..14
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            keyState |= 1 << keyCode - Canvas.KEY_NUM0 + 5;
        } else if (keyCode == Canvas.KEY_STAR) {
            keyState |= 32768;
        } else if (keyCode == Canvas.KEY_POUND) {
            keyState |= 65536;
        } else if (isSoftLeftKey(keyCode)) {
            keyState |= 131072;
        } else if (isSoftRightKey(keyCode)) {
            keyState |= 262144;
        }
        return keyState;
    }

    public static int releaseKey(int keyCode) {
        if (isKeyFire(keyCode)) {
            // Each negative constant is the complement of the mask pressKey set, e.g. -17 is ~16,
            // so only that bit is cleared.
            keyState &= -17;
        } else if (isKeyLeft(keyCode)) {
            keyState &= -5;
        } else if (isKeyRight(keyCode)) {
            keyState &= -9;
        } else if (isKeyUp(keyCode)) {
            keyState &= -2;
        } else if (isKeyDown(keyCode)) {
            keyState &= -3;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Shift binds tighter than ^, so this XORs the digit's bit with all ones, which gives
            // its complement.
            keyState &= (1 << keyCode - Canvas.KEY_NUM0 + 5 ^ 0xFFFFFFFF);
        } else if (keyCode == Canvas.KEY_STAR) {
            keyState &= -32769;
        } else if (keyCode == Canvas.KEY_POUND) {
            keyState &= -65537;
        } else if (isSoftLeftKey(keyCode)) {
            keyState &= -131073;
        } else if (isSoftRightKey(keyCode)) {
            keyState &= -262145;
        }
        return keyState;
    }
}
