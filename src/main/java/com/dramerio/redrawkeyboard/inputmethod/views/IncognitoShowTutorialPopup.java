/*
 * PopupWindow that explains incognito typing. The constructor inflates the layout, sizes it from
 * the language popup's dimensions and makes a tap close it. setTheme colours it from the theme's
 * more-keys style. showPopup places it above a key using window coordinates.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

/**
 * Pop-up over the space key that tells how incognito (encrypted) typing works. A tap closes it.
 */
public class IncognitoShowTutorialPopup extends PopupWindow {
    /**
     * Reused buffer for the keyboard view's window position, refilled on every showPopup.
     */
    private final int[] mKeyboardLocationInWindow = new int[2];
    private final RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;
    private final TextView mTextView;

    public IncognitoShowTutorialPopup(Context context, RedrawKeyboardView keyboardView) {
        super();
        setContentView(View.inflate(context, R.layout.kbd_incognito_tutorial_popup, null));
        // Uses the language popup's width and height, so both pop-ups have the same size.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_height));
        mKeyboardView = keyboardView;
        final View contentView = getContentView();
        mBackgroundView = contentView.findViewById(R.id.background);
        mTextView = contentView.findViewById(R.id.incognito_tutorial_text);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTheme(KeyboardThemeResources theme) {
        // Takes the default colour of the label's color state list, not a per-state colour.
        mTextView.setTextColor(theme.moreKeys.keyLabelColor.getDefaultColor());
        if (null != theme.moreKeys.background) {
            // newDrawable gives this view its own drawable instance from the shared constant
            // state; with no theme background, the layout's own background stays.
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());
        }
    }

    /**
     * Centers the pop-up over the key with its bottom edge on the key's top edge.
     */
    public void showPopup(final Key key) {
        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        // For example, a key at x=100 with width 60, a keyboard at window x=0 and a pop-up width
        // of 200 give 100 + 0 - (200 - 60) / 2 = 30, which centres the pop-up on the key.
        final int x = key.getX() + mKeyboardLocationInWindow[0] - (getWidth() - key.getWidth()) / 2;
        // Subtracting the pop-up's height puts its bottom on the key's top, so it may reach above
        // the keyboard view.
        final int y = key.getY() + mKeyboardLocationInWindow[1] - getHeight();
        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);
    }
}
