/*
 * Builds the keyboard menu's settings page: a grid of card buttons inflated from a layout, each
 * reporting taps to a single Listener. Five feature flags (auto-correct, predictions, one-handed,
 * numbers row, arrows) are held here and pick which icon their card shows, and each flag setter
 * stores its flag and repaints only that card. setKeyboardTheme colours every card and must run
 * before any flag setter, because the repaint reads the stored theme's palette. Cards are found
 * and wired once in init, which both constructors call, so the card fields are set after
 * construction.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

public class MenuSettingsPageView extends FrameLayout implements View.OnClickListener {
    private CardViewsHolder mAutoCorrectButton;
    private CardViewsHolder mPredictionsButton;
    private CardViewsHolder mLanguagesButton;
    private CardViewsHolder mOneHandedButton;
    private CardViewsHolder mMoreButton;
    private CardViewsHolder mNumbersRowButton;
    private CardViewsHolder mArrowsButton;
    private CardViewsHolder mIncognitoButton;
    private CardViewsHolder mWatchVideoButton;
    /**
     * Null until setListener is called; while null, taps are ignored.
     */
    @Nullable
    private Listener mListener;
    /**
     * The flag fields default to false, so setKeyboardTheme draws the false-state icon for any
     * flag not yet set.
     */
    private boolean mAutoCorrectEnabled;
    private boolean mPredictionsEnabled;
    private boolean mOneHandedEnabled;
    private boolean mNumbersRowEnabled;
    private boolean mArrowsEnabled;
    /**
     * Null until setKeyboardTheme runs; every update*Theme method passes it to setCardTheme, which
     * reads its palette.
     */
    private KeyboardThemeResources mKeyboardTheme;

    public MenuSettingsPageView(Context context) {
        super(context);

        init(context);
    }

    public MenuSettingsPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Stores the theme and repaints all nine cards; the five toggle cards take their icon from
     * their current flag, so calling this after flags are set keeps their state.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;

        setCardTheme(mMoreButton, mKeyboardTheme, R.drawable.kbd_ic_more);
        setCardTheme(mLanguagesButton, mKeyboardTheme, R.drawable.kbd_ic_languages);

        updateOneHandedButtonTheme();
        updateAutoCorrectButtonTheme();
        updatePredictionsButtonTheme();
        updateNumbersButtonTheme();
        updateArrowButtonTheme();

        setCardTheme(mWatchVideoButton, mKeyboardTheme, R.drawable.kbd_ic_watch_video);
        setCardTheme(mIncognitoButton, mKeyboardTheme, R.drawable.ime_ic_lock);
    }

    /**
     * Card background, icon tint and label colour all come from the palette; the icon is a freshly
     * loaded, tinted drawable on each call.
     */
    private void setCardTheme(CardViewsHolder holder, KeyboardThemeResources keyboardTheme, @DrawableRes int iconRes) {
        holder.root.setCardBackgroundColor(keyboardTheme.colorPalette.card);
        holder.icon.setImageDrawable(loadTintedDrawable(iconRes, keyboardTheme.colorPalette.accent));
        holder.label.setTextColor(keyboardTheme.colorPalette.textCard);
    }

    private void updateOneHandedButtonTheme() {
        // True selects the expanded icon, false the collapsed one.
        @DrawableRes int drawableRes = mOneHandedEnabled ? R.drawable.kbd_ic_one_handed_exp : R.drawable.kbd_ic_one_handed_coll;

        setCardTheme(mOneHandedButton, mKeyboardTheme, drawableRes);
    }

    private void updateAutoCorrectButtonTheme() {
        @DrawableRes int drawableRes = mAutoCorrectEnabled ? R.drawable.kbd_ic_auto_correct_enabled : R.drawable.kbd_ic_auto_correct_disabled;

        setCardTheme(mAutoCorrectButton, mKeyboardTheme, drawableRes);
    }

    private void updatePredictionsButtonTheme() {
        @DrawableRes int drawableRes = mPredictionsEnabled ? R.drawable.kbd_ic_predictions_enabled : R.drawable.kbd_ic_predictions_disabled;

        setCardTheme(mPredictionsButton, mKeyboardTheme, drawableRes);
    }

    private void updateNumbersButtonTheme() {
        @DrawableRes int drawableRes = mNumbersRowEnabled ? R.drawable.kbd_ic_numbers_enabled : R.drawable.kbd_ic_numbers_disabled;

        setCardTheme(mNumbersRowButton, mKeyboardTheme, drawableRes);
    }

    private void updateArrowButtonTheme() {
        @DrawableRes int drawableRes = mArrowsEnabled ? R.drawable.kbd_ic_one_handed_exp : R.drawable.kbd_ic_one_handed_coll;

        setCardTheme(mArrowsButton, mKeyboardTheme, drawableRes);
    }

    /**
     * Needs setKeyboardTheme to have run first: with no theme stored, setCardTheme fails when it
     * reads the palette.
     */
    public void setOneHandedEnabled(boolean isEnabled) {
        mOneHandedEnabled = isEnabled;

        updateOneHandedButtonTheme();
    }

    public void setAutoCorrectEnabled(boolean isEnabled) {
        mAutoCorrectEnabled = isEnabled;

        updateAutoCorrectButtonTheme();
    }

    public void setPredictionsEnabled(boolean isEnabled) {
        mPredictionsEnabled = isEnabled;

        updatePredictionsButtonTheme();
    }

    public void setNumbersRowEnabled(boolean numbersRowEnabled) {
        mNumbersRowEnabled = numbersRowEnabled;

        updateNumbersButtonTheme();
    }

    public void setArrowsEnabled(boolean arrowsEnabled) {
        mArrowsEnabled = arrowsEnabled;

        updateArrowButtonTheme();
    }

    /**
     * Passing null turns off tap reporting.
     */
    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, a tap is dropped before its id is checked.
        if (mListener == null) {
            return;
        }

        // Dispatch is by the tapped card's view id, as wired in init; each case calls exactly one
        // Listener method.
        switch (view.getId()) {
            case R.id.auto_correct_button:
                mListener.onAutoCorrectClicked();
                break;

            case R.id.predictions_button:
                mListener.onPredictionsClicked();
                break;

            case R.id.languages_button:
                mListener.onLanguagesClicked();
                break;

            case R.id.one_handed:
                mListener.onOneHandedClicked();
                break;

            case R.id.more_button:
                mListener.onMoreClicked();
                break;

            case R.id.numbers_row_button:
                mListener.onNumbersRowClicked();
                break;

            case R.id.arrows_button:
                mListener.onArrowsClicked();
                break;

            case R.id.watch_a_vide_button:
                mListener.onWatchVideo();
                break;

            case R.id.incognito_button:
                mListener.onIncognitoClicked();
                break;

            // Any other view id throws, so a card wired through initCard needs its own case here.
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Inflates the layout into this view, then binds each card's label and click listener; both
     * constructors run this.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_settings, this);

        mAutoCorrectButton = initCard(R.id.auto_correct_button, R.string.kbd_menu_auto_correct);
        mPredictionsButton = initCard(R.id.predictions_button, R.string.kbd_menu_predictions);
        mLanguagesButton = initCard(R.id.languages_button, R.string.kbd_menu_languages);
        mOneHandedButton = initCard(R.id.one_handed, R.string.kbd_menu_one_handed);
        mMoreButton = initCard(R.id.more_button, R.string.kbd_menu_more);
        mNumbersRowButton = initCard(R.id.numbers_row_button, R.string.kbd_menu_numbers_row);
        mArrowsButton = initCard(R.id.arrows_button, R.string.kbd_menu_arrows);
        mIncognitoButton = initCard(R.id.incognito_button, R.string.ime_incognito);

        mWatchVideoButton = initCard(R.id.watch_a_vide_button, R.string.kbd_menu_watch_video);

        // When ads are disabled the video card is hidden with INVISIBLE, not GONE, so it keeps its
        // space in the layout and the other cards stay in place.
        if (RedrawPreferences.getInstance().areAdsDisabled()){
            mWatchVideoButton.root.setVisibility(INVISIBLE);
        }
    }

    /**
     * Looks the card up by id, registers this view as its click handler and sets its label; a
     * labelRes of 0 leaves the label text from the layout.
     */
    private CardViewsHolder initCard(int rootId, @StringRes int labelRes) {
        CardViewsHolder holder = CardViewsHolder.findViewById(this, rootId);
        holder.root.setOnClickListener(this);

        if (labelRes != 0) {
            holder.label.setText(labelRes);
        }
        return holder;
    }

    /**
     * mutate() gives this drawable its own state, so the colour filter does not tint other uses of
     * the same resource; SRC_ATOP paints the colour over the icon's opaque pixels only, keeping
     * its shape.
     */
    private Drawable loadTintedDrawable(@DrawableRes int drawableRes, @ColorInt int color) {
        Context context = getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Callbacks for card taps; onClick calls them only while a listener is set.
     */
    public interface Listener {
        void onAutoCorrectClicked();

        void onPredictionsClicked();

        void onIncognitoClicked();

        void onOneHandedClicked();

        void onMoreClicked();

        void onNumbersRowClicked();

        void onArrowsClicked();

        void onWatchVideo();

        void onLanguagesClicked();
    }

    /**
     * Groups a card with the icon and label found inside it by the shared ids icon and label.
     */
    private static class CardViewsHolder {
        public final CardView root;
        public final ImageView icon;
        public final TextView label;

        public CardViewsHolder(CardView root) {
            this.root = root;
            icon = root.findViewById(R.id.icon);
            label = root.findViewById(R.id.label);
        }

        /**
         * Casts the found view to CardView, so each id passed in must name a CardView in the
         * layout.
         */
        public static CardViewsHolder findViewById(MenuSettingsPageView view, int id) {
            return new CardViewsHolder((CardView) view.findViewById(id));
        }
    }
}
