/*
 * Draws the bar above the keyboard. The bar switches between a strip of tappable suggestion words
 * and a menu strip of shortcut buttons, and translate, encryption, mGiphyLayout and theme search
 * layouts can cover it. The constructor inflates the layout, builds pools of word, divider and
 * debug views for SuggestionStripLayoutHelper, and wires each button to analytics, an activity
 * launch or a listener set from outside. setSuggestions clears the strip, lets the helper place
 * the words, and then picks the visible strip through StripVisibilityGroup. The overlay show and
 * hide methods set layout visibility directly, and the encryption flag lives in RedrawPreferences.
 * setKeyboardTheme is expected before the more-options menu opens, since showFabOptions and
 * hideFabOptions read mKeyboardTheme.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.boost.BatteryBoostActivity;
import com.dramerio.redrawkeyboard.boost.CpuCoolActivity;
import com.dramerio.redrawkeyboard.boost.RamBoostActivity;
import com.dramerio.redrawkeyboard.inputmethod.AesCbcWithIntegrity;
import com.dramerio.redrawkeyboard.inputmethod.components.DisplayKeyboardMenuListener;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawListener;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

public class RedrawSuggestionStripView extends SuggestionStripView implements View.OnClickListener {
    /**
     * Text size in dip given to every debug info view made in the constructor.
     */
    private static final float DEBUG_INFO_TEXT_SIZE_IN_DIP = 6.0f;

    /**
     * Length in milliseconds of each shortcut button's fade and slide when the more-options menu
     * opens or closes.
     */
    private static final int FAB_ANIMATION_DURATION = 200;
    /**
     * Gap in milliseconds between the start of one shortcut button's animation and the next, which
     * staggers the three buttons.
     */
    private static final int FAB_ANIMATION_DELAY = 150;
    /**
     * Lays out the suggestion words into mSuggestionsStrip using the view pools built in the
     * constructor; setKeyboardTheme also passes it the theme.
     */
    private final SuggestionStripLayoutHelper mLayoutHelper;
    /**
     * Set by setKeyboardTheme; the open and close animations read its topbar color to tint the
     * chevron icon.
     */
    KeyboardThemeResources mKeyboardTheme;
    /**
     * Tinted in setKeyboardTheme, while taps are handled by its surrounding container rather than
     * by the button itself.
     */
    public final ImageButton menuButton;
    private final ViewGroup mSuggestionsStripLayout; // linear layout
    private final ViewGroup mSuggestionsStrip; // relative layout
    private final View mBackground;
    /**
     * Switches between the suggestion strip and the menu strip. It is created in the constructor
     * before mGiphyLayout and mThemeSearchLayout are looked up.
     */
    private final StripVisibilityGroup mStripVisibilityGroup;
    /**
     * Pools of reusable views with one word, divider and debug view per slot, handed to
     * mLayoutHelper; they are filled once in the constructor and never rebuilt.
     */
    private final ArrayList<TextView> mWordViews = new ArrayList<>();
    private final ArrayList<TextView> mDebugInfoViews = new ArrayList<>();
    private final ArrayList<View> mDividerViews = new ArrayList<>();
    private final List<RedrawSuggestionStripView.Listener> mListeners = new ArrayList<>();
    private final ViewGroup mMenuStripLayout;
    private ViewGroup mTranslateLayout;
    private ViewGroup mLayoutPermanent;
    private ViewGroup mGiphyLayout;
    private ViewGroup mThemeSearchLayout;
    private ViewGroup mEncryptionLayout;
    private ImageButton mTranslateButton;
    private ImageButton mTranslateBackButton;
    private ImageButton mTranslateSettingsButton;
    private ImageButton mSearchButton;
    private ImageButton mEnterEncryptionMode;
    private Button mTranslateSendButton;
    private TextView mTranslateTypeHere;
    private String mTranslatedText;
    private Button mEncryptionSendButton;
    private TextView mEncryptionTypeHere;
    private ImageButton mEncryptionBackButton;
    private ImageButton mDecryptButton;
    private ImageButton mBoostButton;
    private ImageButton mBatteryBoostButton;
    private ImageButton mRouletteButton;
    private ImageButton mCoolCpuButton;
    private AppCompatImageView mDoctorButton;
    private AppCompatImageView mMoreOptionsButton;
    private TranslateListener mTranslateListener;
    private DisplayKeyboardMenuListener mDisplayKeyboardListener;
    /**
     * Starts as the empty instance, so onClick can check a tapped index against its size before
     * the first setSuggestions call.
     */
    private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();
    private int mStartIndexOfMoreSuggestions;
    private Toast mToast;
    /**
     * True while the three shortcut buttons are shown. mMoreOptionsButton opens or closes the menu
     * on it, and setSuggestions closes the menu when words arrive.
     */
    private boolean isFabOpen;
    private ImageView mNewNotifCircle;
    /**
     * Both filters are built in setKeyboardTheme: the on filter from the theme accent color, the
     * off filter from the topbar function color.
     */
    private PorterDuffColorFilter mColorFilterEncryptionOn;
    private PorterDuffColorFilter mColorFilterEncryptionOff;
    /**
     * Holds what the encryption send button sends: the ciphertext after a non-empty
     * setTextToEncrypt call, otherwise the null or empty value last passed in.
     */
    private String mEncryptedText;
    private AesCbcWithIntegrity.SecretKeys mEncryptionKey;
    private SearchClickListener mSearchClickListener;
    private DoctorClickListener mDoctorClickListener;

    /**
     * Used when the view is inflated from XML; it forwards the suggestionStripViewStyle theme
     * attribute as the default style.
     */
    public RedrawSuggestionStripView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public RedrawSuggestionStripView(final Context context, final AttributeSet attrs,
                                     final int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the strip layout into this view, so every findViewById below searches that
        // inflated tree.
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.suggestions_strip, this);
        mSuggestionsStripLayout = findViewById(R.id.suggestions_strip_layout);
        mMenuStripLayout = findViewById(R.id.menu_strip);
        mSuggestionsStrip = findViewById(R.id.suggestions_strip);
        // Building the group at once shows the suggestion strip and hides the menu strip.
        mStripVisibilityGroup = new StripVisibilityGroup(
                mSuggestionsStripLayout, mSuggestionsStrip, mMenuStripLayout);

        mLayoutPermanent = findViewById(R.id.layout_permanent);

        mTranslateButton = findViewById(R.id.translate_button);
        mTranslateSendButton = findViewById(R.id.translate_send_button);
        mTranslateLayout = findViewById(R.id.layout_translate);
        mTranslateTypeHere = findViewById(R.id.type_here_view);
        mTranslateBackButton = findViewById(R.id.translate_back_button);
        mTranslateSettingsButton = findViewById(R.id.translate_settings_button);
        mNewNotifCircle = findViewById(R.id.menu_notification_marker);
        mGiphyLayout = findViewById(R.id.gif_topbar);
        mThemeSearchLayout = findViewById(R.id.theme_search_topbar);
        mEnterEncryptionMode = findViewById(R.id.encryption_button);
        mEncryptionLayout = findViewById(R.id.layout_encryption);
        mEncryptionTypeHere = findViewById(R.id.enc_type_here_view);
        mEncryptionBackButton = findViewById(R.id.encryption_back_button);
        mEncryptionSendButton = findViewById(R.id.encryption_send_button);
        mDecryptButton = findViewById(R.id.decrypt_button);
        mMoreOptionsButton = findViewById(R.id.btn_more_options);
        mDoctorButton = findViewById(R.id.btn_doctor);
        mCoolCpuButton = findViewById(R.id.cpu_cool_button);
        mBatteryBoostButton = findViewById(R.id.battery_boost_button);
        mBoostButton = findViewById(R.id.boost_button);
        mRouletteButton = findViewById(R.id.roulette_button);
        mSearchButton = findViewById(R.id.menu_search_button);

        mBackground = findViewById(R.id.background);

        // Builds eighteen slots, each with a word, a divider and a debug info view. Each word view
        // sends its tap to this class's onClick, which maps the view's Integer tag to a
        // suggestion.
        for (int i = 0; i < 18; i++) {
            final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
            word.setOnClickListener(this);
            mWordViews.add(word);
            // Dividers are inflated with no parent, so they stay detached until mLayoutHelper adds
            // them to the strip.
            mDividerViews.add(inflater.inflate(R.layout.suggestion_divider, null));
            final TextView info = new TextView(context, null, R.attr.suggestionWordStyle);
            info.setTextColor(Color.WHITE);
            info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEBUG_INFO_TEXT_SIZE_IN_DIP);
            mDebugInfoViews.add(info);
        }
        final TypedArray suggestionStripViewAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.Keyboard, defStyle, R.style.SuggestionStripView);
        // The styled attributes are obtained and released without being read.
        suggestionStripViewAttrs.recycle();
        // The helper receives the three pools themselves, so each layout places these same view
        // instances into the strip.
        mLayoutHelper = new SuggestionStripLayoutHelper(context, attrs, defStyle,
                mWordViews, mDividerViews, mDebugInfoViews);

        // The translate button starts hidden, and enableEncryptionView hides it again; nothing in
        // this class makes it visible.
        mTranslateButton.setVisibility(GONE);


        menuButton = findViewById(R.id.menu_button);


        // The whole container reacts to taps, not just menuButton. Each menu listener that has
        // been set is told to open the menu, and a missing one is skipped.
        findViewById(R.id.menu_button_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                Analytics.getInstance().logEvent("ClickKeyboardMenu");
                final TranslateListener listener = mTranslateListener;
                if (listener != null) {
                    listener.onShowKeyboardMenu();
                }
                if (mDisplayKeyboardListener != null) {
                    mDisplayKeyboardListener.onLoadKeyboardMenu();
                }
            }
        });

        // Each new strip starts with encryption off, both in the stored preference and through the
        // hidden decrypt button, so a saved on state does not carry into a new view.
        mDecryptButton.setVisibility(GONE);
        RedrawPreferences.getInstance().setEncryptionEnabled(false);

        // Opens or closes the shortcut buttons according to isFabOpen. The animations make this
        // button unclickable while they run, so rapid taps do not start overlapping runs.
        mMoreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFabOpen) {
                    hideFabOptions();
                } else {
                    showFabOptions();
                }
            }
        });
        mDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoctorFix();
            }
        });

        // The shortcut buttons start activities from the view's context, which need not be an
        // Activity, so FLAG_ACTIVITY_NEW_TASK is set on each intent.
        mCoolCpuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CpuCoolActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        mBatteryBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BatteryBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        mBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RamBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        mRouletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("ClickKeyboardRoulette");
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("show_roulette", true);
                context.startActivity(intent);
            }
        });

        // The search tap is logged even when no SearchClickListener has been set.
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("ClickKeyboardSearch");
                if (mSearchClickListener != null) {
                    mSearchClickListener.onSearchClick();
                }
            }
        });

        // One handler serves four buttons and tells them apart by identity. Any view that is not
        // one of the first three is treated as the send button, which sends only when
        // mEncryptedText is non-empty.
        final OnClickListener encryptionClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mEnterEncryptionMode) {
                    switchEncryption();
                } else if (v == mDecryptButton) {
                    mTranslateListener.onShowIncognitoDecryptedView();
                } else if (v == mEncryptionBackButton) {
                    hideEncryptionLayout();
                } else if (mEncryptedText != null && !mEncryptedText.equals("")) {
                    mTranslateListener.onSendEncryptedText(mEncryptedText);
                }
            }
        };
        mEnterEncryptionMode.setOnClickListener(encryptionClick);
        mDecryptButton.setOnClickListener(encryptionClick);
        mEncryptionBackButton.setOnClickListener(encryptionClick);
        mEncryptionSendButton.setOnClickListener(encryptionClick);
    }

    /** The encryption button (and the menu's incognito card) switches encryption on and off. */
    public void switchEncryption() {
        // Flips the stored flag and then reads it back, so the branch below follows the new state.
        // Turning it off closes the encryption layout and restores the normal buttons. Turning it
        // on shows the encrypt view and, once, the incognito popup.
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setEncryptionEnabled(!preferences.isEncryptionEnabled());
        if (!preferences.isEncryptionEnabled()) {
            hideEncryptionLayout();
            disableEncryptionView();
            return;
        }
        enableEncryptionView();
        if (preferences.showIncognitoPopup() && mTranslateListener != null) {
            // The flag is cleared before the popup is shown, so later toggles do not show it
            // again.
            preferences.setShowIncognitoPopup(false);
            mTranslateListener.showIncognitoPopup();
        }
    }

    /**
     * Puts the top bar into encryption mode: the decrypt button replaces the doctor and
     * more-options buttons, and the encryption icon takes the accent filter built in
     * setKeyboardTheme.
     */
    public void enableEncryptionView() {
        if (mTranslateListener != null) {
            mTranslateListener.onShowIncognitoEncryptView();
        }
        mTranslateButton.setVisibility(GONE);
        mDecryptButton.setVisibility(VISIBLE);
        mDoctorButton.setVisibility(GONE);
        mMoreOptionsButton.setVisibility(GONE);
        mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOn);
    }

    /**
     * Reverses enableEncryptionView except that mTranslateButton stays hidden and no listener is
     * told. When switchEncryption turns encryption off, hideEncryptionLayout makes that listener
     * call.
     */
    public void disableEncryptionView() {
        mDecryptButton.setVisibility(GONE);
        mDoctorButton.setVisibility(VISIBLE);
        mMoreOptionsButton.setVisibility(VISIBLE);
        mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOff);
    }

    public void addListener(final RedrawSuggestionStripView.Listener listener) {
        mListeners.add(listener);
    }

    public void setNotificationCircleVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the marker's space, so nearby views do not shift when
        // it toggles.
        mNewNotifCircle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setSearchClickListener(SearchClickListener listener) {
        mSearchClickListener = listener;
    }

    public void setDoctorClickListener(DoctorClickListener listener) {
        mDoctorClickListener = listener;
    }

    /**
     * Applies one typeface to the fixed text views and to every pooled word and debug view,
     * including those not in the strip now, so later layouts keep it.
     */
    public void setTypeface(final Typeface type) {
        mTranslateTypeHere.setTypeface(type);
        mTranslateSendButton.setTypeface(type);
        mEncryptionSendButton.setTypeface(type);
        mEncryptionTypeHere.setTypeface(type);

        for (TextView textView : mWordViews) {
            textView.setTypeface(type);
        }
        for (TextView textView : mDebugInfoViews) {
            textView.setTypeface(type);
        }
    }

    /**
     * Sets mLayoutPermanent and the suggestion strip layout to INVISIBLE so the bar keeps its
     * height, and sets the other overlays to GONE so only this one shows.
     */
    public void showEncryptionLayout() {
        mLayoutPermanent.setVisibility(INVISIBLE);
        mEncryptionLayout.setVisibility(VISIBLE);
        mTranslateLayout.setVisibility(GONE);
        mGiphyLayout.setVisibility(GONE);
        mThemeSearchLayout.setVisibility(GONE);
        mSuggestionsStripLayout.setVisibility(INVISIBLE);
    }

    /**
     * Restores the permanent layout and the suggestion strip layout and removes mGiphyLayout;
     * other overlays keep their current visibility.
     */
    public void hideGiphySearchLayout() {
        mLayoutPermanent.setVisibility(VISIBLE);
        mSuggestionsStripLayout.setVisibility(VISIBLE);
        mGiphyLayout.setVisibility(GONE);
    }

    /**
     * Same restore as hideGiphySearchLayout, applied to the theme search overlay.
     */
    public void hideThemeSearchLayout() {
        mLayoutPermanent.setVisibility(VISIBLE);
        mSuggestionsStripLayout.setVisibility(VISIBLE);
        mThemeSearchLayout.setVisibility(GONE);
    }

    public void showGiphySearchLayout() {
        mLayoutPermanent.setVisibility(INVISIBLE);
        mSuggestionsStripLayout.setVisibility(INVISIBLE);
        mTranslateLayout.setVisibility(GONE);
        mThemeSearchLayout.setVisibility(GONE);
        mGiphyLayout.setVisibility(VISIBLE);
    }

    public void showThemeSearchLayout() {
        mThemeSearchLayout.setVisibility(VISIBLE);
        mLayoutPermanent.setVisibility(INVISIBLE);
        mSuggestionsStripLayout.setVisibility(INVISIBLE);
        mTranslateLayout.setVisibility(GONE);
        mGiphyLayout.setVisibility(GONE);
    }

    public void showMoreOptionsNotification() {
        // Shows the options marker only when the preference allows it and the app is not in the
        // foreground. After showing it, setShowMoreOptionsNotification updates the stored state.
        if (!RedrawPreferences.getInstance().isShowMoreOptionsNotification()) {
            return;
        }
        // The foreground check applies only when the application context is a RedrawApplication;
        // with any other context the marker is shown.
        if (getContext().getApplicationContext() instanceof RedrawApplication) {
            if (((RedrawApplication) getContext().getApplicationContext()).isInForeground) {
                return;
            }
        }
        findViewById(R.id.options_notification).setVisibility(VISIBLE);
        RedrawPreferences.getInstance().setShowMoreOptionsNotification();
    }

    /**
     * Shows a new animated menu icon for the Doctor option
     */
    public void showDoctorIcon() {
        // With the doctor notice turned off, the usual options button is shown and the doctor icon
        // is left as it is.
        if (!RedrawPreferences.getInstance().isShowDoctorNotification()) {
            findViewById(R.id.fl_options).setVisibility(VISIBLE);
            return;
        }
        // While the app is in the foreground, neither the options nor the doctor icon changes
        // visibility.
        if (getContext().getApplicationContext() instanceof RedrawApplication) {
            if (((RedrawApplication) getContext().getApplicationContext()).isInForeground) {
                return;
            }
        }
        findViewById(R.id.fl_options).setVisibility(GONE);
        ViewGroup viewDoctorOption = findViewById(R.id.fl_doctor);
        viewDoctorOption.setVisibility(VISIBLE);

        // setAnimation attaches the zoom_in animation rather than starting it, so it plays when
        // the doctor view next draws.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        viewDoctorOption.setAnimation(animation);

        Analytics.getInstance().logEvent("show_doctor_icon");
    }

    public void hideDoctorIcon() {
        findViewById(R.id.fl_doctor).setVisibility(GONE);
    }

    private void showDoctorFix() {
        if (mDoctorClickListener != null) {
            mDoctorClickListener.onDoctorClick();
        }
    }

    /**
     * The overlay checks compare with VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    public boolean isGiphySearchVisible() {
        return mGiphyLayout.getVisibility() == VISIBLE;
    }

    public boolean isThemeSearchVisible() {
        return mThemeSearchLayout.getVisibility() == VISIBLE;
    }

    public void hideTranslateLayout() {
        mLayoutPermanent.setVisibility(VISIBLE);
        mTranslateLayout.setVisibility(GONE);
        mSuggestionsStripLayout.setVisibility(VISIBLE);
    }

    /**
     * Besides restoring the normal bar, it tells the TranslateListener, when one is set, that the
     * encrypt view closed.
     */
    public void hideEncryptionLayout() {
        mLayoutPermanent.setVisibility(VISIBLE);
        mEncryptionLayout.setVisibility(GONE);
        mSuggestionsStripLayout.setVisibility(VISIBLE);
        if (mTranslateListener != null) {
            mTranslateListener.onCloseIncognitoEncryptView();
        }
    }

    public boolean isTranslateLayoutVisible() {
        return mTranslateLayout.getVisibility() == VISIBLE;
    }

    public boolean isEncryptionLayoutVisible() {
        return mEncryptionLayout.getVisibility() == VISIBLE;
    }

    /**
     * Refreshes the placeholder only when no text is waiting, so pending text is not overwritten;
     * the label embeds the target language selected in RedrawPreferences.
     */
    public void updateTranslatedData() {
        if (mTranslatedText == null || mTranslatedText.equals("")) {
            mTranslateTypeHere.setText(getResources().getString(R.string.translate_type_to_label, RedrawPreferences.getInstance().getSelectedToLang()));
        }
    }

    /**
     * Resets to the encrypt prompt only while mEncryptedText is null or empty.
     */
    public void updateEncryptedData() {
        if (mEncryptedText == null || mEncryptedText.equals("")) {
            mEncryptionTypeHere.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }

    /**
     * Keeps the raw text and shows it. Null or empty input falls back to the prompt label with the
     * chosen target language.
     */
    public void setTextToTranslate(final String pTranslatedText) {
        mTranslatedText = pTranslatedText;
        if (pTranslatedText != null && !pTranslatedText.equals("")) {
            mTranslateTypeHere.setText(pTranslatedText);
        } else {
            mTranslateTypeHere.setText(getResources().getString(R.string.translate_type_to_label, RedrawPreferences.getInstance().getSelectedToLang()));
        }
    }

    /**
     * Non-empty input is encrypted at once with AesCbcWithIntegrity.encryptString. The result
     * replaces the shown text and overwrites mEncryptedText, so the send button sends the
     * encrypted form. Null or empty input is stored as given and the prompt label is shown.
     */
    public void setTextToEncrypt(final String pTextToEncrypt) {
        mEncryptedText = pTextToEncrypt;
        if (pTextToEncrypt != null && !pTextToEncrypt.equals("")) {
            String encryptedText = AesCbcWithIntegrity.encryptString(mEncryptedText, 6);
            mEncryptionTypeHere.setText(encryptedText);
            mEncryptedText = encryptedText;
        } else {
            mEncryptionTypeHere.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }


    public void setTranslateListener(final TranslateListener pListener) {
        mTranslateListener = pListener;
    }

    public void setDisplayKeyboardMenuListener(DisplayKeyboardMenuListener pListener) {
        mDisplayKeyboardListener = pListener;
    }

    /**
     * Stores the theme, passes it to mLayoutHelper, and tints the top-bar icons with
     * topbarFunctionsColor in SRC_ATOP mode. That mode paints the color over the drawable's opaque
     * pixels, so each icon keeps its shape. One filter instance is shared by all these drawables.
     */
    public void setKeyboardTheme(final KeyboardThemeResources pKeyboardTheme) {
        mKeyboardTheme = pKeyboardTheme;
        mLayoutHelper.setKeyboardTheme(mKeyboardTheme);
        final PorterDuffColorFilter porterColorFilter = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);


        if (mTranslateButton.getDrawable() != null) {
            mTranslateButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mDecryptButton.getDrawable() != null) {
            mDecryptButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (menuButton.getDrawable() != null) {
            menuButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mTranslateBackButton.getDrawable() != null) {
            mTranslateBackButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mTranslateSettingsButton.getDrawable() != null) {
            mTranslateSettingsButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mEncryptionBackButton.getDrawable() != null) {
            mEncryptionBackButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mMoreOptionsButton.getDrawable() != null) {
            mMoreOptionsButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mCoolCpuButton.getDrawable() != null) {
            mCoolCpuButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mBatteryBoostButton.getDrawable() != null) {
            mBatteryBoostButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mBoostButton.getDrawable() != null) {
            mBoostButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mRouletteButton.getDrawable() != null) {
            mRouletteButton.getDrawable().setColorFilter(porterColorFilter);
        }

        if (mSearchButton.getDrawable() != null) {
            mSearchButton.getDrawable().setColorFilter(porterColorFilter);
        }

        // The two encryption filters are kept in fields because enableEncryptionView and
        // disableEncryptionView reuse them after this call.
        mColorFilterEncryptionOff = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);
        mColorFilterEncryptionOn = new PorterDuffColorFilter(mKeyboardTheme.colorPalette.accent, PorterDuff.Mode.SRC_ATOP);

        if (mEnterEncryptionMode.getDrawable() != null) {
            if (RedrawPreferences.getInstance().isEncryptionEnabled())
                mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOn);
            else
                mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOff);
        }


        mTranslateTypeHere.setTextColor(mKeyboardTheme.topbar.topbarTextColor);
        mTranslateSendButton.setTextColor(mKeyboardTheme.topbar.topbarFunctionsColor);

        mEncryptionTypeHere.setTextColor(mKeyboardTheme.topbar.topbarTextColor);
        mEncryptionSendButton.setTextColor(mKeyboardTheme.topbar.topbarFunctionsColor);

        ((TextView) mGiphyLayout.findViewById(R.id.gif_search_field)).setTextColor(mKeyboardTheme.topbar.topbarTextColor);
        ((TextView) mGiphyLayout.findViewById(R.id.gif_search_field)).setHintTextColor(mKeyboardTheme.topbar.topbarTextColor);

        ((ImageView) mGiphyLayout.findViewById(R.id.gif_back_button)).getDrawable().setColorFilter(porterColorFilter);

        ((ImageView) mGiphyLayout.findViewById(R.id.gif_search_button)).getDrawable().setColorFilter(porterColorFilter);

        ((ProgressWheel) mGiphyLayout.findViewById(R.id.gif_progress_wheel)).setBarColor(mKeyboardTheme.topbar.topbarFunctionsColor);

        ((TextView) mThemeSearchLayout.findViewById(R.id.theme_search_field)).setTextColor(mKeyboardTheme.topbar.topbarTextColor);
        ((TextView) mThemeSearchLayout.findViewById(R.id.theme_search_field)).setHintTextColor(mKeyboardTheme.topbar.topbarTextColor);
        ((ImageView) mThemeSearchLayout.findViewById(R.id.theme_search_back_button)).getDrawable().setColorFilter(porterColorFilter);
        ((ImageView) mThemeSearchLayout.findViewById(R.id.theme_search_button)).getDrawable().setColorFilter(porterColorFilter);
        ((ProgressWheel) mThemeSearchLayout.findViewById(R.id.theme_search_progress_wheel))
                .setBarColor(mKeyboardTheme.topbar.topbarFunctionsColor);


        // All four bar layouts share the theme's topbar background drawable, and invalidate then
        // asks for a redraw with the new colors.
        Compat.setViewBackgroundDrawable(mTranslateLayout.findViewById(R.id.background), mKeyboardTheme.topbar.background);
        Compat.setViewBackgroundDrawable(mSuggestionsStripLayout.findViewById(R.id.suggestions_background), mKeyboardTheme.topbar.background);
        Compat.setViewBackgroundDrawable(mMenuStripLayout, mKeyboardTheme.topbar.background);
        Compat.setViewBackgroundDrawable(mEncryptionLayout.findViewById(R.id.background), mKeyboardTheme.topbar.background);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setSuggestions(final SuggestedWords suggestedWords,
                               final boolean isRtlLanguage) {
        // clear empties the strip and asks for the suggestion strip first, so the helper always
        // lays out into an empty strip.
        clear();
        mStripVisibilityGroup.setLayoutDirection(isRtlLanguage);
        mSuggestedWords = suggestedWords;
        mStartIndexOfMoreSuggestions = mLayoutHelper.layoutAndReturnStartIndexOfMoreSuggestions(
                getContext(), mSuggestedWords, mSuggestionsStrip, this);
        // A null or empty word list switches to the menu strip. For example, three suggestions
        // keep the suggestion strip visible and close the shortcut buttons if they are open.
        if (mSuggestedWords != null && mSuggestedWords.size() > 0) {
            mStripVisibilityGroup.showSuggestionsStrip();
            if (isFabOpen)
                hideFabOptions();
        } else {
            mStripVisibilityGroup.showMenuStrip();
        }
    }

    /**
     * Returns false in every case, and onSizeChanged does not use the result.
     */
    public boolean maybeShowImportantNoticeTitle() {
        return false;
    }

    /**
     * Removes the word and divider views from the strip and detaches the debug views. It then asks
     * for the suggestion strip, which stays as it is while mGiphyLayout or the theme search layout
     * is visible.
     */
    public void clear() {
        mSuggestionsStrip.removeAllViews();
        removeAllDebugInfoViews();
        mStripVisibilityGroup.showSuggestionsStrip();
    }

    /**
     * A debug view may sit in some parent other than mSuggestionsStrip, so each is removed from
     * its own parent; a view with no parent is skipped.
     */
    private void removeAllDebugInfoViews() {
        for (final View debugInfoView : mDebugInfoViews) {
            final ViewParent parent = debugInfoView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(debugInfoView);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Word views carry their suggestion index as an Integer tag. Views without one are
        // ignored, and so is an index past the current list, such as index 5 with three words.
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        final int index = (Integer) tag;
        if (index >= mSuggestedWords.size()) {
            return;
        }
        final SuggestedWords.SuggestedWordInfo wordInfo = mSuggestedWords.getInfo(index);
        // The chosen word goes to the listener returned by the inherited getListener.
        getListener().pickSuggestionManually(wordInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only when the width goes from zero or less to a positive value, that is, on the
        // first real layout.
        if (oldw <= 0 && w > 0) {
            maybeShowImportantNoticeTitle();
        }
    }

    /**
     * Implemented outside this class; when set, the doctor button reaches it through
     * showDoctorFix.
     */
    public interface DoctorClickListener {
        void onDoctorClick();
    }

    public interface SearchClickListener {
        void onSearchClick();
    }

    /**
     * Clears the strip and the options marker, then animates the boost, battery boost and CPU cool
     * buttons out one after another. Each fades in while sliding left from where the previous one
     * ended: with 48-pixel widths they move 0 to -48, -48 to -96 and -96 to -144, starting at 0,
     * 150 and 300 ms. The last ends at 500 ms and makes mMoreOptionsButton clickable again, as
     * does any cancel.
     */
    private void showFabOptions() {

        isFabOpen = true;

        clear();
        findViewById(R.id.options_notification).setVisibility(GONE);
        final List<View> views = new ArrayList<>();
        views.add(mBoostButton);
        views.add(mBatteryBoostButton);
        views.add(mCoolCpuButton);
        final PorterDuffColorFilter porterColorFilter = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.chevron_open);
        if (avd != null) {
            avd.setColorFilter(porterColorFilter);
            mMoreOptionsButton.setImageDrawable(avd);
            // The button stays unclickable until the last animation ends or one is cancelled; this
            // happens only when the chevron drawable was created.
            mMoreOptionsButton.setClickable(false);
            avd.start();
        }
        int viewsSize = views.size();
        int delayOffset = 0;
        int startXOffset = 0;
        int xOffset = 0;
        for (int i = 0; i < viewsSize; i++) {
            final View view = views.get(i);
            final int count = i;
            // xOffset adds this button's width before the animator is built, while startXOffset
            // adds it only afterwards, so each target lies one width past its start.
            xOffset += view.getWidth();
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", -startXOffset, -xOffset);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
            animSetXY.setDuration(FAB_ANIMATION_DURATION);
            animSetXY.setStartDelay(delayOffset);
            animSetXY.playTogether(fadeIn, translationX);
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each button becomes visible only when its delayed animation starts, so it
                    // does not show early at full alpha.
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (count == viewsSize - 1) {
                        mMoreOptionsButton.setClickable(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mMoreOptionsButton.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animSetXY.start();
            delayOffset += FAB_ANIMATION_DELAY;
            startXOffset += view.getWidth();

        }
    }

    /**
     * Reverses showFabOptions in the opposite order. The CPU cool button leaves first and the
     * boost button last. Each slides back to the point where its opening slide began, 0, -48 and
     * -96 with 48-pixel widths, while fading out, and becomes INVISIBLE when done.
     */
    public void hideFabOptions() {
        isFabOpen = false;
        final List<View> views = new ArrayList<>();
        views.add(mBoostButton);
        views.add(mBatteryBoostButton);
        views.add(mCoolCpuButton);

        // Starts at three delays, 450 ms, and drops before each use, giving start delays of 300,
        // 150 and 0 ms.
        int delayOffset = views.size() * FAB_ANIMATION_DELAY;
        int viewsSize = views.size();
        int xOffset = 0;
        mMoreOptionsButton.setClickable(false);
        // The closing chevron is swapped in after 450 ms, while the boost button, which runs from
        // 300 to 500 ms, is still fading.
        mMoreOptionsButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                final PorterDuffColorFilter porterColorFilter = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);
                AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.chevron_close);
                if (avd != null) {
                    avd.setColorFilter(porterColorFilter);
                    mMoreOptionsButton.setImageDrawable(avd);
                    avd.start();
                }
            }
        }, viewsSize * FAB_ANIMATION_DELAY);
        for (int i = 0; i < viewsSize; i++) {
            final View view = views.get(i);
            final int count = i;
            delayOffset -= FAB_ANIMATION_DELAY;

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            // With a single value, the animator starts from the view's current translationX, which
            // is where showFabOptions left it.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", -xOffset);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
            animSetXY.setDuration(FAB_ANIMATION_DURATION);
            animSetXY.setStartDelay(delayOffset);
            animSetXY.playTogether(fadeOut, translationX);
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                    // The first button has the longest start delay, so its end is the last one.
                    if (count == 0) {
                        mMoreOptionsButton.setClickable(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mMoreOptionsButton.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animSetXY.start();
            // Grows after the animator is built, so the first button returns to 0 and each later
            // one to minus the sum of the widths before it.
            xOffset += view.getWidth();

        }

    }

    /**
     * Cancels a toast that is still showing before making the new one, so only the latest message
     * is on screen.
     */
    private void showToast(final int messageId, final int duration) {
        if (mToast != null && mToast.getView() != null && mToast.getView().isShown()) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getContext(), messageId, duration);
        mToast.show();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Returning true marks the event as fully populated, so the default handling adds no text
        // from the child views.
        return true;
    }

    /**
     * Keeps the suggestion strip and the menu strip apart: showing one sets the other INVISIBLE,
     * so the bar height does not change when they swap.
     */
    private class StripVisibilityGroup {
        private final View mSuggestionsStripLayout;
        private final View mSuggestionsStrip;
        private final View mMenuStripLayout;

        public StripVisibilityGroup(final View suggestionStripLayout, final ViewGroup suggestionStrip, final View menuStripLayout) {
            mSuggestionsStripLayout = suggestionStripLayout;
            mSuggestionsStrip = suggestionStrip;
            mMenuStripLayout = menuStripLayout;
            showSuggestionsStrip();
        }

        /**
         * Direction is set on both the outer layout and the inner strip, so right-to-left words
         * are laid out from the right.
         */
        public void setLayoutDirection(boolean isRtlLanguage) {
            ViewCompat.setLayoutDirection(
                    mSuggestionsStripLayout, isRtlLanguage ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
            ViewCompat.setLayoutDirection(
                    mSuggestionsStrip, isRtlLanguage ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
        }

        public void showSuggestionsStrip() {
            // The null checks cover the call from this group's own constructor, which runs before
            // the outer class has looked up those layouts. While either search overlay is visible,
            // the strips are left as they are.
            if ((mGiphyLayout != null && mGiphyLayout.getVisibility() == VISIBLE) || (mThemeSearchLayout != null &&
                    mThemeSearchLayout.getVisibility() == VISIBLE)) {
                return;
            }
            mSuggestionsStripLayout.setVisibility(View.VISIBLE);
            mMenuStripLayout.setVisibility(View.INVISIBLE);
        }

        public void showMenuStrip() {
            mSuggestionsStripLayout.setVisibility(View.INVISIBLE);
            mMenuStripLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface Listener {
        public abstract void onOpenTranslateClicked();
    }

    /**
     * Callbacks for the encryption and incognito flow; the encryption send button passes the
     * encrypted text to onSendEncryptedText.
     */
    public interface TranslateListener extends RedrawListener {
        void showIncognitoPopup();

        void onShowIncognitoDecryptedView();

        void onSendEncryptedText(String encryptedText);
    }
}
