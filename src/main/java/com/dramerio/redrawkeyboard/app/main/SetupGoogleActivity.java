/*
 * Runs the Google setup flows as a short-lived activity. onCreate reads the launching intent's
 * extras and may start one or more of them: the account picker (after asking for GET_ACCOUNTS if
 * it is missing), a ConnectionResult resolution, or an authorization intent. Results come back
 * through onActivityResult and onRequestPermissionsResult. These two share the picked name in
 * mAccountName, so it survives the READ_CONTACTS request before being passed to GoogleApiHelper.
 * The account path goes picker, then READ_CONTACTS check, then setAccountName. The authorization
 * path asks GoogleApiHelper to retry its token only on RESULT_OK.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

/**
 * Runs the Google setup step chosen by the launching intent's extras. It closes once
 * GoogleApiHelper has the account name, an authorization result came back, or a result is not OK.
 */
public class SetupGoogleActivity extends Activity {

    /**
     * Extra keys read in onCreate; each key that is present starts its own flow, so one intent can
     * start several.
     */
    public static final String SETUP_ALWAYS_PROMPT_EXTRA = "setup_always_prompt_extra";
    public static final String SETUP_ACCOUNT_EXTRA = "setup_account_extra";
    public static final String SETUP_CONNECTION_RESULT = "setup_connection_result";
    public static final String SETUP_CONNECTION_ERROR = "setup_connection_error";
    public static final String SETUP_AUTH_TOKEN_ERROR = "setup_auth_token_error";
    /**
     * REQUEST_CODE_RESOLUTION and REQUEST_ACCOUNT_PICKER share one branch in onActivityResult, so
     * both results are read for KEY_ACCOUNT_NAME.
     */
    public static final int REQUEST_CODE_RESOLUTION = 1;
    public static final int REQUEST_AUTHORIZATION = 5;
    public static final int REQUEST_ACCOUNT_PICKER = 2;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;
    public static final int MY_PERMISSIONS_GET_ACCOUNTS = 4;
    /**
     * Keeps the picked name between onActivityResult and the READ_CONTACTS permission callback;
     * stays null if the result had no KEY_ACCOUNT_NAME.
     */
    private String mAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SETUP_ACCOUNT_EXTRA)) {
                // Without GET_ACCOUNTS the picker waits for the permission callback, which starts
                // it with ask set to false whatever SETUP_ALWAYS_PROMPT_EXTRA says.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            MY_PERMISSIONS_GET_ACCOUNTS);
                } else {
                    // An absent prompt extra counts as false.
                    final boolean promptUserForAccount =
                            extras.containsKey(SETUP_ALWAYS_PROMPT_EXTRA)
                                    ? extras.getBoolean(SETUP_ALWAYS_PROMPT_EXTRA)
                                    : false;
                    setupGoogleAccount(promptUserForAccount);
                }
            }
            // These are separate ifs, not else-ifs, so a connection or token extra starts another
            // activity even when the account flow has started.
            if (extras.containsKey(SETUP_CONNECTION_RESULT)) {
                setupConnectionResult(extras.getParcelable(SETUP_CONNECTION_RESULT));
            }
            if (extras.containsKey(SETUP_CONNECTION_ERROR)) {
                setupConnectionError(extras.getParcelable(SETUP_CONNECTION_ERROR));
            }
            if (extras.containsKey(SETUP_AUTH_TOKEN_ERROR)) {
                setupAuthTokenError(extras.getParcelable(SETUP_AUTH_TOKEN_ERROR));
            }
        }
    }

    public void setupGoogleAccount(final boolean ask) {
        // Limits the chooser to the "com.google" account type; ask makes it show even when only
        // one such account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, ask, null, null, null, null);
        try {
            startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {
            // When no picker activity exists, the exception is only reported and the activity
            // stays open.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setupConnectionResult(Parcelable parcelable) {
        try {
            // A parcelable of the wrong type throws ClassCastException, and null throws on the
            // call; both are only printed and leave the activity open.
            ConnectionResult result = (ConnectionResult) parcelable;
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupConnectionError(Parcelable parcelable) {
        try {
            Intent intent = (Intent) parcelable;
            startActivityForResult(intent, REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled like setupConnectionError; both results come back under REQUEST_AUTHORIZATION.
     */
    public void setupAuthTokenError(Parcelable parcelable) {
        try {
            Intent intent = (Intent) parcelable;
            startActivityForResult(intent, REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ACCOUNT_PICKER || requestCode == REQUEST_CODE_RESOLUTION) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK with no data or no extras leaves the activity open.
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                        mAccountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    }
                    // The name reaches GoogleApiHelper only once READ_CONTACTS is granted;
                    // otherwise onRequestPermissionsResult passes mAccountName on later.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        GoogleApiHelper.getInstance().setAccountName(mAccountName);
                        finish();
                    }
                }
            } else {
                // A cancelled picker or resolution closes without setting any account.
                finish();
            }
        } else if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                // Only an OK authorization retries the token; the activity closes either way.
                GoogleApiHelper.getInstance().retryToGetToken();
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoogleApiHelper.getInstance().setAccountName(mAccountName);
                    finish();
                } else if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS);
                    finish();
                }
                break;
            }
            case MY_PERMISSIONS_GET_ACCOUNTS: {
                // If GET_ACCOUNTS is denied, nothing starts and the activity stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupGoogleAccount(false);
                }
                break;
            }
            default:
                break;
        }
    }
}
