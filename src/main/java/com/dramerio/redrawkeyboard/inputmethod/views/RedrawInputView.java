/*
 * Hosts the keyboard's input UI inflated from a single layout. It looks up the keyboard, menu,
 * emoji, suggestion, numbers, GIF and other child views in onFinishInflate, exposes them through
 * getters, and forwards theme, typeface and listener settings to them. Sizing flows from
 * refreshMenuGeometry through the one-handed logic, which reads and writes the one-handed
 * preference and sizes the keyboard container, the spare side panels, the numbers row and the menu
 * and emoji bodies. Four arrow buttons send cursor key events through the service's input
 * connection on a tap, and repeat while held, using a shared Handler and key code. When the user
 * is not marked as outside the EU, a consent panel is added after inflation, and GIF search
 * results are listed by an inner RecyclerView adapter.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.github.efung.searchgiphy.model.GiphyImage;
import com.github.efung.searchgiphy.model.ImagesMetadata;
import com.github.efung.searchgiphy.util.DrawableHelper;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.inputmethod.AsyncLoadGif;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.tmelib.TmeAdvertisingId;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields holding child views stay null until onFinishInflate runs. The view must therefore be
 * created from its layout (see inflate) before any geometry, theme or listener method is called.
 */
public class RedrawInputView extends FrameLayout {

    private RedrawKeyboardView mKeyboardView;
    private NewRedrawMenuKeyboardView mMenuView;
    private EmojiPalettesView mEmojiView;
    private RedrawSuggestionStripView mSuggestionStripView;
    private RedrawEmojiSuggestionStripView mEmojiSuggestionStripView;
    private RedrawNumbersView mNumbersView;
    private ViewGroup mAdLayout;
    private RedrawEncryptionDecryptedView mEncryptionDecryptedView;
    private TranslateLanguagesKeyboardView mTranslateLangView;
    private RedrawKeyboardContainer mKeyboardContainer;
    private ViewGroup mGiphyResultsRootView;
    private RecyclerView mGiphyResultsContainer;
    private ViewGroup mThemeSearchResultsRootView;
    private RecyclerView mThemeSearchResultsContainer;
    private ViewGroup mDoctorRootView;

    /**
     * Receives suggestion taps and GIF taps from the GIF results panel. It may be null, and then
     * those taps do nothing.
     */
    private GiphyListener mGiphyListener;

    private ThemeSearchListener mThemeSearchListener;

    private KeyboardThemeResources mThemeResources;

    private AppCompatImageView arrowBack;
    private AppCompatImageView arrowForward;
    private AppCompatImageView arrowUp;
    private AppCompatImageView arrowDown;
    private AppCompatImageView arrowLeft;
    private ImageView arrowRight;
    private AppCompatImageView expandLeft;
    private ImageView expandRight;
    private LinearLayout arrowsLine;
    private LinearLayout expandedRightLayout;
    private LinearLayout expandedLeftLayout;
    /**
     * Set by setKeyboardViewsListeners. The arrow click handlers and the repeat runnable reach the
     * input connection through it, so it must be set before any arrow is pressed.
     */
    private RedrawInputMethodService mService;
    /**
     * Key code for the arrow being held. Each arrow's touch listener writes it before calling
     * moveCursor, and mAction reads it on every repeat, so the most recently touched arrow decides
     * which key repeats.
     */
    private int keyCodeEvent;
    /**
     * Non-null only while an arrow is held. moveCursor creates it on press and clears it on
     * release or cancel, and mAction stops rescheduling itself once it is null.
     */
    private Handler mHandler;
    /**
     * Repeat step for a held arrow: it sends one key event for keyCodeEvent, then schedules itself
     * again 150 ms later. With the 400 ms first delay set in moveCursor, holding an arrow for one
     * second sends keys at about 400, 550, 700, 850 and 1000 ms.
     */
    Runnable mAction = new Runnable() {
        @Override public void run() {
            mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, keyCodeEvent));
            if ( mHandler != null ) {
                mHandler.postDelayed( this, 150 );
            }
        }
    };

    /**
     * Inflates the layout with attachToRoot false, so the caller must add the returned view
     * itself. The cast holds only if the layout's root element is this class.
     */
    public static RedrawInputView inflate(final Context context, ViewGroup container) {
        return (RedrawInputView) LayoutInflater.from(context).inflate(R.layout.kbd_input_view, container, false);
    }

    public RedrawInputView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the keyboard to the given box and the numbers row to the same width and a quarter of
     * the height; for example 1080 x 800 gives a 1080 x 200 row. refreshMenuGeometry then runs the
     * one-handed layout, which calls resizeKeyboardGeometry again with the default keyboard width
     * (or 80% of it) and the stored preference height, so those values replace the ones set here.
     */
    public void setKeyboardGeometry (final int width, final int height ) {
        mKeyboardView.getLayoutParams().width = width;
        mKeyboardView.getLayoutParams().height = height;
        mKeyboardView.requestLayout();
        mNumbersView.getLayoutParams().width = width;
        mNumbersView.getLayoutParams().height = height / 4;
        mNumbersView.requestLayout();
        refreshMenuGeometry(mNumbersView.getVisibility() == VISIBLE);
    }

    /**
     * Derives the menu height from the stored keyboard height plus the container's top padding,
     * and adds a quarter of the keyboard height when the numbers row shows. For example, a
     * keyboard height of 800 and padding of 20 give 820, or 1020 with numbers. setMenuGeometry
     * later adds the arrow row's height on top of this value.
     */
    public void refreshMenuGeometry(final boolean showNumbers) {
        final int width = ResourceUtils.getDefaultKeyboardWidth(getResources());
        final int keyboardHeight = RedrawPreferences.getInstance().getKeyboardHeight();
        int menuHeight = getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding) +
                keyboardHeight;
        if (showNumbers)
            menuHeight += keyboardHeight / 4;

        if (RedrawPreferences.getInstance().isArrowsEnabled())
            arrowsLine.setVisibility(VISIBLE);
        else
            arrowsLine.setVisibility(GONE);

        refreshMenuOneHandGeometry(width, keyboardHeight, menuHeight);
        setMenuGeometry(width, menuHeight);
    }

    /**
     * One-handed preference 3 means full width. Any other stored value takes the one-handed
     * branch, which lays out the stored mode again through setKeyboardContainerGeometry.
     */
    public void refreshMenuOneHandGeometry(final int width, final int keyboardHeight, final int menuHeight) {
        // In the one-handed branch the keyboard takes 80% of the width and a side panel takes the
        // rest; width 1080 gives a keyboard of 864 and a spare 216. The int cast truncates, so the
        // spare width absorbs any rounding. initRightOneHanded shows the right panel first, then
        // setKeyboardContainerGeometry applies the stored mode, and mode 0 hides that right panel
        // and shows the left one.
        if (RedrawPreferences.getInstance().getOneHandedPref()!= 3) {
            final int keyboardWidth = (int) (width*0.8);
            final int keyboardWidthSpace = width - keyboardWidth;

            resizeKeyboardGeometry(keyboardWidth, keyboardHeight);
            setMenuGeometry(width, menuHeight);
            initRightOneHanded(width, menuHeight, keyboardWidth, keyboardWidthSpace);
            setKeyboardContainerGeometry(width, menuHeight, keyboardWidth,
                    RedrawPreferences.getInstance().getOneHandedPref(), keyboardWidthSpace);
        } else {
            // In the full-width branch both side panels are hidden and the container and keyboard
            // take the whole width. The panel fields are looked up again here because this branch
            // can run before any one-handed setup has assigned them.
            expandedRightLayout = findViewById(R.id.expanded_right_layout);
            expandedLeftLayout = findViewById(R.id.expanded_left_layout);
            expandedRightLayout.setVisibility(GONE);
            expandedLeftLayout.setVisibility(GONE);
            mKeyboardContainer.getLayoutParams().width = width;
            mKeyboardContainer.getLayoutParams().height = menuHeight;
            mKeyboardContainer.requestLayout();
            resizeKeyboardGeometry(width, keyboardHeight);
        }
    }

    /**
     * Sizes the container to keyboardWidth and applies the mode. Mode 0 hides the right panel and
     * shows the left one through initLeftOneHanded, and mode 1 gives the right panel the spare
     * width and shows it. Any other mode only resizes the container and leaves both panels as they
     * were.
     */
    public void setKeyboardContainerGeometry(final int width, final int height, final int keyboardWidth,
                                             final int mode, int keyboardWidthSpace) {
        mKeyboardContainer.getLayoutParams().width = keyboardWidth;
        mKeyboardContainer.getLayoutParams().height = height;
        mKeyboardContainer.requestLayout();
        // Writing the mode back means a panel arrow click stores the new side, so the next
        // refreshMenuGeometry reopens that same layout.
        RedrawPreferences.getInstance().setOneHandedPref(mode);

        expandedRightLayout = findViewById(R.id.expanded_right_layout);
        expandedLeftLayout = findViewById(R.id.expanded_left_layout);

        if (mode == 0) {
            expandedRightLayout.setVisibility(GONE);
            initLeftOneHanded(width, height, expandedLeftLayout, keyboardWidth, keyboardWidthSpace);
            return;
        } else if (mode == 1){
            expandedRightLayout.getLayoutParams().width = keyboardWidthSpace;
            expandedRightLayout.requestLayout();
            expandedRightLayout.setVisibility(VISIBLE);
            return;
        } else return;
    }

    /**
     * Shows the right panel at the spare width and wires its two buttons. expand_right stores mode
     * 3 and reruns refreshMenuGeometry, which then takes the full-width branch. arrow_right hides
     * the right panel and switches to mode 0, which shows the left panel instead. The click
     * handlers capture the sizes passed in, so they reuse the geometry from the refresh that
     * installed them.
     */
    private void initRightOneHanded(final int width, final int height, final int keyboardWidth, final int keyboardWidthSpace) {
        expandedRightLayout = findViewById(R.id.expanded_right_layout);
        expandedRightLayout.getLayoutParams().width = keyboardWidthSpace;
        expandedRightLayout.requestLayout();
        expandedRightLayout.setVisibility(VISIBLE);

        expandRight = findViewById(R.id.expand_right);
        expandRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference must be written before refreshMenuGeometry runs, because that
                // method reads it to choose the full-width branch.
                RedrawPreferences.getInstance().setOneHandedPref(3);
                refreshMenuGeometry(mNumbersView.getVisibility() == VISIBLE);
            }
        });


        arrowRight = findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedRightLayout.setVisibility(GONE);
                setKeyboardContainerGeometry(width, height, keyboardWidth, 0, keyboardWidthSpace);
            }
        });
    }

    /**
     * Mirror of initRightOneHanded for the left panel. expand_left returns to full width (mode 3),
     * and arrow_left hides the left panel and switches to mode 1, which shows the right panel.
     */
    private void initLeftOneHanded(final int width, final int height, final LinearLayout expandedLeftLayout, final int keyboardWidth,
                                   final int keyboardWidthSpace) {
        expandedLeftLayout.getLayoutParams().width = keyboardWidthSpace;
        expandedLeftLayout.requestLayout();
        expandedLeftLayout.setVisibility(VISIBLE);

        expandLeft = findViewById(R.id.expand_left);
        expandLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedrawPreferences.getInstance().setOneHandedPref(3);
                refreshMenuGeometry(mNumbersView.getVisibility() == VISIBLE);
            }
        });

        arrowLeft = findViewById(R.id.arrow_left);
        arrowLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedLeftLayout.setVisibility(GONE);
                setKeyboardContainerGeometry(width, height, keyboardWidth, 1, keyboardWidthSpace);
            }
        });
    }

    /**
     * Performs the same sizing as setKeyboardGeometry without the menu refresh. The one-handed
     * code can call it without recursing back into refreshMenuGeometry, which setKeyboardGeometry
     * would do.
     */
    private void resizeKeyboardGeometry (final int width, final int height) {
        mKeyboardView.getLayoutParams().width = width;
        mKeyboardView.getLayoutParams().height = height;
        mKeyboardView.requestLayout();
        mNumbersView.getLayoutParams().width = width;
        mNumbersView.getLayoutParams().height = height / 4;
        mNumbersView.requestLayout();
    }

    /**
     * The menu body and the emoji view get the same size, with the arrow row's height added when
     * arrows are enabled. For example, a height of 1020 and an arrow row of 120 give 1140 for
     * both.
     */
    private void setMenuGeometry(final int width, final int height) {
        final int bodyHeight;
        if (RedrawPreferences.getInstance().isArrowsEnabled()) {
            bodyHeight = height + getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        } else {
            bodyHeight = height;
        }
        View menuBody = mMenuView.findViewById(R.id.menu_body);
        menuBody.getLayoutParams().width = width;
        menuBody.getLayoutParams().height = bodyHeight;
        menuBody.requestLayout();
        mEmojiView.getLayoutParams().width = width;
        mEmojiView.getLayoutParams().height = bodyHeight;
        mEmojiView.requestLayout();
    }

    /**
     * Keeps the theme and forwards it to the keyboard, menu, both suggestion strips, numbers row
     * and container. The emoji view and the GIF panels are not themed by this method.
     */
    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        mKeyboardView.setKeyboardTheme(mThemeResources);
        mMenuView.setKeyboardTheme(mThemeResources);
        mSuggestionStripView.setKeyboardTheme(mThemeResources);
        mEmojiSuggestionStripView.setKeyboardTheme(mThemeResources);
        mNumbersView.setKeyboardTheme(mThemeResources);
        mKeyboardContainer.setKeyboardTheme(mThemeResources);
    }
    /**
     * Wires the left arrow. A tap sends one DPAD_LEFT through onClick, and the touch listener
     * drives repeat-while-held through moveCursor. The other three move*Cursor methods follow the
     * same pattern with their own key codes, and onFinishInflate calls all four.
     */
    public void moveBackCursor() {
        arrowBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        });
        arrowBack.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                return RedrawInputView.this.moveCursor(event.getAction());
            }
        });
    }

    public void moveForwardCursor() {
        arrowForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });
        arrowForward.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                return RedrawInputView.this.moveCursor(event.getAction());
            }
        });
    }
    public void moveUpCursor() {
        arrowUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_UP));
            }
        });
        arrowUp.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_UP;
                return RedrawInputView.this.moveCursor(event.getAction());
            }
        });
    }

        public void moveDownCursor() {
            arrowDown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_DOWN));
                }
            });
            arrowDown.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyCodeEvent = KeyEvent.KEYCODE_DPAD_DOWN;
                    return RedrawInputView.this.moveCursor(event.getAction());
                }
            });
    }
    /**
     * Starts or stops the repeat for the held arrow. On press it returns false, so the event is
     * not consumed and the click listener still sees the gesture, which lets a short tap send one
     * key. It returns true only for a second press while a repeat is already active. Release or
     * cancel removes the pending mAction and clears mHandler, so the runnable stops rescheduling.
     * Other actions, such as moves, fall through and return false.
     */
    private boolean moveCursor(final int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if ( mHandler != null ) {
                    return true;
                }
                mHandler = new Handler();
                mHandler.postDelayed(mAction, 400);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ( mHandler == null ) {
                    return true;
                }
                mHandler.removeCallbacks(mAction);
                mHandler = null;
                return false;
        }
        return false;
    }
    /**
     * Gives callers the arrows row. refreshMenuGeometry also sets its visibility from the arrows
     * preference, so a later refresh overrides any visibility set through this reference.
     */
    public LinearLayout getArrowsView() {
        return arrowsLine;
    }

    /**
     * Only invalidates the container so it redraws; no size or theme changes here.
     */
    public void updateKbdContainerBg() {
        mKeyboardContainer.invalidate();
    }

    public void setTypeface(final Typeface typeface) {
        mKeyboardView.setTypeface(typeface);
        mSuggestionStripView.setTypeface(typeface);
        mNumbersView.setTypeface(typeface);
    }

    /**
     * Stores the service for the arrow keys and registers it as the action or strip listener on
     * the keyboard, the emoji view, both suggestion strips and the numbers row.
     */
    public void setKeyboardViewsListeners(final RedrawInputMethodService listener) {
        mService = listener;
        mKeyboardView.setKeyboardActionListener(listener);
        mEmojiView.setKeyboardActionListener(listener);
        mSuggestionStripView.setListener(listener);
        mEmojiSuggestionStripView.setListener(listener);
        mNumbersView.setKeyboardActionListener(listener);
    }

    public ViewGroup getAdLayout() {
        return mAdLayout;
    }

    public RedrawKeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public NewRedrawMenuKeyboardView getMenuView() {
        return mMenuView;
    }

    public EmojiPalettesView getEmojiView() {
        return mEmojiView;
    }

    public RedrawSuggestionStripView getSuggestionStripView() {
        return mSuggestionStripView;
    }

    public RedrawNumbersView getNumbersView() {
        return mNumbersView;
    }

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView() {
        return mEncryptionDecryptedView;
    }

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return mTranslateLangView;
    }

    public ViewGroup getGiphyResultsRootView() {
        return mGiphyResultsRootView;
    }

    public ViewGroup getThemeSearchResultsRootView() {
        return mThemeSearchResultsRootView;
    }

    public ViewGroup getDoctorRootView() {
        return mDoctorRootView;
    }

    /**
     * Looks up every child view once the layout is inflated, and the other methods rely on these
     * fields. The GIF list gets a horizontal layout manager and a GiphyAdapter, which
     * updateGiphyItems later casts back to that type. The arrows are wired last, after their views
     * are found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mKeyboardView = findViewById(R.id.keyboard);
        mMenuView = findViewById(R.id.menu);
        mEmojiView = findViewById(R.id.emoji);
        mTranslateLangView = findViewById(R.id.translate_languages);
        mSuggestionStripView = findViewById(R.id.suggestion_strip_view);
        mEmojiSuggestionStripView = findViewById(R.id.emoji_suggestion_strip_view);

        // GIPHY SEARCH
        mGiphyResultsRootView = findViewById(R.id.giphy_root_view);
        mGiphyResultsContainer = mGiphyResultsRootView.findViewById(R.id.gifs_container);
        mGiphyResultsContainer.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mGiphyResultsContainer.setAdapter(new GiphyAdapter());

        // Doctor view
        mDoctorRootView = findViewById(R.id.doctor_root_view);

        mNumbersView = findViewById(R.id.kbd_numbers_view);
        mKeyboardContainer = findViewById(R.id.keyboard_container);
        mEncryptionDecryptedView = findViewById(R.id.encryption_decrypted_view);

        arrowsLine = findViewById(R.id.arrows_line);
        arrowBack = findViewById(R.id.arrow_back);
        arrowForward = findViewById(R.id.arrow_forward);
        arrowUp = findViewById(R.id.arrow_up);
        arrowDown = findViewById(R.id.arrow_down);

        mAdLayout = findViewById(R.id.native_ad_container);

        // The consent panel is built only when the stored flag says the user is not outside the
        // EU. The work is posted to the view's queue, so it runs after this method returns and
        // reads main_keyboard_frame's height at that time.
        if (!RedrawPreferences.getInstance().getUserOutsideEU()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        final ViewGroup mainKeyboardFrame = findViewById(R.id.main_keyboard_frame);
                        // This view is passed as parent only for layout params, since attachToRoot
                        // is false. The panel is added by addView below, sized to the keyboard
                        // frame's height and pinned to the bottom.
                        final View gdprView = LayoutInflater.from(getContext()).inflate(R.layout.view_gdpr, RedrawInputView.this, false);
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainKeyboardFrame.getHeight());
                        layoutParams.gravity = Gravity.BOTTOM;
                        gdprView.setLayoutParams(layoutParams);
                        // Once consent has been recorded, the panel is still added but stays
                        // hidden.
                        if (RedrawPreferences.getInstance().getDataLibsInit()) {
                            gdprView.setVisibility(GONE);
                        }

                        addView(gdprView);
                        // These lookups search the whole tree, so they must come after addView to
                        // find the views inside the consent panel.
                        final TextView termsOfService = RedrawInputView.this.findViewById(R.id.terms_of_service_txt);
                        termsOfService.setOnClickListener(termsOfServiceListener);

                        final TextView privacyAndPolicy = RedrawInputView.this.findViewById(R.id.privacy_and_policy_txt);
                        privacyAndPolicy.setOnClickListener(privacyAndPolicyListener);

                        final Button agreeGdprBtn = RedrawInputView.this.findViewById(R.id.btn_agree_gdpr);
                        // On agreement the handler initializes the application's libraries, hides
                        // the panel, and stores the flag so later inflations add it hidden, then
                        // logs the event. A second event carrying the advertising id is logged
                        // only when that id arrives non-empty. Any throwable from that logging is
                        // caught, so the callback never fails.
                        agreeGdprBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((RedrawApplication) getContext().getApplicationContext()).initLibs();
                                gdprView.setVisibility(GONE);

                                RedrawPreferences.getInstance().setDataLibsInit(true);
                                Analytics.getInstance().logEvent("gdpr-agree");

                                TmeAdvertisingId.getInstance(getContext().getApplicationContext()).addListener(new TmeAdvertisingId.Listener() {
                                    @Override
                                    public void onAdvertisingId(String id) {
                                        try {
                                            if (!TextUtils.isEmpty(id)) {
                                                final Bundle params = new Bundle();
                                                params.putString("gdpr-agree-hash", id);
                                                Analytics.getInstance().logEvent("gdpr-agree", params);
                                            }
                                        } catch (Throwable t) {
                                            // don't fail on that
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        moveBackCursor();
        moveForwardCursor();
        moveUpCursor();
        moveDownCursor();
    }

    /**
     * Opens the terms URI in whatever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
     * because the view's context need not be an Activity, and starting an activity from a
     * non-Activity context requires it. If no app handles the URI, the exception is printed and
     * the tap does nothing else.
     */
    private final OnClickListener termsOfServiceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.eula_uri)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Works like termsOfServiceListener but opens the privacy policy URI.
     */
    private final OnClickListener privacyAndPolicyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.privacy_and_policy_uri)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces the adapter's items. The cast holds because onFinishInflate installs a
     * GiphyAdapter, and unusable entries are filtered out in setItems.
     */
    public void updateGiphyItems(List<ImagesMetadata> data) {
        final GiphyAdapter adapter = (GiphyAdapter) mGiphyResultsContainer.getAdapter();
        adapter.setItems(data);
    }

    /**
     * Inflates one tappable text view per suggestion into the suggestions container, and each call
     * adds after any existing children. Each click passes its own suggestion string on, and
     * mGiphyListener is checked for null at click time, so a listener set later still receives
     * taps.
     */
    public void updateGiphySuggestions(String[] suggestions) {
        final ViewGroup giphySuggestions = mGiphyResultsRootView.findViewById(R.id.gif_search_suggestions);
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (final String suggestion : suggestions) {
            final TextView view = (TextView) layoutInflater.inflate(R.layout.giphy_suggestion_text_view, giphySuggestions, false);
            view.setText(suggestion);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGiphyListener != null) {
                        mGiphyListener.onSuggestionClick(suggestion);
                    }
                }
            });
            giphySuggestions.addView(view);
        }
    }

    public void setGiphyItemClickListener(GiphyListener listener) {
        mGiphyListener = listener;
    }

    /**
     * Holds the views of one GIF thumbnail. Its load listener is created once per holder and
     * reused for every bind. A finished load hides the progress wheel and, on failure, also shows
     * the error symbol on this holder.
     */
    private static class GiphyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final ProgressWheel progressWheel;
        public final View errorSymbol;

        public final AsyncLoadGif.Listener downloadListener;

        GiphyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
            errorSymbol = itemView.findViewById(R.id.error_symbol);

            downloadListener = new AsyncLoadGif.Listener() {
                @Override
                public void onSuccess() {
                    progressWheel.setVisibility(GONE);
                }

                @Override
                public void onFailure() {
                    progressWheel.setVisibility(GONE);
                    errorSymbol.setVisibility(VISIBLE);
                }
            };
        }
    }

    /**
     * Adapter for the GIF results. Items arrive only through setItems, which drops entries the
     * bind step could not display.
     */
    private class GiphyAdapter extends RecyclerView.Adapter<GiphyViewHolder> {
        private final List<ImagesMetadata> mItems = new ArrayList<>();

        @Override
        public GiphyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.giphy_result_thumbnail, parent, false);
            return new GiphyViewHolder(itemView);
        }

        /**
         * Scales the thumbnail to the fixed results height while keeping its aspect ratio. The
         * integer math multiplies before dividing, so a 200 x 100 image with a height of 150 px
         * becomes 300 px wide. The holder's progress, error and image state are reset before the
         * async load because holders are reused for other positions.
         */
        @Override
        public void onBindViewHolder(final GiphyViewHolder holder, int position) {
            final ImagesMetadata data = mItems.get(position);

            final GiphyImage giphyImage = selectGiphyImage(data);
            final int height = getContext().getResources().getDimensionPixelSize(R.dimen.giphy_results_height);
            // giphyImage.height cannot be zero here, because setItems drops thumbnails with zero
            // width or height.
            holder.image.getLayoutParams().width = giphyImage.width * height / giphyImage.height;
            holder.image.getLayoutParams().height = height;
            holder.image.requestLayout();
            holder.image.setBackgroundColor(DrawableHelper.getRandomColor(getContext()));
            holder.progressWheel.setVisibility(VISIBLE);
            holder.errorSymbol.setVisibility(GONE);
            holder.image.setImageDrawable(null);
            AsyncLoadGif.load(giphyImage.url, holder.image, holder.downloadListener);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is ignored when the image carries a tag that is not a byte array.
                    // It goes through when there is no tag or the tag is a byte[]. The listener
                    // receives the original image URL, not the thumbnail URL that was loaded.
                    if (holder.image.getTag() != null && !(holder.image.getTag() instanceof byte[])) {
                        return;
                    }

                    if (mGiphyListener != null) {
                        mGiphyListener.onGifClick(data.images.original.url);
                    }
                }
            });
        }

        /**
         * Clears the click listener, tag and drawable and cancels the load tied to this ImageView,
         * so the reused holder starts empty.
         */
        @Override
        public void onViewRecycled(GiphyViewHolder holder) {
            super.onViewRecycled(holder);

            holder.itemView.setOnClickListener(null);
            holder.image.setTag(null);
            holder.image.setImageDrawable(null);
            AsyncLoadGif.cancelTaskForImage(holder.image);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * This is the single place that picks the thumbnail rendition. Bind and setItems both use
         * it, so changing it changes both what is shown and what is filtered.
         */
        private GiphyImage selectGiphyImage(ImagesMetadata data) {
            return data.images.fixed_height_small;
        }

        /**
         * Keeps an item only if its original image has a URL and its thumbnail has a URL and
         * non-zero width and height. The original URL is what onGifClick receives, and the sizes
         * feed the width calculation in onBindViewHolder. The list is cleared first, so an empty
         * input leaves the adapter empty.
         */
        public void setItems(List<ImagesMetadata> items) {
            mItems.clear();
            for (final ImagesMetadata item : items) {
                final GiphyImage original = item.images.original;
                if (original != null && original.url != null) {
                    final GiphyImage giphyImage = selectGiphyImage(item);
                    if (giphyImage != null && giphyImage.height != 0 && giphyImage.width != 0 && giphyImage.url != null) {
                        mItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks from the GIF panel: one for a tapped search suggestion and one carrying the
     * original URL of a tapped GIF.
     */
    public interface GiphyListener {
        void onSuggestionClick(String suggestion);

        void onGifClick(String url);
    }

    /**
     * Holds the preview image, name and ad marker views of one theme search result.
     */
    static class ThemeSearchViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageTheme;
        public TextView textTitle;
        public ImageView adsMarker;

        public ThemeSearchViewHolder(View itemView) {
            super(itemView);
            imageTheme = itemView.findViewById(R.id.image_preview);
            textTitle = itemView.findViewById(R.id.text_name);
            adsMarker = itemView.findViewById(R.id.ads_marker);
        }
    }

    /**
     * Callback for a tapped theme search suggestion, carrying the search terms.
     */
    public interface ThemeSearchListener {
        void onSuggestionClick(String terms);
    }

    /**
     * Returns the emoji suggestion strip found in onFinishInflate; it is null until inflation
     * finishes.
     */
    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return mEmojiSuggestionStripView;
    }
}
