/*
 * Collects the int codes that keys send, the markers for event coordinates, two small tests, and
 * the name-to-code table. Functional codes are negative and printable code points are not, which
 * is what isLetterCode relies on. Coordinate markers are also negative, so they never collide with
 * a real touch.
 */
package com.android.inputmethod.latin.common;

/**
 * Key codes and coordinate markers shared by the keyboards and the input logic.
 *
 * Printable keys carry their code point (a letter, a digit, {@link #CODE_SPACE},
 * {@link #CODE_ENTER}...). Functional keys carry one of the negative codes below; the keyboard
 * XML names them (code="shift", "delete", ...) and KeyboardLayoutSet maps the names through
 * {@link #codeForName(String)}.
 */
public final class Constants {
    private Constants() {
    }

    /** No code at all, e.g. a spacer or a touch outside every key. */
    public static final int NOT_A_CODE = -1;
    /** Shift: alphabet to shifted, or shifted back to the alphabet. */
    public static final int CODE_SHIFT = -2;
    /** Caps lock: sent by a long press on shift. */
    public static final int CODE_CAPSLOCK = -3;
    /** "?123" / "ABC": switches between the alphabet and the symbols keyboards. */
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -4;
    /** A key (or more key) whose output is a text of several code points, see Key.getOutputText(). */
    public static final int CODE_OUTPUT_TEXT = -5;
    /** Delete (backspace); repeats while held. */
    public static final int CODE_DELETE = -6;
    /** Settings / keyboard menu. */
    public static final int CODE_SETTINGS = -7;
    /** Voice input (shortcut) key. */
    public static final int CODE_SHORTCUT = -8;
    /** Switches to the next language. */
    public static final int CODE_LANGUAGE_SWITCH = -9;
    /** Opens the emoji palette. */
    public static final int CODE_EMOJI = -10;
    /** "=\<": symbols to shifted symbols and back. */
    public static final int CODE_SYMBOL_SHIFT = -11;

    /**
     * Tab and Enter are control characters below CODE_SPACE, so isLetterCode returns false for
     * them even though they are not functional codes.
     */
    public static final int CODE_TAB = '\t';
    /** Enter; the input logic performs the editor action when the editor asks for one. */
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';
    public static final int CODE_COMMA = ',';
    public static final int CODE_PERIOD = '.';
    public static final int CODE_AT = '@';

    /** x/y of an event that did not come from a touch on the keyboard. */
    public static final int NOT_A_COORDINATE = -1;
    /**
     * Like NOT_A_COORDINATE, these markers are negative, so isValidCoordinate rejects them.
     */
    public static final int SUGGESTION_STRIP_COORDINATE = -2;
    public static final int EXTERNAL_KEYBOARD_COORDINATE = -3;

    public static boolean isValidCoordinate(final int coordinate) {
        // Every marker above is negative; real touch coordinates are not.
        return coordinate >= 0;
    }

    /** True for a code that types a character (not a functional key). */
    public static boolean isLetterCode(final int code) {
        // Every functional code is negative and space is 32, so this holds for space and every
        // code point above it; digits and punctuation count as letter codes too.
        return code >= CODE_SPACE;
    }

    /** The code for a functional key name used in the keyboard XML, or NOT_A_CODE. */
    public static int codeForName(final String name) {
        // A switch on a String compares with equals, so names are case sensitive ("Shift" gives
        // NOT_A_CODE), and a null name throws NullPointerException.
        switch (name) {
            case "shift": return CODE_SHIFT;
            case "capslock": return CODE_CAPSLOCK;
            case "symbols": return CODE_SWITCH_ALPHA_SYMBOL;
            case "symbols_shift": return CODE_SYMBOL_SHIFT;
            case "delete": return CODE_DELETE;
            case "settings": return CODE_SETTINGS;
            case "shortcut": return CODE_SHORTCUT;
            case "language": return CODE_LANGUAGE_SWITCH;
            case "emoji": return CODE_EMOJI;
            // Enter, space and tab map to their character codes rather than negative ones, so
            // these keys type their character.
            case "enter": return CODE_ENTER;
            case "space": return CODE_SPACE;
            case "tab": return CODE_TAB;
            default: return NOT_A_CODE;
        }
    }
}
