/*
 * Builds the keyboard shown in a long-press panel from a parent key's more keys. The Builder fixes
 * one key size for every cell. build then lays the specs out in a grid no wider than the parent
 * keyboard, filling from the bottom row upward. The result is a MoreKeysKeyboard whose KeyboardId
 * keeps the parent's element and editor info but carries the panel's own size.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;

import java.util.ArrayList;

/** The keys of a long-press panel: the parent key's more keys in rows as wide as they fit. */
public final class MoreKeysKeyboard extends Keyboard {
    private MoreKeysKeyboard(final KeyboardId id, final ArrayList<Key> keys, final int width,
            final int height, final int keyWidth, final int keyHeight) {
        super(id, keys, width, height, keyWidth, keyHeight);
    }

    public static final class Builder {
        private final Key mParentKey;
        private final Keyboard mParentKeyboard;
        private final int mKeyWidth;
        private final int mKeyHeight;

        /**
         * Keys are as wide as the parent key, or as the widest label (measured with
         * paintToMeasure) needs. A single more key with a key preview is at least the preview's
         * visible size, so the preview is covered.
         */
        public Builder(final Context context, final Key parentKey, final Keyboard parentKeyboard,
                final boolean singleMoreKeyWithPreview, final int keyPreviewVisibleWidth,
                final int keyPreviewVisibleHeight, final Paint paintToMeasure) {
            mParentKey = parentKey;
            mParentKeyboard = parentKeyboard;
            int width = parentKey.getWidth();
            int height = parentKey.getHeight();
            // The text size doubles as horizontal padding: with a 40 px font, each measured label
            // width gets 40 px added before it is compared.
            final int padding = (int) paintToMeasure.getTextSize();
            for (final MoreKeySpec spec : parentKey.getMoreKeys()) {
                width = Math.max(width, (int) paintToMeasure.measureText(spec.mLabel) + padding);
            }
            if (singleMoreKeyWithPreview) {
                width = Math.max(width, keyPreviewVisibleWidth);
                height = Math.max(height, keyPreviewVisibleHeight);
            }
            mKeyWidth = width;
            mKeyHeight = height;
        }

        public MoreKeysKeyboard build() {
            final MoreKeySpec[] specs = mParentKey.getMoreKeys();
            // There is always at least one column, even when a key is wider than the parent
            // keyboard. Example: parent 1080 wide, keys 100 wide gives 10 columns; 13 more keys
            // then use 10 columns and (13 + 9) / 10 = 2 rows.
            final int maxColumns = Math.max(1, mParentKeyboard.mOccupiedWidth / mKeyWidth);
            final int columns = Math.min(specs.length, maxColumns);
            final int rows = (specs.length + columns - 1) / columns;
            final ArrayList<Key> keys = new ArrayList<>();
            for (int i = 0; i < specs.length; i++) {
                // The first row is the bottom one, nearest the finger.
                final int row = rows - 1 - i / columns;
                // Continuing the example: spec 0 lands in row 1, column 0 (bottom left), and spec
                // 12 in row 0, column 2.
                final int column = i % columns;
                keys.add(new Key(specs[i].mCode, specs[i].mLabel, null, specs[i].mOutputText,
                        KeyboardIconsSet.ICON_UNDEFINED, null, Key.BACKGROUND_TYPE_NORMAL, false,
                        false, column * mKeyWidth, row * mKeyHeight, mKeyWidth, mKeyHeight));
            }
            final KeyboardId parentId = mParentKeyboard.mId;
            // Keys are placed from the panel's own origin, so the keyboard is exactly the grid's
            // size.
            final int width = columns * mKeyWidth;
            final int height = rows * mKeyHeight;
            return new MoreKeysKeyboard(new KeyboardId(parentId.mElementId, parentId.mEditorInfo,
                    width, height), keys, width, height, mKeyWidth, mKeyHeight);
        }
    }
}
