package com.dramerio.redrawkeyboard.app.googleapi;

import android.util.Log;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.GoogleRequestsListener;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's Google side. Google sign-in, Drive and Play Games are an outside service that is not
 * available here: this stand-in is never signed in, finds no Drive files and reports every sign-in
 * attempt as cancelled. The achievements the app hands out (coins gathered and spent, theme made,
 * app rated, app shared) are kept for real in RedrawPreferences; their coins count once claimed.
 */
public class GoogleApiHelper {

    private static final String TAG = "GoogleApiHelper";

    public static final String ACH_COINS_100 = "achievement_coins_100";
    public static final String ACH_COINS_1000 = "achievement_coins_1000";
    public static final String ACH_SPENT_1 = "achievement_first_purchase";
    public static final String ACH_SPENT_500 = "achievement_spent_500";
    public static final String ACH_CREATE_THEME = "achievement_create_theme";
    public static final String ACH_RATE_APP = "achievement_rate_app";
    public static final String ACH_SHARE_APP = "achievement_share_app";

    private static GoogleApiHelper sInstance;

    private boolean mAchievementsSynced;

    public static synchronized GoogleApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleApiHelper();
        }
        return sInstance;
    }

    private static ArrayList<AchievementModel> makeAchievements() {
        ArrayList<AchievementModel> list = new ArrayList<>();
        list.add(new AchievementModel(ACH_COINS_100, "Saver", "Gather 100 coins", 20, 100, null, null));
        list.add(new AchievementModel(ACH_COINS_1000, "Treasurer", "Gather 1000 coins", 100, 1000, null, null));
        list.add(new AchievementModel(ACH_SPENT_1, "First buy", "Spend coins in the store", 20, 1, null, null));
        list.add(new AchievementModel(ACH_SPENT_500, "Big spender", "Spend 500 coins", 100, 500, null, null));
        list.add(new AchievementModel(ACH_CREATE_THEME, "Designer", "Create a custom theme", 50, 1, null, null));
        list.add(new AchievementModel(ACH_RATE_APP, "Critic", "Rate the app", 50, 1, null, null));
        list.add(new AchievementModel(ACH_SHARE_APP, "Friendly", "Share the app", 50, 1, null, null));
        return list;
    }

    /** The stored achievements, created on first use. */
    public ArrayList<AchievementModel> getAchievements() {
        RedrawPreferences prefs = RedrawPreferences.getInstance();
        if (prefs.getAchievementsList() == null) {
            prefs.setListOfAchievements(makeAchievements());
        }
        return prefs.getAchievementsList();
    }

    /** Sets an achievement's progress and stores it when it changed. */
    private void progress(String id, int steps) {
        AchievementModel achievement = RedrawPreferences.getInstance().getAchievement(id);
        if (achievement == null) {
            getAchievements();
            achievement = RedrawPreferences.getInstance().getAchievement(id);
        }
        if (achievement != null && achievement.setSteps(steps)) {
            RedrawPreferences.getInstance().updateAchievement(achievement);
        }
    }

    /** Gathered and spent coins move the coin achievements. */
    public void checkMoneyAchievements(int gathered, int spent) {
        progress(ACH_COINS_100, gathered);
        progress(ACH_COINS_1000, gathered);
        progress(ACH_SPENT_1, spent);
        progress(ACH_SPENT_500, spent);
    }

    public void createThemeAchievement() {
        progress(ACH_CREATE_THEME, 1);
    }

    public void rateAppAchievement() {
        progress(ACH_RATE_APP, 1);
    }

    public void shareAppAchievement() {
        progress(ACH_SHARE_APP, 1);
    }

    /**
     * Claims an unlocked achievement: its coins join the coins from achievements. Returns false
     * when it is locked or already claimed.
     */
    public boolean claimAchievement(AchievementModel achievement) {
        RedrawPreferences prefs = RedrawPreferences.getInstance();
        AchievementModel stored = prefs.getAchievement(achievement.getId());
        if (stored == null || !stored.isUnlocked() || stored.isClaimed()) {
            return false;
        }
        stored.setClaimed();
        prefs.updateAchievement(stored);
        prefs.updateCoinsFromAchievments(prefs.getCoinsAchievementsFromPrefs() + stored.getCoins());
        return true;
    }

    public void setAchievementsSynced(boolean synced) {
        mAchievementsSynced = synced;
    }


    // --- Sign-in, Drive and token: the outside service is not available here. ---

    public boolean isDriveConnected() {
        return false;
    }

    public boolean shouldAutoReconnectGoogleApi() {
        return RedrawPreferences.getInstance().shouldAutoStartSignIn();
    }

    /** Sign-in cannot start here, so it counts as a cancelled attempt. */
    public void launchSetupGoogleAccountApp(boolean alwaysPrompt) {
        Log.i(TAG, "Google sign-in is not available; counted as cancelled");
        RedrawPreferences.getInstance().incrementSignInCancellations();
    }

    public void switchGoogleAccount() {
        launchSetupGoogleAccountApp(true);
    }

    public void signOutGoogleApi() {
        RedrawPreferences.getInstance().setCurrentGoogleAccountName(null);
    }

    /** Keeps the chosen account's name; without the outside service it never gets a token. */
    public void setAccountName(String accountName) {
        RedrawPreferences.getInstance().setCurrentGoogleAccountName(accountName);
    }

    public void retryToGetToken() {
        Log.i(TAG, "no token service; still signed out");
    }

    /** Never signed in to Drive: there are no documents or sheets. */
    public void getGoogleDocs(GoogleRequestsListener listener) {
        listener.onGoogleDocsComplete(Collections.<File>emptyList());
        listener.onGoogleSheetsComplete(Collections.<File>emptyList());
    }
}
