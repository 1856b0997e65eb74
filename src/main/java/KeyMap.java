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

    public static void init(Canvas paramCanvas) {
        if (paramCanvas == null) {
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

    public static final boolean isKeyUp(int paramInt) {
        boolean bool = true;
        if (paramInt == 0) {
            return false;
        }
        if ((paramInt != keyUp) && (paramInt != '2')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyDown(int paramInt) {
        boolean bool = true;
        if (paramInt == 0) {
            return false;
        }
        if ((paramInt != keyDown) && (paramInt != '8')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyLeft(int paramInt) {
        boolean bool = true;
        if (paramInt == 0) {
            return false;
        }
        if ((paramInt != keyLeft) && (paramInt != '4')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyRight(int paramInt) {
        boolean bool = true;
        if (paramInt == 0) {
            return false;
        }
        if ((paramInt != keyRight) && (paramInt != '6')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyFire(int paramInt) {
        boolean bool = true;
        if (paramInt == 0) {
            return false;
        }
        if ((paramInt != keyFire) && (paramInt != '5')) {
            bool = false;
        }
        return bool;
    }

    public static final boolean isKeyClear(int paramInt) {
        if (paramInt == 0) {
            return false;
        }
        if (paramInt == keyClear) {
            return true;
        }
        return false;
    }

    public static final boolean isSoftLeftKey(int paramInt) {
        if (paramInt == 0) {
            return false;
        }
        if (paramInt == softLeftKey) {
            return true;
        }
        return false;
    }

    public static final boolean isSoftRightKey(int paramInt) {
        if (paramInt == 0) {
            return false;
        }
        if (paramInt == softRightKey) {
            return true;
        }
        return false;
    }

    public static final int getSoftLeftKey() {
        return softLeftKey;
    }

    public static final int getSoftRightKey() {
        return softRightKey;
    }

    public static int pressKey(int paramInt) {
        if (isKeyFire(paramInt)) {
            keyState |= 16;
        } else if (isKeyLeft(paramInt)) {
            keyState |= 4;
        } else if (isKeyRight(paramInt)) {
            keyState |= 8;
        } else if (isKeyUp(paramInt)) {
            keyState |= 1;
        } else if (isKeyDown(paramInt)) {
            keyState |= 2;
        }
        // digit keys 0-9 occupy bits 5..14
        if (paramInt >= 48 && paramInt <= 57) {
            keyState |= 1 << paramInt - 48 + 5;
        } else if (paramInt == 42) {
            keyState |= 32768;
        } else if (paramInt == 35) {
            keyState |= 65536;
        } else if (isSoftLeftKey(paramInt)) {
            keyState |= 131072;
        } else if (isSoftRightKey(paramInt)) {
            keyState |= 262144;
        }
        return keyState;
    }

    public static int releaseKey(int paramInt) {
        if (isKeyFire(paramInt)) {
            keyState &= -17;
        } else if (isKeyLeft(paramInt)) {
            keyState &= -5;
        } else if (isKeyRight(paramInt)) {
            keyState &= -9;
        } else if (isKeyUp(paramInt)) {
            keyState &= -2;
        } else if (isKeyDown(paramInt)) {
            keyState &= -3;
        }
        if (paramInt >= 48 && paramInt <= 57) {
            keyState &= (1 << paramInt - 48 + 5 ^ 0xFFFFFFFF);
        } else if (paramInt == 42) {
            keyState &= -32769;
        } else if (paramInt == 35) {
            keyState &= -65537;
        } else if (isSoftLeftKey(paramInt)) {
            keyState &= -131073;
        } else if (isSoftRightKey(paramInt)) {
            keyState &= -262145;
        }
        return keyState;
    }
}
