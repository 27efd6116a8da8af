package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up window used for selecting a language.
 */
public class SelectLanguagePopup extends PopupWindow {

    public interface Listener {
        // Called when a new language has been selected.
        void onLanguageSelected(Language language);

        // Called when a "More" language item has been selected.
        void onMoreLanguagesSelected();
    }

    private final int[] mKeyboardLocationInWindow = new int[2];

    private final RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;
    private final ImageView mLeftArrowView;
    private final ImageView mRightArrowView;
    private final HorizontalScrollView mLanguagesScroll;
    private final LinearLayout mLanguagesContainer;
    private final List<Language> mLanguages = new ArrayList<>();
    private final int mLanguageViewWidth;
    private final int mLanguageViewTextSize;
    private final int mSelectedLanguageViewTextSize;
    private Typeface mTypeface;

    private float oldX;

    private Listener mListener;
    private int mLabelColor = Color.RED;

    public SelectLanguagePopup(Context context, RedrawKeyboardView keyboardView) {
        super();

        // Set content view.
        setContentView(View.inflate(context, R.layout.kbd_lang_popup, null));
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_height));
        final View contentView = getContentView();
        mKeyboardView = keyboardView;
        mBackgroundView = contentView.findViewById(R.id.background);
        mLeftArrowView = contentView.findViewById(R.id.left_arrow);
        mRightArrowView = contentView.findViewById(R.id.right_arrow);
        mLanguagesScroll = contentView.findViewById(R.id.languages_scroll_view);
        mLanguagesContainer = contentView.findViewById(R.id.languages_container);

        // Get the languages view width.
        mLanguageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);

        // Get the languages view texts' size.
        mLanguageViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_text_size);

        // Get the selected language view texts' size.
        mSelectedLanguageViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_selected_item_text_size);
    }

    public void setLanguages(List<Language> languages, int selected) {
        if (languages == null
                || languages.size() < 1
                || selected < 0 || selected >= languages.size()) {
            // Rejects a null or empty list and a selected index outside the list.
            throw new IllegalArgumentException();
        }

        mLanguages.clear();
        // Copied into this popup's own list, so later changes to the caller's list do not affect
        // it.
        mLanguages.addAll(languages);

        // Populate languages scroll view.
        mLanguagesContainer.removeAllViews();
        for (Language language : mLanguages) {
            mLanguagesContainer.addView(makeLanguageItemView(language));
        }

        // Add the "More" item at the end of the container.
        mLanguagesContainer.addView(makeMoreLanguagesItemView());

        // Closes any showing popup so it is not left displaying the old items.
        dismiss();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTheme(KeyboardThemeResources theme) {
        // Background.
        mLabelColor = theme.moreKeys.keyLabelColor.getDefaultColor();
        if (null != theme.moreKeys.background)
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());

        // Tints the arrow images with the theme's label color.
        mLeftArrowView.setColorFilter(mLabelColor, PorterDuff.Mode.MULTIPLY);
        mRightArrowView.setColorFilter(mLabelColor, PorterDuff.Mode.MULTIPLY);

        // Only items that already exist are recolored; items created later take mLabelColor in
        // makeItemView.
        for (int i = 0; i < mLanguagesContainer.getChildCount(); ++i) {
            ((TextView) mLanguagesContainer.getChildAt(i)).setTextColor(mLabelColor);
        }

        // refresh the colors.
        final View view = getContentView();
        view.invalidate();
    }

    public void showPopup(final Key key) {
        // Calculate the location.
        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        // Centers the popup horizontally over the key and places its bottom edge on the key's top.
        final int x = key.getX()
                + mKeyboardLocationInWindow[0]
                - (getWidth() - key.getWidth()) / 2;
        final int y = key.getY()
                + mKeyboardLocationInWindow[1]
                - getHeight();

        // Show the pop-up.
        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);

        // Scroll to the currently selected language.
        // NOTE: WE NEED TO USE A POST HERE BECAUSE AT THE TIME THIS POINT HAS BEEN REACHED
        // WE DON'T YET KNOW THE DIMENSIONS OF THE SCROLL VIEW, THEREFORE IF WE SCROLL NOW
        // OUR CALCULATIONS WILL BE OFF.
        mLanguagesScroll.post(new Runnable() {
            @Override
            public void run() {
                final Language language = LanguageManager.getInstance().getSelectedLanguage();
                final int languageIndex = getCurrentLanguageIndex(language);
                // The container's start padding plus the offset of the selected item plus half of
                // (item width minus scroll width) centers it, e.g. padding 200, items 100 wide,
                // index 3, scroll 400 wide give 200 + 300 + (-150) = 350.
                float scrollX = mLanguagesContainer.getPaddingLeft();
                for (int i = 0; i < languageIndex; ++i) {
                    scrollX += mLanguagesContainer.getChildAt(i).getMeasuredWidth();
                }
                scrollX += ((mLanguagesContainer.getChildAt(languageIndex).getMeasuredWidth()) - mLanguagesScroll.getMeasuredWidth()) / 2;//center the selected item

                // Centering an early item would give a negative offset; it is clamped to the
                // start.
                if (scrollX < 0) {
                    scrollX = 0;
                }

                // Scroll to the current language.
                mLanguagesScroll.setScrollX((int) scrollX);
                highlightSelectedItem();
            }
        });
    }

    public void handleEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // oldX of zero means no earlier move in this gesture, so the first move only records
            // the position.
            if (oldX != 0) {
                int delta = (int) (oldX - event.getX());
                // Scrolling is doubled, e.g. a finger moving 10 px left scrolls 20 px right.
                mLanguagesScroll.scrollBy(delta * 2, 0);
                highlightSelectedItem();
            }
            oldX = event.getX();
            return;
        }

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Reset so the next gesture's first move does not scroll from a stale position.
            oldX = 0;

            // Notify the listener
            // that a new language has been selected, unless the gesture was cancelled.
            if (action != MotionEvent.ACTION_CANCEL) {
                notifyListener();
            }

            dismiss();
            return;
        }
    }

    private void notifyListener() {
        if (null == mListener)
            return;

        // The listener must get the selected view.
        final TextView languageView = determineSelectedItem();
        final Language language = (Language) languageView.getTag();
        // A null tag means the "More" item was chosen.
        if (null == language) {
            mListener.onMoreLanguagesSelected();
            return;
        }

        mListener.onLanguageSelected(language);
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        // Stored so items created later by makeItemView get the same typeface.
        for (int i = 0; i < mLanguagesContainer.getChildCount(); ++i) {
            ((TextView) mLanguagesContainer.getChildAt(i)).setTypeface(mTypeface);
        }
    }

    private void highlightSelectedItem() {
        final int labelColorAlpha = Color.alpha(mLabelColor);
        final int labelColorRed = Color.red(mLabelColor);
        final int labelColorGreen = Color.green(mLabelColor);
        final int labelColorBlue = Color.blue(mLabelColor);

        // Set the alpha's color to 50%
        // in order to dim all languages besides the selected one.
        for (int i = 0; i < mLanguagesContainer.getChildCount(); ++i) {
            final TextView languageView = (TextView) mLanguagesContainer.getChildAt(i);
            // Every item is dimmed to half alpha first; the selected one is then restored to full
            // alpha.
            languageView.setTextColor(Color.argb((int) (labelColorAlpha * 0.5f), labelColorRed, labelColorGreen, labelColorBlue));
            languageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLanguageViewTextSize);
        }

        // Set the selected language with default alphas' color.
        final TextView selectedLanguageView = determineSelectedItem();
        selectedLanguageView.setTextColor(Color.argb(labelColorAlpha, labelColorRed, labelColorGreen, labelColorBlue));
        selectedLanguageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mSelectedLanguageViewTextSize);
    }

    private TextView determineSelectedItem() {
        final int scrollX = mLanguagesScroll.getScrollX();
        for (int i = 0; i < mLanguagesContainer.getChildCount(); ++i) {
            final TextView languageView = (TextView) mLanguagesContainer.getChildAt(i);
            // Picks the item under the scroll view's center: the first whose right edge is at or
            // right of it, e.g. with scrollX 150 and scroll width 400 (center 350), an item at x
            // 300 and width 120 (right edge 420) is chosen.
            if (languageView.getX() + languageView.getWidth() >= scrollX + mLanguagesScroll.getWidth() / 2) {
                return languageView;
            }
        }

        // Fall back to the middle item.
        return (TextView) mLanguagesContainer.getChildAt(mLanguagesContainer.getChildCount() / 2);
    }

    private int getCurrentLanguageIndex(Language language) {
        for (int i = 0; i < mLanguagesContainer.getChildCount(); ++i) {
            final TextView language_item = (TextView) mLanguagesContainer.getChildAt(i);
            if (language_item.getTag().equals(language))
                return i;
        }

        return 0;
    }

    private TextView makeMoreLanguagesItemView() {
        final String languageItemMore = mKeyboardView.getContext().getString(R.string.kbd_more);
        return makeItemView(languageItemMore, true);
    }

    private TextView makeLanguageItemView(Language language) {
        final TextView languageItem = makeItemView(language.getName(), false);
        languageItem.setTag(language);

        return languageItem;
    }

    private TextView makeItemView(String label, boolean more) {
        final Resources res = mKeyboardView.getContext().getResources();
        final float density = res.getDisplayMetrics().density;
        // 12 dp converted to pixels and rounded, e.g. density 2 gives 24.
        final int marginPadding = (int)(12 * density + 0.5f);
        // The "More" item gets 30 dp of right padding instead of 12 dp, e.g. 60 px at density 2.
        final int moreItemPadding = more ? (int)(30 * density + 0.5f) : marginPadding;

        final TextView languageItem = new TextView(mKeyboardView.getContext());
        languageItem.setText(label);
        languageItem.setMaxWidth(mLanguageViewWidth);
        languageItem.setPadding(marginPadding, 0, moreItemPadding, 0);
        languageItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
        languageItem.setGravity(Gravity.CENTER);
        languageItem.setTextColor(mLabelColor);
        languageItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mLanguageViewTextSize);
        languageItem.setTypeface(mTypeface);

        return languageItem;
    }
}
