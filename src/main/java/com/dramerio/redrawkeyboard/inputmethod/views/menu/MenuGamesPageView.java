/*
 * Shows a keyboard menu page with three mutually exclusive panels: a Google sign-in prompt, a
 * network or connection error with a retry button, and signed-in content holding chest,
 * leaderboards and achievements buttons above a sorted achievement grid. setIsSignedIn stores the
 * sign-in flag and switches panels directly, while refresh first checks the network and then reads
 * that flag to pick a panel. Every tap is forwarded to the registered Listener objects, so the
 * view itself signs in to nothing and claims nothing. Achievement rows read mKeyboardTheme when
 * they bind, so setKeyboardTheme is expected before any achievements are shown.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.ImageManager;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class MenuGamesPageView extends FrameLayout {

    /**
     * Callbacks are notified in the order they were added. Duplicates are not filtered, so a
     * listener added twice hears every event twice.
     */
    private final List<Listener> mListeners = new ArrayList<>();

    private ImageButton mChestButton;
    private ImageButton mLeaderboardsButton;
    private ImageButton mAchievementsButton;

    private AchievementsAdapter mAchievementsAdapter;
    private ViewGroup mSignedInContent;

    private ViewGroup mRequestAccessContainer;
    private ProgressWheel mProgressWheel;

    private ViewGroup mNoInternetContainer;
    private TextView mNoInternetMessage;

    /**
     * Written only by setIsSignedIn and read by refresh to choose between the sign-in prompt and
     * the signed-in content. It starts false, so refresh shows the prompt until a caller reports a
     * sign-in.
     */
    private boolean signedInGoogle;

    public MenuGamesPageView(Context context) {
        super(context);
        init(context);
    }

    public MenuGamesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Same call the retry button makes: recheck the network, allow the prompt or content to show,
     * and report no timeout.
     */
    public void refreshContents() {
        refresh(true, false);
    }

    /**
     * The chest button passes icon 0, so it keeps the image from the layout and only its
     * background is recoloured. The adapter is rebound so that existing rows pick up the new text
     * and accent colours.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;

        setButtonTheme(mChestButton, keyboardTheme, 0);
        setButtonTheme(mLeaderboardsButton, keyboardTheme, R.drawable.ic_leaderboards_white);
        setButtonTheme(mAchievementsButton, keyboardTheme, R.drawable.ic_achievements_white);

        mAchievementsAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike refresh, this skips the network check and leaves the progress wheel as it is. It
     * hides the error panel and shows exactly one of the other two panels.
     */
    public void setIsSignedIn(boolean isSignedIn) {
        signedInGoogle = isSignedIn;
        mNoInternetContainer.setVisibility(GONE);
        mRequestAccessContainer.setVisibility(isSignedIn ? GONE : VISIBLE);
        mSignedInContent.setVisibility(isSignedIn ? VISIBLE : GONE);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * A null list is ignored, so the rows already shown stay in place.
     */
    public void setAchievements(List<AchievementModel> achievements) {
        mAchievementsAdapter.setAchievements(achievements);
    }

    /**
     * If no list has been loaded yet, the update is dropped. If a list is loaded but lacks this
     * id, the adapter throws IllegalArgumentException.
     */
    public void updateAchievement(AchievementModel achievement) {
        mAchievementsAdapter.updateAchievement(achievement);
    }

    /**
     * Set only by setKeyboardTheme. Row binding and row backgrounds dereference it without
     * checking.
     */
    private KeyboardThemeResources mKeyboardTheme;

    /**
     * The icon is tinted with MULTIPLY so its own shading stays, scaled by textPrimary. The
     * background uses SRC_IN, which keeps the shape's alpha but replaces its colour with primary.
     * An icon id of 0 means leave the current image.
     */
    private void setButtonTheme(ImageButton button, KeyboardThemeResources theme, int icon) {
        if (icon != 0) {
            button.setImageDrawable(loadTintedDrawable(
                    icon, theme.colorPalette.textPrimary, PorterDuff.Mode.MULTIPLY));
        }

        Compat.setViewBackgroundDrawable(button, loadTintedDrawable(
                R.drawable.kbd_games_button, theme.colorPalette.primary, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Inflation has to come first, because every findViewById below looks up children of the
     * inflated layout. The adapter is created here so that setKeyboardTheme can call
     * notifyDataSetChanged on it later.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_games, this);

        mSignedInContent = findViewById(R.id.signed_in_content);

        mAchievementsAdapter = initAchievementsContainer(context);

        mChestButton = initChestButton();
        mLeaderboardsButton = initLeaderboardsButton();
        mAchievementsButton = initAchievementsButton();

        mRequestAccessContainer = findViewById(R.id.request_access_container);
        mProgressWheel = findViewById(R.id.progress_wheel);

        mNoInternetContainer = findViewById(R.id.no_internet_container);
        mNoInternetMessage = findViewById(R.id.connection_error_text);
        android.widget.TextView button_retry = mNoInternetContainer.findViewById(R.id.button_retry);
        // Retry runs the same refresh as refreshContents, so a restored connection leads straight
        // to the prompt or the content.
        button_retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true, false);
            }
        });

        Button connectGoogle = mRequestAccessContainer.findViewById(R.id.connectGoogle);
        connectGoogle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With consent already stored, listeners are told at once. Otherwise they are told
                // here only when showEmailConsentDialog returns false, which happens after it
                // throws. On true, the dialog's agree button does the notifying. In the
                // overlay-permission branch no one is notified on this tap.
                if (!RedrawPreferences.getInstance().getEmailConsent()) {
                    if (!showEmailConsentDialog()) {
                        for (Listener listener : mListeners) {
                            listener.onSignInClicked();
                        }
                    }
                } else {
                    for (Listener listener : mListeners) {
                        listener.onSignInClicked();
                    }
                }
            }
        });

    }

    /**
     * Returns true when it has taken over the flow, either by showing the consent dialog or by
     * opening overlay settings. Returns false only when an exception was thrown, so the caller
     * signs in directly instead. The window type is set to an overlay type
     * (TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ALERT below that) before anything is
     * shown.
     */
    private boolean showEmailConsentDialog() {
        try {
            final Dialog dialog = new Dialog(getContext());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // From API 23 on, a missing draw-over-apps permission sends the user to this
                // package's system settings page. The dialog is not shown then, and the user has
                // to tap connect again after granting it. FLAG_ACTIVITY_NEW_TASK is required when
                // starting an activity from a context that is not an activity.
                if (!android.provider.Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    return true;
                }
            }

            dialog.setContentView(R.layout.dialog_email_consent_view);

            TextView infoText = dialog.findViewById(R.id.gdpr_info);
            infoText.setText(getContext().getString(R.string.gdpr_email_consent));

            Button btn_agree_consent = dialog.findViewById(R.id.btn_agree_consent);
            btn_agree_consent.setText(getContext().getString(R.string.gdpr_ok));

            btn_agree_consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Consent is saved before listeners run, so the next tap on connect skips the
                    // dialog entirely.
                    RedrawPreferences.getInstance().setEmailConsent(true);

                    for (Listener listener : mListeners) {
                        listener.onSignInClicked();
                    }
                }
            });

            dialog.show();

            return true;
        } catch (Exception ex) {

        }

        // Reached only from the catch block, so false tells the caller to notify listeners itself.
        return false;
    }

    /**
     * Hides all three panels first, so at most one ends up visible. Missing network wins over the
     * timeout flag, and every shown caller passes false for that flag anyway. Example: network up,
     * showRequestAccess true and signedInGoogle true leads to the signed-in content plus
     * onSignInClicked. With showRequestAccess false, all panels stay hidden.
     */
    private void refresh(boolean showRequestAccess, boolean showTimeoutError) {
        mRequestAccessContainer.setVisibility(GONE);
        mNoInternetContainer.setVisibility(GONE);
        mSignedInContent.setVisibility(GONE);

        // Show "No Internet connectivity" message
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.no_internet_msg));
            mProgressWheel.setVisibility(GONE);
            return;
        }

        // Show "Connection error".
        if (showTimeoutError) {
            mProgressWheel.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.connection_error_msg));
            return;
        }

        mNoInternetContainer.setVisibility(GONE);
        if (!showRequestAccess) {
            return;
        }

        // When already signed in, listeners get onSignInClicked again as if the connect button had
        // been tapped. The progress wheel is left untouched on this path.
        if (signedInGoogle) {
            mRequestAccessContainer.setVisibility(GONE);
            mSignedInContent.setVisibility(VISIBLE);

            for (Listener listener : mListeners) {
                listener.onSignInClicked();
            }
        } else {
            mProgressWheel.setVisibility(GONE);
            mSignedInContent.setVisibility(GONE);
            mRequestAccessContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Each of the three init*Button methods binds one layout button and passes its click to every
     * listener's matching callback.
     */
    private ImageButton initChestButton() {
        ImageButton button = findViewById(R.id.kb_chest_view);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners) {
                    listener.onChestClicked();
                }
            }
        });

        return button;
    }

    private ImageButton initLeaderboardsButton() {
        ImageButton button = findViewById(R.id.leaderboards_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners) {
                    listener.onLeaderboardsClicked();
                }
            }
        });

        return button;
    }

    private ImageButton initAchievementsButton() {
        ImageButton button = findViewById(R.id.achievements_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners) {
                    listener.onAchievementsClicked();
                }
            }
        });

        return button;
    }

    /**
     * A portrait configuration gives one column. Any other orientation gives two, with the
     * landscape item offset chosen to match. The column count is read once, when the view is
     * created.
     */
    private AchievementsAdapter initAchievementsContainer(Context context) {
        RecyclerView recyclerView = findViewById(R.id.achievements_container);

        AchievementsAdapter adapter = new AchievementsAdapter();
        recyclerView.setAdapter(adapter);

        int numOfColumns = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

        recyclerView.setLayoutManager(new GridLayoutManager(context, numOfColumns));
        // With auto-measure off, the layout manager does not size a wrap_content list from its
        // items.
        recyclerView.getLayoutManager().setAutoMeasureEnabled(false);

        recyclerView.addItemDecoration(new ItemOffsetDecoration(context,
                numOfColumns == 1 ? R.dimen.item_offset : R.dimen.item_offset_land));

        return adapter;
    }

    /**
     * Pads each item horizontally by mItemOffset pixels on both sides and adds no vertical gap.
     * With an 8px offset, items sit 8px from the edges and 16px apart between two columns.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // The dimension resource is resolved to whole pixels once, at construction.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Overwrites whatever the superclass call wrote, so only these horizontal offsets
            // apply.
            outRect.set(mItemOffset, 0, mItemOffset, 0);
        }
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById.
     */
    private static class AchievementViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView name;
        public final TextView description;
        public final TextView coinsRewardLabel;
        public final TextView coinsRewardLabelClaim;
        public final ImageView unlockedIcon;

        public AchievementViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            coinsRewardLabel = itemView.findViewById(R.id.coins_reward_label);
            coinsRewardLabelClaim = itemView.findViewById(R.id.coins_reward_label_claim);
            unlockedIcon = itemView.findViewById(R.id.unlocked_icon);
        }
    }

    /**
     * Sort order is: unlocked and unclaimed first, then unlocked and claimed, then locked with
     * nonzero progress, then locked with zero progress. Ties inside a group go by newer timestamp
     * first. Example: timestamps lhs 2000 and rhs 5000 give 3000, which is positive, so rhs comes
     * first. Clamping before the int cast keeps a huge difference from wrapping to the wrong sign.
     */
    private Comparator<AchievementModel> achievementModelComparator = new Comparator<AchievementModel>() {

        @Override
        public int compare(AchievementModel lhs, AchievementModel rhs) {

            // Two unlocked items with the same claimed state fall through all later checks and
            // reach the timestamp.
            if (lhs.isUnlocked() && rhs.isUnlocked()) {
                if (lhs.isClaimed() != rhs.isClaimed()) {
                    // display claimable achievements top
                    if (!lhs.isClaimed()) {
                        return -1;
                    } else if (!rhs.isClaimed()) {
                        return 1;
                    }
                }
            }


            // Exactly one item is unlocked here, and that one sorts first.
            if (lhs.isUnlocked() != rhs.isUnlocked()) {

                //pune active VS inactive
                if (lhs.isUnlocked()) {
                    return -1;
                } else if (rhs.isUnlocked()) {
                    return 1;
                }
            }

            // When both are locked, an item with progress sorts before one at zero. Two zeros or
            // two nonzero values fall through to the timestamp.
            if (!lhs.isUnlocked() && !rhs.isUnlocked()) {

                if ((lhs.getPercentage() != 0 && rhs.getPercentage() == 0) ||
                        (lhs.getPercentage() == 0 && rhs.getPercentage() != 0)) {
                    //dupa procent - cea 0 in jos
                    if (lhs.getPercentage() == 0) {
                        return 1;
                    } else if (rhs.getPercentage() == 0) {
                        return -1;
                    }
                }
            }

            //dupa data
            return (int) MathUtils.clamp(
                    rhs.getTimeStamp() - lhs.getTimeStamp(),
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

    };

    /**
     * Holds its own sorted copy of the achievements. A null list means no rows.
     */
    private class AchievementsAdapter
            extends RecyclerView.Adapter<AchievementViewHolder> {

        private List<AchievementModel> mAchievements;

        public void setAchievements(List<AchievementModel> achievements) {
            if (achievements == null) {
                return;
            }

            // Copying means sorting never reorders the caller's list.
            mAchievements = new ArrayList<>(achievements);
            Collections.sort(mAchievements, achievementModelComparator);

            notifyDataSetChanged();
        }

        public void updateAchievement(AchievementModel achievement) {
            if (mAchievements == null || mAchievements.size() == 0) {
                return;
            }

            int i = 0;
            // Linear search by id equality. The loop ends with i equal to size when no row
            // matches.
            while (i < mAchievements.size() && !mAchievements.get(i).getId().equals(achievement.getId())) {
                i++;
            }

            if (i == mAchievements.size()) {
                throw new IllegalArgumentException();
            }

            // The list is re-sorted because a change to unlocked or claimed can move the item. A
            // full rebind follows because its position may have changed.
            mAchievements.set(i, achievement);
            Collections.sort(mAchievements, achievementModelComparator);

            notifyDataSetChanged();
        }

        @Override
        public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View root = layoutInflater.inflate(R.layout.kbd_achievement_view, parent, false);

            return new AchievementViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final AchievementViewHolder holder, int position) {
            final AchievementModel achievement = mAchievements.get(position);

            // Unlocked items show their unlocked image. All others show the revealed image.
            Uri icon = achievement.isUnlocked() ?
                    achievement.getUnlockedImageUri() : achievement.getRevealedImageUri();
            // ImageManager delivers the loaded drawable to the listener, which puts it into this
            // holder's icon view.
            ImageManager.OnImageLoadedListener iconListener = new AchievementIconLoadedListener(holder.icon);
            ImageManager.create(holder.itemView.getContext()).loadImage(iconListener, icon);

            holder.name.setText(achievement.getName());
            holder.name.setTextColor(mKeyboardTheme.colorPalette.textAccent);
            holder.description.setText(achievement.getDescription());
            holder.description.setTextColor(mKeyboardTheme.colorPalette.textAccent);

            // The enabled flag selects the state in the row background. A disabled view does not
            // fire its click listener, so only unlocked rows, claimed or not, reach
            // onClaimAchievementClicked.
            holder.itemView.setEnabled(achievement.isUnlocked());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Listener listener : mListeners) {
                        listener.onClaimAchievementClicked(achievement);
                    }
                }
            });

            // Locked rows show the coin label only. Unlocked unclaimed rows show both labels.
            // Unlocked claimed rows hide both labels and show the check icon instead.
            holder.coinsRewardLabel.setVisibility(achievement.isUnlocked() && achievement.isClaimed() ? View.GONE : View.VISIBLE);
            holder.coinsRewardLabelClaim.setVisibility(achievement.isUnlocked() && !achievement.isClaimed() ? View.VISIBLE : View.GONE);

            // The coin label is enabled only when the reward can be claimed, which is unlocked and
            // not yet claimed.
            holder.coinsRewardLabel.setEnabled(achievement.isUnlocked() && !achievement.isClaimed());
            holder.coinsRewardLabel.setTextColor(mKeyboardTheme.colorPalette.textAccent);
            holder.coinsRewardLabelClaim.setTextColor(mKeyboardTheme.colorPalette.textAccent);

            holder.unlockedIcon.setVisibility(achievement.isUnlocked() && achievement.isClaimed() ? View.VISIBLE : View.GONE);

            // The coin count is formatted with the device locale's digits.
            Locale locale = holder.itemView.getContext().getResources().getConfiguration().locale;
            holder.coinsRewardLabel.setText(String.format(locale, "%d", achievement.getCoins()));

            // A fresh background is built for every bind, so rows never share one drawable's
            // state.
            Compat.setViewBackgroundDrawable(holder.itemView, makeAchievementDrawable());
        }

        /**
         * Disabled rows get the locked background untinted. Enabled rows get the unlocked
         * background recoloured to the theme accent. The two states are exclusive, so the order of
         * addState does not matter here.
         */
        private Drawable makeAchievementDrawable() {
            StateListDrawable stateList = new StateListDrawable();

            stateList.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(getContext(), R.drawable.kbd_achievement_background_locked_42dp));
            stateList.addState(new int[]{android.R.attr.state_enabled},
                    loadTintedDrawable(R.drawable.kbd_achievement_background_unlocked_42dp,
                            mKeyboardTheme.colorPalette.accent, PorterDuff.Mode.SRC_IN));

            return stateList;
        }

        @Override
        public int getItemCount() {
            // Returns zero until the first non-null setAchievements.
            return mAchievements != null ? mAchievements.size() : 0;
        }

    }

    /**
     * Binds one async image result to the ImageView that was captured when the load was requested.
     */
    private class AchievementIconLoadedListener implements ImageManager.OnImageLoadedListener {

        private final ImageView mIconView;

        public AchievementIconLoadedListener(ImageView iconView) {
            mIconView = iconView;
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            mIconView.setImageDrawable(drawable);
        }

    }

    /**
     * mutate() gives this drawable its own state, so the colour filter does not leak to other
     * users of the same resource.
     */
    private Drawable loadTintedDrawable(int id, int color, PorterDuff.Mode mode) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), id).mutate();
        drawable.setColorFilter(color, mode);
        return drawable;
    }

    /**
     * Receives every user action from the page. onSignInClicked also fires from refresh when the
     * user is already signed in.
     */
    public interface Listener {

        void onSignInClicked();

        void onChestClicked();

        void onLeaderboardsClicked();

        void onAchievementsClicked();

        void onClaimAchievementClicked(AchievementModel achievement);

    }

}
