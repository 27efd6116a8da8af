/*
 * FrameLayout base that only stores one Listener for its subclasses. The listener covers closing
 * the panel, switching among the translate keyboards, and showing or closing the decrypted
 * incognito view.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the panels that take the keyboard's place (translate languages), closed through their
 * listener.
 */
public class BaseGoogleKeyboardView extends FrameLayout {

    public interface Listener {
        void onCloseKeyboardExtensionView();

        void onShowTranslateLanguagesKeyboard();

        void onShowTranslateNotActiveKeyboard();

        boolean onShowTranslateKeyboard();

        void onShowIncognitoDecryptedView();

        void onCloseIncognitoDecryptedView();
    }

    /**
     * Null until setListener is called, so callers of getListener must handle that.
     */
    private Listener mListener;

    public BaseGoogleKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
