/*
 * Shows three stacked email-extension items above a key and lets a vertical drag pick one.
 * showPopup sizes and places the window from the key's geometry and computes the band boundaries
 * that handleEvent and notifyListener compare touch y against. Event y is compared directly with
 * key.getY()-based values, so events must be in the keyboard's coordinate space. setTheme must run
 * before showPopup, because highlightSelectedItem sets bounds on the drawables it assigns. On
 * release, the tag of the item under the finger goes to the listener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

/**
 * Pop-up window used for selecting an email extension.
 */
public class SelectEmailExtensionPopup extends PopupWindow {

    // Listener used for notifying the listener when the selected email extension has changed.
    public interface Listener {
        // Called when a new email extension has been selected.
        void onEmailExtensionSelected(String emailExtension);
    }

    /**
     * Reused output buffer for getLocationInWindow, so showing the popup allocates no array.
     */
    private final int[] mKeyboardLocationInWindow = new int[2];

    private final RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;
    private final LinearLayout mEmailExtensionContainer;
    private final TextView mYahooText;
    private final TextView mHotmailText;
    private final TextView mGmailText;

    private final String[] mEmailExtensions;

    private Drawable mBackground;
    /**
     * A separate instance from mBackground, so the pressed state set on the selected item does not
     * alter the drawable shared by the other two items.
     */
    private Drawable mBackgroundSelected;

    /**
     * May stay null; notifyListener then reports nothing.
     */
    private Listener mListener;

    private final int mEmailExtensionViewTextSize;
    private int mLabelColor = Color.RED;
    private float keyPadding;
    private int keyY,keyHeight;

    /**
     * Band edges in keyboard coordinates, decreasing upward (first > second > third) because y
     * grows downward.
     */
    private float firstItemEmailPosY, secondItemEmailPosY, thirdItemEmailPosY;

    public SelectEmailExtensionPopup(Context context,
                                     RedrawKeyboardView keyboardView) {
        super();

        // Set content view.
        setContentView(View.inflate(context, R.layout.kbd_email_extension_popup, null));
        keyPadding = context.getResources().getDimension(R.dimen.kbd_theme_horizontal_padding);
        final View contentView = getContentView();
        mKeyboardView = keyboardView;
        mBackgroundView = contentView.findViewById(R.id.background);
        mEmailExtensionContainer = contentView.findViewById(R.id.email_extension_layout);
        mYahooText = contentView.findViewById(R.id.yahoo_text);
        mHotmailText = contentView.findViewById(R.id.hotmail_text);
        mGmailText = contentView.findViewById(R.id.gmail_text);
        mEmailExtensions  = context.getResources().getStringArray(R.array.email_extension_key_hint);

        // Get the email extension views' text size.
        mEmailExtensionViewTextSize = RedrawPreferences.getInstance().getLabelKeyFontSize();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTheme(KeyboardThemeResources theme) {
        // Background.
        mLabelColor = theme.moreKeys.keyLabelColor.getDefaultColor();
        mBackground = theme.moreKeys.keyBackground;
        // newDrawable gives a distinct drawable from the same constant state, keeping the selected
        // background's state apart from the normal one.
        mBackgroundSelected = theme.moreKeys.keyBackground.getConstantState().newDrawable();
        if (null != theme.moreKeys.background)
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());

        // Applies the theme color to every item and clears the padding that setting the background
        // may have applied.
        for(int i = 0; i<mEmailExtensionContainer.getChildCount(); i++){
            TextView emailTv = (TextView)mEmailExtensionContainer.getChildAt(i);
            emailTv.setTextColor(mLabelColor);
            emailTv.setPadding(0, 0, 0, 0);
        }

        // refresh the colors.
        final View view = getContentView();
        view.invalidate();
    }

    public void showPopup(final Key key) {

        // Stored for highlightSelectedItem, which sizes the item backgrounds from the key height.
        keyY = key.getY();
        keyHeight = key.getHeight();

        // Set the size.
        setHeight((int) (keyHeight * 3 + keyPadding * 2));
        setWidth(keyHeight * 4);

        // With keyY 500, padding 10 and keyHeight 100 the edges are 490, 390 and 290, so y in
        // (390, 490) is gmail, (290, 390) hotmail and below 290 yahoo.
        firstItemEmailPosY = keyY - keyPadding;
        secondItemEmailPosY = firstItemEmailPosY - keyHeight;
        thirdItemEmailPosY = secondItemEmailPosY - keyHeight;

        // Calculate the location.

        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        // Centers the popup horizontally over the key and puts its bottom edge at the key's top,
        // both shifted into window coordinates.
        final int x = key.getX()
                + mKeyboardLocationInWindow[0]
                - (getWidth() - key.getWidth()) / 2;
        final int y = key.getY()
                + mKeyboardLocationInWindow[1]
                - getHeight();

        // Show the pop-up.
        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);

        // Highlight gmail by default.
        highlightSelectedItem(mGmailText);
    }

    public void handleEvent(MotionEvent event) {
        if(event != null) {
            float y = event.getY();
            // Bounds are strict, so y exactly on an edge or at or below the first edge leaves the
            // previous highlight in place.
            if(y < firstItemEmailPosY && y > secondItemEmailPosY) {
                highlightSelectedItem(mGmailText);
            } else if(y < secondItemEmailPosY && y > thirdItemEmailPosY) {
                highlightSelectedItem(mHotmailText);
            } else if(y < thirdItemEmailPosY) {
                highlightSelectedItem(mYahooText);
            }
        }

        // A release reports a choice and closes the popup, a cancel only closes it; every other
        // action just moves the highlight.
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {

            // Notify the listener
            // that a new item extension has been selected.
            if (action != MotionEvent.ACTION_CANCEL) {
                // Re-evaluates the same bands from the release position rather than reading the
                // current highlight.
                notifyListener(event.getY());
            }

            dismiss();
            return;
        }
    }

    /**
     * Maps bands to container children by index (2 lowest, 0 topmost), matching the order the
     * highlight bands assume for gmail, hotmail and yahoo.
     */
    private void notifyListener(float y) {
        if (null == mListener)
            return;

        // The listener must get the selected view.
        TextView selectedEmailExtensionView = null;

        if(y < firstItemEmailPosY && y > secondItemEmailPosY) {
            selectedEmailExtensionView = (TextView)mEmailExtensionContainer.getChildAt(2);
        } else if(y < secondItemEmailPosY && y > thirdItemEmailPosY) {
            selectedEmailExtensionView = (TextView)mEmailExtensionContainer.getChildAt(1);
        } else if(y < thirdItemEmailPosY) {
            selectedEmailExtensionView = (TextView)mEmailExtensionContainer.getChildAt(0);
        }

        // A chosen item with a null tag reports nothing, while a release outside every band falls
        // back to the gmail tag, the default highlight.
        if (null != selectedEmailExtensionView) {
            final String emailExtension = (String) selectedEmailExtensionView.getTag();
            if (null != emailExtension) {
                mListener.onEmailExtensionSelected(emailExtension);
            }
        } else {
            String gmail = (String) mGmailText.getTag();
            mListener.onEmailExtensionSelected(gmail);
        }
    }

    /**
     * Changes only existing children; there is no stored typeface to reapply.
     */
    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < mEmailExtensionContainer.getChildCount(); ++i) {
            ((TextView) mEmailExtensionContainer.getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * Items are matched by tag equality, so every child needs a non-null tag. The selected item
     * keeps full alpha and the others get half, e.g. 255 becomes 127.
     */
    private void highlightSelectedItem(TextView viewToHighlight) {
        final int labelColorAlpha = Color.alpha(mLabelColor);
        final int labelColorRed = Color.red(mLabelColor);
        final int labelColorGreen = Color.green(mLabelColor);
        final int labelColorBlue = Color.blue(mLabelColor);

        //set fixed size on background and selected state of email extension
        mBackground.setBounds(0,0, (int) (keyHeight*4 - keyPadding * 2), keyHeight);
        // Both backgrounds get one fixed size, the popup width minus both paddings by one key
        // height, e.g. 400 − 20 = 380 by 100.
        mBackgroundSelected.setBounds(0,0, (int) (keyHeight*4 - keyPadding * 2), keyHeight);

        //set the states of background
        for (int i = 0; i < mEmailExtensionContainer.getChildCount(); ++i) {
            TextView emailView = (TextView) mEmailExtensionContainer.getChildAt(i);

            // Reapplied as raw pixels on each highlight from the preference value read in the
            // constructor.
            emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEmailExtensionViewTextSize);
            if (emailView.getTag().equals(viewToHighlight.getTag())) {
                emailView.setTextColor(Color.argb(labelColorAlpha, labelColorRed, labelColorGreen, labelColorBlue));
                Compat.setViewBackgroundDrawable(emailView, mBackgroundSelected);
                //set pressed state on the selected button
                emailView.setPressed(true);
            } else {
                emailView.setTextColor(Color.argb((int) (labelColorAlpha * 0.5f), labelColorRed, labelColorGreen, labelColorBlue));
                Compat.setViewBackgroundDrawable(emailView, mBackground);
                //remove pressed state from the other buttons
                emailView.setPressed(false);
            }

            // Reset after each background change because setting a background can apply the
            // drawable's own padding.
            emailView.setPadding(0, 0, 0, 0);

        }
    }
}
