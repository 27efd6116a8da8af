/*
 * Defines what a long-press panel, the tracker feeding it and the view hosting it need from each
 * other.
 */
package com.android.inputmethod.keyboard;

import android.view.View;
import android.view.ViewGroup;

/**
 * The long-press panel. While it shows, the PointerTracker that opened it hands the finger's
 * events to it (in the panel's coordinates); releasing over one of its keys types that key.
 */
public interface MoreKeysPanel {
    /** The view that hosts panels: MainKeyboardView. */
    interface Controller {
        void onShowMoreKeysPanel(MoreKeysPanel panel);

        /**
         * Called by the panel when it should be taken off screen.
         */
        void onDismissMoreKeysPanel();

        /**
         * Asks the host to close every tracker's panel.
         */
        void onCancelMoreKeysPanel();
    }

    /**
     * Shows the panel with its bottom centre at (pointX, pointY) of parentView, reporting the
     * chosen key to listener.
     */
    void showMoreKeysPanel(View parentView, Controller controller, int pointX, int pointY,
            KeyboardActionListener listener);

    /**
     * Coordinates are already in the panel's own space (see translateX and translateY).
     */
    void onDownEvent(int x, int y, int pointerId, long eventTime);

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    void onUpEvent(int x, int y, int pointerId, long eventTime);

    void dismissMoreKeysPanel();

    /** Parent view coordinates to panel coordinates. */
    int translateX(int x);

    int translateY(int y);

    /**
     * Adds the panel, or its wrapper, to the given layer at the spot chosen by showMoreKeysPanel.
     */
    void showInParent(ViewGroup parentView);

    void removeFromParent();

    boolean isShowingInParent();
}
