/*
 * The callback contract between the keyboard views and the input logic. Touch handling reports
 * presses, releases, typed codes and texts, and gesture batches through it. Adapter implements
 * every method as a no-op, with onCustomRequest returning false, so an implementer can extend it
 * and override only what it needs. EMPTY_LISTENER is one shared Adapter for use when no real
 * listener is set.
 */
package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.common.InputPointers;

/**
 * What the keyboard views report: key presses and releases, typed codes and texts, and gestures.
 * Codes are a code point or one of the negative Constants.CODE_* values.
 */
public interface KeyboardActionListener {
    /** A finger went down on the key (repeatCount > 0 while a repeating key is held). */
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    /** The finger left the key; withSliding when it slid off to another key. */
    void onReleaseKey(int primaryCode, boolean withSliding);

    /** The key was typed; x/y are keyboard coordinates or a Constants.*_COORDINATE marker. */
    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void onTextInput(String rawText);

    void onStartBatchInput();

    void onUpdateBatchInput(InputPointers batchPointers);

    void onEndBatchInput(InputPointers batchPointers);

    void onCancelBatchInput();

    /** A slide that began on a modifier key (shift, symbols) ended. */
    void onFinishSlidingInput();

    /** @return true if the request was handled */
    boolean onCustomRequest(int requestCode);

    /**
     * Interface fields are implicitly public static final, so this is a single shared instance.
     */
    KeyboardActionListener EMPTY_LISTENER = new Adapter();

    /**
     * As a member of an interface this class is implicitly public and static.
     */
    class Adapter implements KeyboardActionListener {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void onTextInput(String rawText) {
        }

        @Override
        public void onStartBatchInput() {
        }

        @Override
        public void onUpdateBatchInput(InputPointers batchPointers) {
        }

        @Override
        public void onEndBatchInput(InputPointers batchPointers) {
        }

        @Override
        public void onCancelBatchInput() {
        }

        @Override
        public void onFinishSlidingInput() {
        }

        @Override
        public boolean onCustomRequest(int requestCode) {
            // Reports every request as unhandled.
            return false;
        }
    }
}
