/*
 * Lets a PointerTracker drive the drawing of the view it serves without depending on that view's
 * class: key press and release, gesture trail and floating text, the modifier slide line, the
 * long-press panel and the typing fade.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;

/** What a PointerTracker asks of the keyboard view it tracks touches for. */
public interface DrawingProxy {
    /**
     * Arguments for startWhileTypingAnimation: TimerHandler passes FADE_OUT on the first key of a
     * typing run and FADE_IN when the typing state expires.
     */
    int FADE_IN = 0;
    int FADE_OUT = 1;

    /** Draws the key pressed and, withPreview, shows its key preview. */
    void onKeyPressed(Key key, boolean withPreview);

    /** Draws the key released and dismisses its preview, withAnimation or at once. */
    void onKeyReleased(Key key, boolean withAnimation);

    /** Draws the tracker's gesture trail so far. */
    void showGestureTrail(PointerTracker tracker, boolean showsFloatingPreviewText);

    void dismissGestureFloatingPreviewTextWithoutDelay();

    /** Shows (tracker non-null) or hides (null) the slide from a modifier key. */
    void showSlidingKeyInputPreview(PointerTracker tracker);

    /** Shows the long-press panel of the key; null when the key has none. */
    MoreKeysPanel showMoreKeysKeyboard(Key key, PointerTracker tracker);

    /** FADE_OUT when typing starts, FADE_IN when it pauses. */
    void startWhileTypingAnimation(int fadeInOut);

    void invalidateKey(Key key);

    void invalidateAllKeys();
}
