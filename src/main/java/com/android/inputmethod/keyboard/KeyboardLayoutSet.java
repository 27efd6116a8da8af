/*
 * Builds and caches the keyboards for one editor and one size. Builder collects the editor,
 * geometry, subtype and voice setting into a Params object, and the built set keeps that object as
 * it is. getKeyboard maps an element id to its XML and, on the first request, calls load. load
 * parses the XML into rows of raw attribute arrays, then lays those out into Keys through newKey.
 * Every alphabet shift state reads the same XML but is loaded and cached separately, because
 * letter case, the shift icon and the more keys depend on the state.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The keyboards of one editor and size: alphabet (and its shift states), symbols, shifted symbols
 * and the numbers row, each read from res/xml on first use.
 *
 * The XML: {@code <Keyboard keyWidth="10">} holds {@code <Row>}s of equal height; a row holds
 * {@code <Key>}s and {@code <Spacer>}s, whose width is a percentage of the keyboard width
 * (default keyWidth). Key attributes: label, code (a number or a Constants.codeForName name;
 * default: the label's code point), icon (a KeyboardIconsSet name), hint, moreKeys (comma
 * separated), repeat="true", voice="true" (the voice key when voice input is on), emailLabel
 * (label and code in e-mail fields). In the shifted alphabet states letters are upper case.
 */
public final class KeyboardLayoutSet {
    private static final float DEFAULT_KEY_WIDTH_PERCENT = 10f;

    private final Context mContext;
    private final Params mParams;
    /**
     * Keyed by the normalized element id; entries live as long as this set.
     */
    private final SparseArray<Keyboard> mKeyboards = new SparseArray<>();

    private static final class Params {
        EditorInfo mEditorInfo;
        int mWidth;
        int mHeight;
        RichInputMethodSubtype mSubtype;
        boolean mVoiceInputKeyEnabled;
    }

    private KeyboardLayoutSet(final Context context, final Params params) {
        mContext = context;
        mParams = params;
    }

    /**
     * The keyboard for the element id (KeyboardId.ELEMENT_*). An unknown id gives the alphabet,
     * whose mId.mElementId tells so.
     */
    public Keyboard getKeyboard(final int elementId) {
        // xmlForElement returns 0 for an unknown id, and such an id is cached under the alphabet
        // entry, so asking for 99 returns the same object as asking for 0.
        final int id = xmlForElement(elementId) == 0 ? KeyboardId.ELEMENT_ALPHABET : elementId;
        Keyboard keyboard = mKeyboards.get(id);
        if (keyboard == null) {
            keyboard = load(new KeyboardId(id, mParams.mEditorInfo, mParams.mWidth,
                    mParams.mHeight));
            mKeyboards.put(id, keyboard);
        }
        return keyboard;
    }

    /**
     * 0 is not a valid resource id, so it marks an element with no keyboard.
     */
    private static int xmlForElement(final int elementId) {
        switch (elementId) {
            case KeyboardId.ELEMENT_ALPHABET:
            case KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED:
            case KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED:
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
                return R.xml.kbd_qwerty;
            case KeyboardId.ELEMENT_SYMBOLS:
                return R.xml.kbd_symbols;
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                return R.xml.kbd_symbols_shift;
            case KeyboardId.ELEMENT_NUMBERS_ROW:
                return R.xml.kbd_numbers_row;
            default:
                return 0;
        }
    }

    private Keyboard load(final KeyboardId id) {
        // The first pass stores each row as a list of raw attribute arrays in a fixed slot order
        // that newKey indexes into: 0 tag, 1 width, 2 label, 3 code, 4 icon, 5 hint, 6 moreKeys, 7
        // repeat, 8 voice, 9 emailLabel.
        final ArrayList<ArrayList<String[]>> rows = new ArrayList<>();
        float defaultWidth = DEFAULT_KEY_WIDTH_PERCENT;
        final XmlResourceParser parser = mContext.getResources().getXml(xmlForElement(id.mElementId));
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    // A keyWidth on the Keyboard tag replaces the 10 percent default, both for
                    // keys without a width and for the common key width.
                    defaultWidth = parseFloat(parser.getAttributeValue(null, "keyWidth"),
                            defaultWidth);
                } else if ("Row".equals(tag)) {
                    rows.add(new ArrayList<>());
                } else if ("Key".equals(tag) || "Spacer".equals(tag)) {
                    // Appends to the most recently opened row, so every Key or Spacer must come
                    // after a Row tag.
                    rows.get(rows.size() - 1).add(new String[] {
                            tag, parser.getAttributeValue(null, "width"),
                            parser.getAttributeValue(null, "label"),
                            parser.getAttributeValue(null, "code"),
                            parser.getAttributeValue(null, "icon"),
                            parser.getAttributeValue(null, "hint"),
                            parser.getAttributeValue(null, "moreKeys"),
                            parser.getAttributeValue(null, "repeat"),
                            parser.getAttributeValue(null, "voice"),
                            parser.getAttributeValue(null, "emailLabel")});
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser and I/O errors become NotFoundException with the keyboard id in the message.
            // A malformed number is not among these errors and surfaces as NumberFormatException.
            throw new Resources.NotFoundException("Bad keyboard XML for " + id + ": " + e);
        } finally {
            // Closed on success and on failure alike.
            parser.close();
        }

        final ArrayList<Key> keys = new ArrayList<>();
        final int width = id.mWidth;
        final int height = id.mHeight;
        final Locale locale = mParams.mSubtype != null ? mParams.mSubtype.getLocale()
                : Locale.getDefault();
        for (int r = 0; r < rows.size(); r++) {
            // Row edges come from integer division of cumulative positions, so the rows tile the
            // height without gaps: height 201 with 4 rows gives y = 0, 50, 100, 150 and heights
            // 50, 50, 50, 51.
            final int y = height * r / rows.size();
            final int keyHeight = height * (r + 1) / rows.size() - y;
            float percent = 0;
            for (final String[] k : rows.get(r)) {
                // Each edge is rounded from the running percentage instead of summing rounded
                // widths, so neighbouring keys meet exactly and rounding never drifts: at width
                // 1001 with 15 percent keys, the first two span 0 to 150 and 150 to 300.
                final int x = Math.round(width * percent / 100f);
                percent += parseFloat(k[1], defaultWidth);
                final int keyWidth = Math.round(width * percent / 100f) - x;
                // A spacer keeps its slot in the layout but has no code, label or icon.
                keys.add("Spacer".equals(k[0])
                        ? new Key(Constants.NOT_A_CODE, null, null, null,
                                KeyboardIconsSet.ICON_UNDEFINED, null, Key.BACKGROUND_TYPE_SPACER,
                                false, false, x, y, keyWidth, keyHeight)
                        : newKey(id, k, locale, x, y, keyWidth, keyHeight));
            }
        }
        // A key of the default width, for example 1080 px at 10 percent gives 108.
        final int commonWidth = Math.round(width * defaultWidth / 100f);
        // The even share of the height, for example 200 over 4 rows gives 50; a layout with no
        // rows uses the full height.
        final int commonHeight = rows.isEmpty() ? height : height / rows.size();
        return new Keyboard(id, keys, width, height, commonWidth, commonHeight);
    }

    private Key newKey(final KeyboardId id, final String[] k, final Locale locale,
            final int x, final int y, final int width, final int height) {
        String label = k[2];
        // emailLabel replaces the label, and so also the code derived from it, only in e-mail text
        // fields.
        if (k[9] != null && isEmailEditor(id.mEditorInfo)) {
            label = k[9];
        }
        // Upper-casing happens before the code is derived, so in a shifted state "q" becomes "Q"
        // and types 81 instead of 113. Only labels of a single letter change; "?123" stays as it
        // is.
        final boolean upperCase = id.isAlphabetShifted();
        if (upperCase && StringUtils.codePointCount(label) == 1
                && Character.isLetter(label.codePointAt(0))) {
            label = label.toUpperCase(locale);
        }
        int code;
        String outputText = null;
        // An explicit code is first looked up as a name and then read as a decimal integer; a
        // value that is neither throws NumberFormatException.
        if (k[3] != null) {
            code = Constants.codeForName(k[3]);
            if (code == Constants.NOT_A_CODE) {
                code = Integer.parseInt(k[3]);
            }
        } else if (StringUtils.codePointCount(label) == 1) {
            code = label.codePointAt(0);
        } else {
            code = Constants.CODE_OUTPUT_TEXT;
            outputText = label;
        }
        String icon = k[4];
        // The shift icon takes its shifted look in every shifted alphabet state, and the enter
        // icon follows the editor's action.
        if ("shift_key".equals(icon) && upperCase) {
            icon = "shift_key_shifted";
        } else if ("enter_key".equals(icon)) {
            icon = enterIconName(id.imeAction());
        }
        // Space gets the space bar background. Negative codes, enter and tab are functional and so
        // show no preview. Any other code is a normal key.
        final int backgroundType = code == Constants.CODE_SPACE ? Key.BACKGROUND_TYPE_SPACEBAR
                : (code < 0 || code == Constants.CODE_ENTER || code == Constants.CODE_TAB)
                        ? Key.BACKGROUND_TYPE_FUNCTIONAL : Key.BACKGROUND_TYPE_NORMAL;
        // A voice key needs both the XML flag and the builder's setting; without either it is
        // built as an ordinary key.
        final boolean voiceKey = "true".equals(k[8]) && mParams.mVoiceInputKeyEnabled;
        return new Key(code, label, k[5], outputText, KeyboardIconsSet.getIconId(icon),
                MoreKeySpec.parse(k[6], upperCase, locale), backgroundType, "true".equals(k[7]),
                voiceKey, x, y, width, height);
    }

    private static String enterIconName(final int imeAction) {
        // IME_ACTION_NONE, IME_ACTION_UNSPECIFIED and any other action keep the plain enter icon.
        switch (imeAction) {
            case EditorInfo.IME_ACTION_GO: return "go_key";
            case EditorInfo.IME_ACTION_SEARCH: return "search_key";
            case EditorInfo.IME_ACTION_SEND: return "send_key";
            case EditorInfo.IME_ACTION_NEXT: return "next_key";
            case EditorInfo.IME_ACTION_DONE: return "done_key";
            default: return "enter_key";
        }
    }

    public static boolean isEmailEditor(final EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        // Both the input class and the variation must match, so an e-mail variation on a number
        // field does not count.
        return (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    private static float parseFloat(final String value, final float defaultValue) {
        // A missing attribute falls back to the default; a malformed number throws
        // NumberFormatException.
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    public static final class Builder {
        private final Context mContext;
        /**
         * Handed to the built set itself rather than copied, so setters called after build also
         * change that set.
         */
        private final Params mParams = new Params();

        public Builder(final Context context, final EditorInfo editorInfo) {
            mContext = context;
            mParams.mEditorInfo = editorInfo;
        }

        /** The size the keys fill, in pixels, without the view's padding. */
        public Builder setKeyboardGeometry(final int keyboardWidth, final int keyboardHeight) {
            // Without this call the width and height stay 0, and every key is laid out at position
            // 0 with zero size.
            mParams.mWidth = keyboardWidth;
            mParams.mHeight = keyboardHeight;
            return this;
        }

        /** Its locale sets the case of shifted letters. */
        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            mParams.mSubtype = subtype;
            return this;
        }

        /** The layouts have no split form; accepted for the callers' sake. */
        public Builder setSplitLayoutEnabledByUser(final boolean enabled) {
            return this;
        }

        /** The layouts have no language key (the language popup is on the space bar). */
        public Builder setLanguageSwitchKeyEnabled(final boolean enabled) {
            return this;
        }

        public Builder setVoiceInputKeyEnabled(final boolean enabled) {
            mParams.mVoiceInputKeyEnabled = enabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(mContext, mParams);
        }
    }
}
