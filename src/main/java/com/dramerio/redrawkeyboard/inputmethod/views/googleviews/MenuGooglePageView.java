/*
 * Shows the user's Google Docs and Sheets in a grid and switches between loading, offline, error,
 * sign-in and empty states. refreshContents and the retry button call refresh, which checks the
 * network first. When Drive is connected and auto-reconnect is allowed, refresh asks
 * GoogleApiHelper for the files. Results arrive on the inner GoogleListener, which stores docs and
 * sheets in two lists and rebuilds the adapter's contents from both. The connect button puts an
 * email-consent dialog before sign-in, and registered Listeners are told each time sign-in setup
 * is launched.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuGooglePageView extends FrameLayout {

    /**
     * Called each time sign-in setup is launched, from the connect button or from the consent
     * dialog. Duplicates are not filtered, so a listener added twice is called twice.
     */
    private final List<Listener> mListeners = new ArrayList<>();
    /**
     * Latest results of the docs and sheets requests. Each list is replaced whole by its own
     * callback, so a later callback for one kind leaves the other kind's files in the grid.
     */
    private final List<File>     mGoogleDocs   = new ArrayList<>();
    private final List<File>     mGoogleSheets = new ArrayList<>();
    private TextView mNoInternetMessage;
    private TextView mRetryButton;
    private RelativeLayout            mSignOutLayout;
    private ProgressWheel             mProgressWheel;
    private ViewGroup                 mNoInternetContainer;
    private ViewGroup                 mRequestAccessContainer;
    private RecyclerView              mRecyclerView;
    private GoogleFilesRecyclerAdapter mGoogleItemsAdapter;
    /**
     * One callback object is reused for every request, so all results land in the two lists above.
     */
    private final GoogleListener mGoogleListener = new GoogleListener();

    public MenuGooglePageView(Context context) {
        super(context);
        init(context);
    }

    public MenuGooglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setAppendLinkListener(AppendLinkListener listener) {
        if (mGoogleItemsAdapter == null) {
            mGoogleItemsAdapter = (GoogleFilesRecyclerAdapter) mRecyclerView.getAdapter();
        }
        mGoogleItemsAdapter.setAppendLinkListener(listener);
    }

    public void setKeyboardTheme(KeyboardThemeResources res) {
        mProgressWheel.setBarColor(res.colorPalette.accent);
        mNoInternetMessage.setTextColor(res.colorPalette.textBackground);
    }

    public void refreshContents() {
        refresh(true, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout manager is rebuilt on every size change so the span count follows the current
        // orientation. Setting the adapter again makes the grid bind its items under the new
        // layout.
        mRecyclerView.setLayoutManager(makeLayoutManager());
        mRecyclerView.setAdapter(mGoogleItemsAdapter);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_google_page, this);
        mProgressWheel = findViewById(R.id.progress_wheel);
        mNoInternetContainer = findViewById(R.id.no_internet_container);
        mNoInternetMessage = mNoInternetContainer.findViewById(R.id.connection_error_text);
        mRequestAccessContainer = findViewById(R.id.request_access_container);

        mRecyclerView = findViewById(R.id.recycler_view);
        mGoogleItemsAdapter = new GoogleFilesRecyclerAdapter();
        mRecyclerView.setAdapter(mGoogleItemsAdapter);

        mRetryButton = mNoInternetContainer.findViewById(R.id.button_retry);
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry asks for a reconnect, so once the network is back and Drive is connected
                // the page goes straight to loading files.
                refresh(true, false);
            }
        });
        // The sign-out and switch-account row sits inside the no-internet container and is made
        // visible only by the empty-files state.
        mSignOutLayout = mNoInternetContainer.findViewById(R.id.layout_sign_out);
        Button signOutBtn = mNoInternetContainer.findViewById(R.id.sign_out_google);
        signOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleApiHelper.getInstance().signOutGoogleApi();
            }
        });
        Button switchAccountBtn = mNoInternetContainer.findViewById(R.id.switch_account_google);
        switchAccountBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleApiHelper.getInstance().switchGoogleAccount();
            }
        });

        Button connect = mRequestAccessContainer.findViewById(R.id.connectGoogle);
        connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without stored consent the dialog is shown first, and sign-in continues from its
                // OK button. showEmailConsentDialog returns false only when building or showing it
                // throws; setup is then launched at once, as if consent were stored.
                if (!RedrawPreferences.getInstance().getEmailConsent()) {
                    if (!showEmailConsentDialog(true)) {
                        GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                        for (MenuGooglePageView.Listener listener : mListeners) {
                            listener.onSignInClicked();
                        }
                    }
                } else {
                    GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                    for (MenuGooglePageView.Listener listener : mListeners) {
                        listener.onSignInClicked();
                    }
                }
            }
        });
    }


    private RecyclerView.LayoutManager makeLayoutManager() {
        final int orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape gives three columns and any other orientation two. For example, in portrait
        // spanCount is 2, so a full-row item returns 2 and every other item returns 1.
        final int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        GridLayoutManager layout = new GridLayoutManager(getContext(), spanCount);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 1 take the full row
                return mGoogleItemsAdapter.getItemViewType(position) != 1 ? 1 : spanCount;
            }
        });
        return layout;
    }

    /**
     * No network takes priority over both arguments, so refresh(false, true) while offline still
     * shows the no-internet message. Otherwise error shows the connection-error message with
     * retry. With reconnect, a connected Drive that may auto-reconnect gets the spinner and the
     * docs request. Every other case shows the request-access container.
     */
    private void refresh(boolean reconnect, boolean error) {
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mRequestAccessContainer.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.no_internet_msg));
            mProgressWheel.setVisibility(GONE);
            mSignOutLayout.setVisibility(GONE);
            mRetryButton.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            return;
        }

        if (error) {
            mRecyclerView.setVisibility(GONE);
            mRequestAccessContainer.setVisibility(GONE);
            mProgressWheel.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.connection_error_msg));
            mSignOutLayout.setVisibility(GONE);
            mRetryButton.setVisibility(VISIBLE);
        } else {
            mNoInternetContainer.setVisibility(GONE);
            if (reconnect) {
                GoogleApiHelper googleHelper = GoogleApiHelper.getInstance();
                // Both checks must pass. A connected Drive whose auto-reconnect is off still falls
                // to the request-access screen, and the user must press connect again.
                if (googleHelper.isDriveConnected() && googleHelper.shouldAutoReconnectGoogleApi()) {
                    mProgressWheel.setVisibility(VISIBLE);
                    mRequestAccessContainer.setVisibility(GONE);
                    mRecyclerView.setVisibility(VISIBLE);
                    GoogleApiHelper.getInstance().getGoogleDocs(mGoogleListener);
                } else {
                    mProgressWheel.setVisibility(GONE);
                    mRecyclerView.setVisibility(GONE);
                    mRequestAccessContainer.setVisibility(VISIBLE);
                }
            } else {
                mNoInternetContainer.setVisibility(GONE);
                mProgressWheel.setVisibility(GONE);
                mRecyclerView.setVisibility(GONE);
                mRequestAccessContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns true when either the dialog or the overlay-permission screen was shown, and false if
     * any exception was thrown, so the caller can fall back to launching setup. showSignInLayout
     * picks what OK does next: launch setup and notify listeners, or go straight to loading files.
     */
    public boolean showEmailConsentDialog(boolean showSignInLayout) {
        try {
            final Dialog dialog = new Dialog(getContext());
            // The dialog gets an overlay window type: the newer constant from Android O, and the
            // older system-alert type before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M, overlay windows need the user's permission. Without it, the
                // system settings screen for this package opens instead and the dialog is never
                // shown, so the user must press connect again after granting it.
                if (!Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    // NEW_TASK lets the settings screen start from a context that is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return true;
                }
            }
            dialog.setContentView(R.layout.dialog_email_consent_view);
            TextView infoTxt = dialog.findViewById(R.id.gdpr_info);
            infoTxt.setText(getContext().getString(R.string.gdpr_docs_consent));
            Button buttonOk = dialog.findViewById(R.id.btn_agree_consent);
            buttonOk.setText(getContext().getString(R.string.gdpr_ok));
            buttonOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Consent is stored before going on, so later connect presses skip the dialog.
                    RedrawPreferences.getInstance().setEmailConsent(true);
                    if (showSignInLayout) {
                        GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                        for (MenuGooglePageView.Listener listener : mListeners) {
                            listener.onSignInClicked();
                        }
                    } else {
                        showConnectingLayout();
                    }
                }
            });
            dialog.show();
            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Shows the spinner and the grid, then starts the docs request. The first completion callback
     * to arrive hides the spinner, and a failure callback switches to the error state.
     */
    public void showConnectingLayout() {
        mProgressWheel.setVisibility(VISIBLE);
        mRequestAccessContainer.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
        GoogleApiHelper.getInstance().getGoogleDocs(mGoogleListener);
    }

    /**
     * Runs after each callback, so the grid can show docs before sheets arrive. The empty state
     * reuses the no-internet container, hiding retry and showing sign-out and switch account. It
     * can appear after the first callback if that list is empty and the other has not arrived yet;
     * it is hidden again once a callback brings files.
     */
    private void refreshRecyclerFiles() {
        GoogleFilesRecyclerAdapter gfa = (GoogleFilesRecyclerAdapter) mRecyclerView.getAdapter();
        // Docs are added before sheets, so the grid lists every doc ahead of every sheet.
        List<File> files = new ArrayList<>();
        files.addAll(mGoogleDocs);
        files.addAll(mGoogleSheets);
        gfa.setFiles(files);

        if (files.size() == 0) {
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(R.string.google_docs_no_files_text);
            mRetryButton.setVisibility(GONE);
            mSignOutLayout.setVisibility(View.VISIBLE);
        } else {
            mNoInternetContainer.setVisibility(GONE);
        }
    }

    public interface Listener {
        void onSignInClicked();
    }

    private class GoogleListener implements GoogleRequestsListener {

        @Override
        public void onGoogleDocsComplete(List<File> files) {
            // Any completion hides the spinner, even while the other kind is still loading.
            mProgressWheel.setVisibility(GONE);
            mGoogleDocs.clear();
            mGoogleDocs.addAll(files);
            refreshRecyclerFiles();
        }

        @Override
        public void onGoogleSheetsComplete(List<File> files) {
            mProgressWheel.setVisibility(GONE);
            mGoogleSheets.clear();
            mGoogleSheets.addAll(files);
            refreshRecyclerFiles();
        }

        @Override
        public void onGoogleDocsFailed() {
            // A failure of either request replaces the page with the error state and hides files
            // the other request already brought. If the network has dropped, the no-internet
            // message is shown instead.
            refresh(false, true);
        }

        @Override
        public void onGoogleSheetsFailed() {
            refresh(false, true);
        }

        @Override
        public void onSignOutDocs() {
            // Sign-out returns the page to the request-access screen without trying to reconnect.
            refresh(false, false);
        }

        @Override
        public void onTranslateTextComplete(String translatedText, String language) {
            //not handled here
        }

        @Override
        public void onTranslateTextComplete(List<String> translatedTexts, String language) {
            //not handled here
        }
    }
}
