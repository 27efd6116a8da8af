/*
 * Keeps achievement progress and Google account state in RedrawPreferences behind one lazily
 * created singleton. The progress calls pass absolute counts to progress(), which seeds the
 * default list when needed. Claiming moves an unlocked achievement's coins into the achievement
 * coin total exactly once. The account name doubles as the signed-in flag: setAccountName stores
 * it, signOutGoogleApi clears it and tells the last docs listener, and getGoogleDocs lists that
 * account's files on a worker thread and reports back on the main thread.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.GoogleRequestsListener;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Google side. Google sign-in and its token service are an outside service that is not
 * available here: an account picked in SetupGoogleActivity counts as signed in, and its Drive
 * documents and sheets are listed by the Drive client from the drive_root_url setting (the store
 * server stand-in). Play Games is not rebuilt. The achievements the app hands out (coins gathered
 * and spent, theme made, app rated, app shared) are kept for real in RedrawPreferences; their coins
 * count once claimed.
 */
public class GoogleApiHelper {

    private static final String TAG = "GoogleApiHelper";

    /**
     * These ids are the keys that RedrawPreferences stores each achievement under; progress and
     * claimAchievement look achievements up by them.
     */
    public static final String ACH_COINS_100 = "achievement_coins_100";
    public static final String ACH_COINS_1000 = "achievement_coins_1000";
    public static final String ACH_SPENT_1 = "achievement_first_purchase";
    public static final String ACH_SPENT_500 = "achievement_spent_500";
    public static final String ACH_CREATE_THEME = "achievement_create_theme";
    public static final String ACH_RATE_APP = "achievement_rate_app";
    public static final String ACH_SHARE_APP = "achievement_share_app";

    private static GoogleApiHelper sInstance;

    private boolean mAchievementsSynced;
    /** The Google page asking for files, told when the account signs out. */
    private GoogleRequestsListener mDocsListener;

    /**
     * Synchronized so that two threads arriving on the first call cannot create two instances.
     */
    public static synchronized GoogleApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleApiHelper();
        }
        return sInstance;
    }

    /**
     * Arguments are id, name, description, coin reward and total steps, with no images. The coin
     * totals equal their thresholds, so raw counts map straight onto steps. For example, 150
     * gathered clamps to 100 and unlocks Saver, while Treasurer sits at 15%.
     */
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
        // A null list means the defaults were never stored. After seeding, the stored list is read
        // back and returned.
        if (prefs.getAchievementsList() == null) {
            prefs.setListOfAchievements(makeAchievements());
        }
        return prefs.getAchievementsList();
    }

    /** Sets an achievement's progress and stores it when it changed. */
    private void progress(String id, int steps) {
        // When the id is not stored yet, the list is seeded once and the lookup is retried. An id
        // missing from the defaults stays null and is ignored.
        AchievementModel achievement = RedrawPreferences.getInstance().getAchievement(id);
        if (achievement == null) {
            getAchievements();
            achievement = RedrawPreferences.getInstance().getAchievement(id);
        }
        // setSteps returns false for unlocked achievements and unchanged counts, so preferences
        // are written only on a real change.
        if (achievement != null && achievement.setSteps(steps)) {
            RedrawPreferences.getInstance().updateAchievement(achievement);
        }
    }

    /** Gathered and spent coins move the coin achievements. */
    public void checkMoneyAchievements(int gathered, int spent) {
        // Both arguments are running totals, not increments. A smaller total than before lowers
        // the progress of an achievement that is not yet unlocked.
        progress(ACH_COINS_100, gathered);
        progress(ACH_COINS_1000, gathered);
        progress(ACH_SPENT_1, spent);
        progress(ACH_SPENT_500, spent);
    }

    public void createThemeAchievement() {
        // The total is one step, so the first call unlocks the achievement and later calls change
        // nothing; the same holds for rating and sharing.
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
        // The stored copy is checked rather than the argument, so a stale copy held by a screen
        // cannot claim twice.
        AchievementModel stored = prefs.getAchievement(achievement.getId());
        if (stored == null || !stored.isUnlocked() || stored.isClaimed()) {
            return false;
        }
        // The claimed flag is saved before the coins are added, so a repeat call stops at the
        // check above. For example, Saver's 20 coins turn an achievement total of 50 into 70.
        stored.setClaimed();
        prefs.updateAchievement(stored);
        prefs.updateCoinsFromAchievments(prefs.getCoinsAchievementsFromPrefs() + stored.getCoins());
        return true;
    }

    public void setAchievementsSynced(boolean synced) {
        mAchievementsSynced = synced;
    }


    // --- Sign-in and Drive: a picked account counts as signed in; there is no token service. ---

    public boolean isDriveConnected() {
        // Only a non-null stored account name counts as connected; no token is checked.
        return RedrawPreferences.getInstance().getGoogleAccountName() != null;
    }

    public boolean shouldAutoReconnectGoogleApi() {
        return RedrawPreferences.getInstance().shouldAutoStartSignIn();
    }

    /** SetupGoogleActivity picks the account; it hands it back through setAccountName. */
    public void launchSetupGoogleAccountApp(boolean alwaysPrompt) {
        Context context = RedrawPreferences.getInstance().getContext();
        // The context comes from the preferences rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is needed to start the activity.
        context.startActivity(new Intent(context, SetupGoogleActivity.class)
                .putExtra(SetupGoogleActivity.SETUP_ACCOUNT_EXTRA, true)
                .putExtra(SetupGoogleActivity.SETUP_ALWAYS_PROMPT_EXTRA, alwaysPrompt)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void switchGoogleAccount() {
        // Always prompting lets the user pick a different account even when one is already stored.
        launchSetupGoogleAccountApp(true);
    }

    public void signOutGoogleApi() {
        // The name is cleared first, so isDriveConnected already returns false when the listener
        // reacts.
        RedrawPreferences.getInstance().setCurrentGoogleAccountName(null);
        if (mDocsListener != null) {
            mDocsListener.onSignOutDocs();
        }
    }

    public void setAccountName(String accountName) {
        RedrawPreferences.getInstance().setCurrentGoogleAccountName(accountName);
        // Turning auto sign-in on makes shouldAutoReconnectGoogleApi return true from now on.
        RedrawPreferences.getInstance().updateStartAutoSignIn(true);
    }

    public void retryToGetToken() {
        Log.i(TAG, "no token service; a picked account needs none");
    }

    /** The account's documents and sheets, listed apart off the main thread; null lists failed. */
    public void getGoogleDocs(final GoogleRequestsListener listener) {
        // Remembered so that a later signOutGoogleApi can tell this page.
        mDocsListener = listener;
        final Context context = RedrawPreferences.getInstance().getContext();
        // No request initializer is passed, so requests carry no credentials and go to the host
        // named by drive_root_url.
        final Drive drive = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setRootUrl(context.getString(R.string.drive_root_url))
                .setApplicationName(context.getString(R.string.app_name)).build();
        // The owner is read on the calling thread, so a sign-out during the listing does not
        // change the query.
        final String owner = RedrawPreferences.getInstance().getGoogleAccountName();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two lists are fetched one after the other on the same thread, and a failure
                // of one does not stop the other.
                final List<File> docs = listFiles(drive, "application/vnd.google-apps.document", owner);
                final List<File> sheets = listFiles(drive, "application/vnd.google-apps.spreadsheet", owner);
                // Results are posted to the main looper, so listener callbacks run on the UI
                // thread, documents always before sheets.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (docs == null) {
                            listener.onGoogleDocsFailed();
                        } else {
                            listener.onGoogleDocsComplete(docs);
                        }
                        if (sheets == null) {
                            listener.onGoogleSheetsFailed();
                        } else {
                            listener.onGoogleSheetsComplete(sheets);
                        }
                    }
                });
            }
        }).start();
    }

    private static List<File> listFiles(Drive drive, String mimeType, String owner) {
        try {
            // The query keeps one mime type, files owned by the account and files outside the
            // trash. setFields limits each file to id, name, mime type and view link.
            List<File> files = drive.files().list()
                    .setQ("mimeType='" + mimeType + "' and '" + owner + "' in owners and trashed=false")
                    .setFields("files(id,name,mimeType,webViewLink)").execute().getFiles();
            // A missing file list becomes an empty list, so null keeps meaning only that the
            // request failed.
            return files != null ? files : new ArrayList<File>();
        } catch (IOException e) {
            Log.w(TAG, "Drive files list failed", e);
            return null;
        }
    }
}
