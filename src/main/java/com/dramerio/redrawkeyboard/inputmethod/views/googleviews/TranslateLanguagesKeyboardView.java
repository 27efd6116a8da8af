/*
 * A keyboard-sized panel where the user picks a source and a target language for translation,
 * using two ListPickers filled from string-array resources. Selections are written to
 * RedrawPreferences only when the set button is pressed. Each time the panel becomes visible it
 * resizes itself and, half a second later, moves the pickers back to the stored languages. Both
 * back and set close the panel through the listener held by the base view, which rejects a null
 * listener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.ListPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class TranslateLanguagesKeyboardView extends BaseGoogleKeyboardView {

    private ListPicker mLangFromPicker;
    private ListPicker mLangToPicker;

    private String[] mAvailableLanguagesFrom;
    private String[] mAvailableLanguages;
    private String[] mAvailableLanguageCodes;

    private Context mContext;

    private LinearLayout mMainContentLayout;
    private ImageButton mButtonBack;
    private ImageButton mAcceptButton;

    /**
     * Height in pixels used by onMeasure. It starts from the stored container height and is
     * replaced by updateSize with container height plus strip height.
     */
    public int mKeyboardHeight;

    public TranslateLanguagesKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateLanguagesKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        mKeyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        if (mKeyboardHeight == 0) {
            mKeyboardHeight = ResourceUtils.getDefaultKeyboardWidth(res);
        }
        // Width is the default keyboard width plus horizontal padding, and height is
        // mKeyboardHeight plus vertical padding.
        final int width = ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = mKeyboardHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The from picker uses the from-language array and the to picker the plain list.
        // updateSelectedLanguages maps saved names through mAvailableLanguages only, so both
        // arrays must list names in the same order, with the from array holding one extra leading
        // entry.
        mAvailableLanguages = getResources().getStringArray(R.array.supported_languages);
        mAvailableLanguagesFrom = getResources().getStringArray(R.array.supported_languages_from);
        mAvailableLanguageCodes = getResources().getStringArray(R.array.supported_languages_codes);

        // Runs after the arrays are loaded, since populatePickers copies them into the pickers.
        populatePickers();

        mButtonBack = findViewById(R.id.translate_lang_back_button);
        mButtonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getListener().onCloseKeyboardExtensionView();
            }
        });

        mAcceptButton = findViewById(R.id.set_button);
        mAcceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelected is cast to String. A null selection leaves that preference
                // unchanged, and the panel closes either way.
                String langFrom = (String) mLangFromPicker.getSelected();
                String langTo = (String) mLangToPicker.getSelected();
                if (langFrom != null){
                    RedrawPreferences.getInstance().setSelectedFromLang(langFrom);
                }
                if (langTo != null) {
                    RedrawPreferences.getInstance().setSelectedToLang(langTo);
                }
                getListener().onCloseKeyboardExtensionView();
            }
        });

        mMainContentLayout = findViewById(R.id.main_content);
        // updateSize casts the layout params to FrameLayout.LayoutParams, so this view must
        // already sit in a FrameLayout when inflation finishes.
        updateSize();
    }

    public void populatePickers() {
        mLangFromPicker = findViewById(R.id.lang_from_picker);
        mLangToPicker = findViewById(R.id.lang_to_picker);

        // Default possible languages
        ArrayList<String> keys = new ArrayList<>(Arrays.asList(mAvailableLanguagesFrom));
        ArrayList<String> values = new ArrayList<>(Arrays.asList(mAvailableLanguages));

        mLangFromPicker.setItems(keys, false);
        mLangToPicker.setItems(values, true);
    }

    /**
     * Looks up both saved names in the to-language list in one pass and stops once both are found.
     * For example, a saved from-language at index 3 selects entry 4 in the from picker. An unknown
     * from-language selects entry 0, while an unknown to-language leaves the to picker where it
     * was.
     */
    public void updateSelectedLanguages() {
        String savedTo = RedrawPreferences.getInstance().getSelectedToLang();
        String savedFrom = RedrawPreferences.getInstance().getSelectedFromLang();
        int foundToLangIndex = -1;
        int foundFromLangIndex = -1;
        for (int i = 0; i < mAvailableLanguages.length; i++){
            if (mAvailableLanguages[i].equals(savedTo)){
                foundToLangIndex = i;
            }
            if (mAvailableLanguages[i].equals(savedFrom)){
                foundFromLangIndex = i;
            }
            if (foundFromLangIndex != -1 && foundToLangIndex != -1){
                break;
            }
        }

        if (foundToLangIndex != -1) {
            mLangToPicker.setSelectedIndexWithoutScroll(foundToLangIndex);
        }
        if (foundFromLangIndex != -1){
            // the "from" picker is offset by one entry
            mLangFromPicker.setSelectedIndexWithoutScroll(foundFromLangIndex + 1);
        } else {
            mLangFromPicker.setSelectedIndexWithoutScroll(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            updateSize();
            // new Handler() binds to the current thread's looper, so the reset runs on the thread
            // that delivered the visibility change. Any choice not confirmed with the set button
            // is dropped when the pickers are reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSelectedLanguages();
                }
            }, 500);
        }
    }

    private void updateSize() {
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // Height is the saved container height plus the suggestion strip height; for example, 600
        // + 40 gives 640 px. It overwrites mKeyboardHeight, which onMeasure then uses.
        mKeyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight() + padding;
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = mKeyboardHeight;
        // Bottom gravity pins the panel to the bottom of its FrameLayout parent.
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
        invalidate();
        requestLayout();
    }

    @Override
    public BaseGoogleKeyboardView.Listener getListener() {
        return super.getListener();
    }

    @Override
    public void setListener(BaseGoogleKeyboardView.Listener listener) {
        // The parameter type already matches, so this check fails only for null, which throws
        // IllegalArgumentException.
        if (!(listener instanceof BaseGoogleKeyboardView.Listener)) {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes every touch that reaches the panel so it does not pass through to views behind
        // it.
        return true;
    }
}
