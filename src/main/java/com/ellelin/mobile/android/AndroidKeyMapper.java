/*
 * Translates one Android key code into the engine's virtual key number without keeping any state.
 * Four consecutive ranges (letters, top-row digits, numpad digits, F1-F12) are computed by offset,
 * and every other known key comes from a fixed switch.
 */
package com.ellelin.mobile.android;

import android.view.KeyEvent;

/**
 * Maps Android key codes to the engine's virtual key codes (the Windows VK_* numbering, as the
 * gamepad hat's arrows 37-40 in AndroidGlView). Keys the engine does not know give -1 and are
 * left to the system, the back key among them (it arrives through onBackButtonPressed).
 */
public final class AndroidKeyMapper {
    private AndroidKeyMapper() {
    }

    /**
     * Returns -1 for any code not listed, otherwise a value between 0x08 and 0xDE.
     */
    public static int getVirtualKeyCode(int keyCode) {
        // Relies on KEYCODE_A to KEYCODE_Z being consecutive in Android's numbering; for example,
        // KEYCODE_C gives 'A' + 2 = 'C', which is 67 (0x43).
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return 'A' + (keyCode - KeyEvent.KEYCODE_A);
        }
        // Top-row digits keep their character value: KEYCODE_7 gives '7', which is 55 (0x37).
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return '0' + (keyCode - KeyEvent.KEYCODE_0);
        }
        // Numpad digits start at 0x60, so KEYCODE_NUMPAD_5 gives 0x65 and stays distinct from the
        // top-row '5' (0x35).
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return 0x60 + (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        // F1 maps to 0x70 and F12 to 0x70 + 11 = 0x7B, again relying on the Android codes being
        // consecutive.
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return 0x70 + (keyCode - KeyEvent.KEYCODE_F1);
        }
        switch (keyCode) {
        // On Android KEYCODE_DEL is the backspace key, so it takes 0x08, while forward delete
        // takes 0x2E further down.
        case KeyEvent.KEYCODE_DEL:
            return 0x08;
        case KeyEvent.KEYCODE_TAB:
            return 0x09;
        // Three keys share 0x0D, so the engine cannot tell the D-pad center from Enter.
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return 0x0D;
        // Left and right modifiers collapse into one code each (0x10, 0x11, 0x12), so which side
        // was pressed is lost.
        case KeyEvent.KEYCODE_SHIFT_LEFT:
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            return 0x10;
        case KeyEvent.KEYCODE_CTRL_LEFT:
        case KeyEvent.KEYCODE_CTRL_RIGHT:
            return 0x11;
        case KeyEvent.KEYCODE_ALT_LEFT:
        case KeyEvent.KEYCODE_ALT_RIGHT:
            return 0x12;
        case KeyEvent.KEYCODE_BREAK:
            return 0x13;
        case KeyEvent.KEYCODE_ESCAPE:
            return 0x1B;
        case KeyEvent.KEYCODE_SPACE:
            return 0x20;
        case KeyEvent.KEYCODE_PAGE_UP:
            return 0x21;
        case KeyEvent.KEYCODE_PAGE_DOWN:
            return 0x22;
        case KeyEvent.KEYCODE_MOVE_END:
            return 0x23;
        case KeyEvent.KEYCODE_MOVE_HOME:
            return 0x24;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 0x25;
        case KeyEvent.KEYCODE_DPAD_UP:
            return 0x26;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 0x27;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 0x28;
        case KeyEvent.KEYCODE_INSERT:
            return 0x2D;
        case KeyEvent.KEYCODE_FORWARD_DEL:
            return 0x2E;
        case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
            return 0x6A;
        case KeyEvent.KEYCODE_NUMPAD_ADD:
            return 0x6B;
        case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
            return 0x6D;
        case KeyEvent.KEYCODE_NUMPAD_DOT:
            return 0x6E;
        case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
            return 0x6F;
        case KeyEvent.KEYCODE_SEMICOLON:
            return 0xBA;
        case KeyEvent.KEYCODE_EQUALS:
            return 0xBB;
        case KeyEvent.KEYCODE_COMMA:
            return 0xBC;
        case KeyEvent.KEYCODE_MINUS:
            return 0xBD;
        case KeyEvent.KEYCODE_PERIOD:
            return 0xBE;
        case KeyEvent.KEYCODE_SLASH:
            return 0xBF;
        case KeyEvent.KEYCODE_GRAVE:
            return 0xC0;
        // Gamepad buttons take values from 0xC3 to 0xD0, between the punctuation keys and the
        // brackets; 0xCB to 0xCE are never returned.
        case KeyEvent.KEYCODE_BUTTON_A:
            return 0xC3;
        case KeyEvent.KEYCODE_BUTTON_B:
            return 0xC4;
        case KeyEvent.KEYCODE_BUTTON_X:
            return 0xC5;
        case KeyEvent.KEYCODE_BUTTON_Y:
            return 0xC6;
        case KeyEvent.KEYCODE_BUTTON_R1:
            return 0xC7;
        case KeyEvent.KEYCODE_BUTTON_L1:
            return 0xC8;
        case KeyEvent.KEYCODE_BUTTON_L2:
            return 0xC9;
        case KeyEvent.KEYCODE_BUTTON_R2:
            return 0xCA;
        case KeyEvent.KEYCODE_BUTTON_START:
            return 0xCF;
        case KeyEvent.KEYCODE_BUTTON_SELECT:
            return 0xD0;
        case KeyEvent.KEYCODE_LEFT_BRACKET:
            return 0xDB;
        case KeyEvent.KEYCODE_BACKSLASH:
            return 0xDC;
        case KeyEvent.KEYCODE_RIGHT_BRACKET:
            return 0xDD;
        case KeyEvent.KEYCODE_APOSTROPHE:
            return 0xDE;
        // Every code not listed above lands here, KEYCODE_BACK among them.
        default:
            return -1;
        }
    }
}
