package com.minonix.touchinterface;

/**
 * Packs a touch or key identity into one int: category in bits 24-27, body part 16-23, direction
 * 12-15, position 8-11, index 0-7. Generated codes never set bits above 27, so they stay
 * non-negative.
 */
public class MinonixKeyCode {
    public static final int CategoryMask = 0xF;
    public static final int CategoryShift = 24;
    public static final int CategoryBodyPart = 0;
    // Indicate this key is a key in a standard keyboard, like 'a' represents
    // 'A', 'AA', 'AAA'...
    public static final int CategoryKeyboard = 1;
    // Indicate this keycode is system key, like power, home, etc.
    public static final int CategorySystem = 8;

    public static final int SystemKeyMask = 0xFF;
    public static final int SystemKeyShift = 0;
    public static final int SystemKeyPower = 1;
    public static final int SystemKeyVolDown = 2;
    public static final int SystemKeyVolUp = 3;
    public static final int SystemKeyHome = 4;

    public static final int KeyboardMask = 0xFF;
    public static final int KeyboardShift = 0;

    public static final int PartMask = 0xFF;
    public static final int PartShift = 16;
    public static final int PartHead = 0;
    public static final int PartFace = 1;
    public static final int PartNeck = 2;
    public static final int PartShoulder = 3;
    public static final int PartArmLeft = 4;
    public static final int PartArmRight = 5;
    public static final int PartBody = 6;
    public static final int PartTail = 7;
    public static final int PartLegLeft = 8;
    public static final int PartLegRight = 9;
    public static final int PartHandLeft = 10;
    public static final int PartHandRight = 11;
    public static final int PartFootLeft = 12;
    public static final int PartFootRight = 13;

    public static final int DirectionMask = 0xF;
    public static final int DirectionShift = 12;
    // When (direction & BigPositionBit) is not 0, it means this part is
    // Separated into 6 position, e.g. left side, right side, front side, back side
    // top side and bottom side.
    public static final int BigPositionBit = 8;
    public static final int DirectionTop = 0;
    public static final int DirectionBottom = 1;
    public static final int DirectionLeft = 2;
    public static final int DirectionRight = 3;
    public static final int DirectionFront = 4;
    public static final int DirectionBack = 5;

    /** to find out which side the touch key is located, e.g. front head, left body. */
    public static final int BigPositionMask = 0x7F;
    public static final int BigPositionShift = 8;

    public static final int PositionMask = 0xF;
    public static final int PositionShift = 8;
    // 3*3 position distribution. e.g. TopLeft-Center-BottomRight.
    // 0 1 2
    // 3 4 5
    // 6 7 8
    /** to find out which part the touch key is located, e.g. topLeft, center, bottomLeft. */
    public static final int PositionTopLeft = 0;
    public static final int PositionTop = 1;
    public static final int PositionTopRight = 2;
    public static final int PositionCenterLeft = 3;
    public static final int PositionCenter = 4;
    public static final int PositionCenterRight = 5;
    public static final int PositionBottomLeft = 6;
    public static final int PositionBottom = 7;
    public static final int PositionBottomRight = 8;

    public static final int IndexMask = 0xFF;
    public static final int IndexShift = 0;

    public static int getCategory(int keycode) {
        // Shifting before masking means each mask is the field width, not its place in the int.
        return (keycode >> CategoryShift) & CategoryMask;
    }

    public static int getSystemKey(int keycode) {
        // System key, keyboard key and index all read the same low byte; the category decides
        // which meaning applies.
        return (keycode >> SystemKeyShift) & SystemKeyMask;
    }

    public static int getKeyboardKey(int keycode) {
        return (keycode >> KeyboardShift) & KeyboardMask;
    }

    public static int getPart(int keycode) {
        return (keycode >> PartShift) & PartMask;
    }

    public static int getDirection(int keycode) {
        return (keycode >> DirectionShift) & DirectionMask;
    }

    public static boolean isBigPosition(int keycode) {
        // Direction values 0-5 never set this bit; OR it in (e.g. 4 | 8 = 12) to mark a big
        // position.
        return (getDirection(keycode) & BigPositionBit) != 0;
    }

    public static int getPosition(int keycode) {
        if (isBigPosition(keycode)) {
            return (keycode >> BigPositionShift) & BigPositionMask;
        }
        return (keycode >> PositionShift) & PositionMask;
    }

    public static int getIndex(int keycode) {
        return (keycode >> IndexShift) & IndexMask;
    }

    /**
     * @param part See {@link MinonixKeyCode#PartHead}, etc.
     * @param direction See {@link MinonixKeyCode#DirectionTop}, etc.
     *          When its BigPositionBit is set, a bigger range position is used.
     * @param position See {@link MinonixKeyCode#PositionTopLeft}, etc.
     * @param index You can use this to distinguish which key this is.
     */
    public static int generateBodyPartKeyCode(int part, int direction, int position, int index) {
        // Category bits stay 0, which is CategoryBodyPart. Example: part 4, direction 4, position
        // 4 and index 1 give 0x44401. Position is cut to 4 bits, so a big position above 15 cannot
        // be encoded here.
        int keyCode = 0;
        keyCode |= (part & PartMask) << PartShift;
        keyCode |= (direction & DirectionMask) << DirectionShift;
        keyCode |= (position & PositionMask) << PositionShift;
        keyCode |= (index & IndexMask) << IndexShift;
        return keyCode;
    }

    public static int generateSystemKeyCode(int keycode) {
        int roobokeyCode = 0;
        // Example: SystemKeyHome gives 8 << 24 | 4 = 0x08000004, and getCategory returns 8 for it.
        roobokeyCode |= (CategorySystem << CategoryShift);
        roobokeyCode |= (keycode & SystemKeyMask) << SystemKeyShift;
        return roobokeyCode;
    }
}
