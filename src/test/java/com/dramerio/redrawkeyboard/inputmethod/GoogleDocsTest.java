/*
 * Walks the keyboard menu to its Google tab under Robolectric against a local StoreServer that is
 * started per test and stopped in finally. The first test grants account permissions and overlay
 * drawing, clicks connect, agrees to the consent dialog, and answers SetupGoogleActivity with a
 * cancelled and then a successful account pick through pickAccount. After restarting input it
 * waits for the file list, taps a row and checks the typed link. The second test sets the account
 * directly on GoogleApiHelper and checks the list against the no_internet_container panel.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.SetupGoogleActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.MenuGooglePageView;
import com.dramerio.storeserver.StoreServer;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * K10's Google page: connect opens SetupGoogleActivity (a cancel stores nothing), a picked account
 * lists its Drive documents and sheets from the store server stand-in, a tap appends the link, and
 * sign-out offers connect again.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDocsTest {
    @Test
    public void connectPickTapAndSignOut() throws Exception {
        final StoreServer server = CoreTestSupport.startStoreServer();
        try {
            final Application app = RuntimeEnvironment.getApplication();
            // Permissions and overlay drawing are granted before any click, so the connect path
            // runs with them in place.
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
            ShadowSettings.setCanDrawOverlays(true);
            Robolectric.setupContentProvider(PicassoProvider.class);
            final KeyboardHarness keyboard = new KeyboardHarness();
            final View menuButton = keyboard.inputView.getSuggestionStripView().findViewById(R.id.menu_button_container);
            KeyboardHarness.click(menuButton);
            ((TabLayout) keyboard.inputView.getMenuView().findViewById(R.id.tabs_kbd_menu)).getTabAt(2).select();
            final MenuGooglePageView page = keyboard.inputView.getMenuView().getGooglePage();
            final View requestAccess = page.findViewById(R.id.request_access_container);
            // With no account stored, the request-access panel is visible.
            assertEquals(View.VISIBLE, requestAccess.getVisibility());

            KeyboardHarness.click(page.findViewById(R.id.connectGoogle));
            // Only the first connect shows a consent dialog; the second connect below goes to
            // setup without clicking agree.
            KeyboardHarness.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_consent));
            // A cancelled pick leaves the stored account name null.
            pickAccount(app, Activity.RESULT_CANCELED, null);
            assertNull(RedrawPreferences.getInstance().getGoogleAccountName());

            KeyboardHarness.click(page.findViewById(R.id.connectGoogle));
            pickAccount(app, Activity.RESULT_OK, "user@example.com");
            // Restarts the input view and reopens the menu after the account is stored, so the
            // page lists that account's files.
            keyboard.service.onStartInputView(keyboard.editorInfo, false);
            KeyboardHarness.click(menuButton);
            final RecyclerView files = page.findViewById(R.id.recycler_view);
            // Waits for three rows from the server; tapping the first one appends its document
            // link.
            CoreTestSupport.waitFor(() -> files.getAdapter().getItemCount() == 3);
            keyboard.layout();
            KeyboardHarness.click(files.getChildAt(0));
            assertEquals("https://docs.google.com/document/d/doc1/edit", keyboard.text());

            KeyboardHarness.click(page.findViewById(R.id.sign_out_google));
            assertEquals(View.VISIBLE, requestAccess.getVisibility());
        } finally {
            server.stop();
        }
    }

    /** An account with sheets and no documents: once the sheets arrive the no-files panel goes. */
    @Test
    public void sheetsAfterNoDocumentsHideTheNoFilesPanel() throws Exception {
        final StoreServer server = CoreTestSupport.startStoreServer();
        try {
            // Sets the account straight on the helper, skipping connect; the server answers this
            // account with a single sheet and no documents.
            GoogleApiHelper.getInstance().setAccountName("sheets@example.com");
            final KeyboardHarness keyboard = new KeyboardHarness();
            KeyboardHarness.click(keyboard.inputView.getSuggestionStripView().findViewById(R.id.menu_button_container));
            ((TabLayout) keyboard.inputView.getMenuView().findViewById(R.id.tabs_kbd_menu)).getTabAt(2).select();
            final MenuGooglePageView page = keyboard.inputView.getMenuView().getGooglePage();
            final RecyclerView files = page.findViewById(R.id.recycler_view);
            CoreTestSupport.waitFor(() -> files.getAdapter().getItemCount() == 1);
            // Once that one sheet row has arrived, the no_internet_container panel is gone and the
            // list is visible.
            assertEquals(View.GONE, page.findViewById(R.id.no_internet_container).getVisibility());
            assertEquals(View.VISIBLE, files.getVisibility());
        } finally {
            server.stop();
        }
    }

    /** SetupGoogleActivity, started by connect, gets this answer from the account picker. */
    private static void pickAccount(Application app, int result, String account) {
        // Takes the intent that the connect click started and checks that it targets
        // SetupGoogleActivity.
        final Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupGoogleActivity.class.getName(), setup.getComponent().getClassName());
        final SetupGoogleActivity activity = Robolectric.buildActivity(SetupGoogleActivity.class, setup).setup().get();
        // Setup starts the account picker for a result; the given code and account name, null on
        // cancel, are fed back to it, and the activity must then be finishing.
        final Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        assertEquals(true, activity.isFinishing());
    }
}
