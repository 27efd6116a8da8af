/*
 * A preference screen for MainActivity takes its XML resource id and analytics screen name from
 * the arguments built in newInstance. It pads and margins the preference list, and adjusts
 * MainActivity's UI and keyboard button across lifecycle calls. On resume it logs the screen, but
 * only when the settings page is the one shown. From onCreate to onDestroy it listens to
 * RedrawPreferences, so the auto-correct and predictions switches follow changes made elsewhere.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

public class SettingsFragment extends PreferenceFragmentCompat
        implements RedrawPreferences.Listener {

    public static final String ARG_SCREEN_ROOT = "screen_root";
    public static final String ARG_CONTENT_TYPE = "content_type";


    /**
     * contentType is the preference XML resource id to inflate, with 0 giving an empty screen;
     * screenRoot is the name used when logging the screen.
     */
    public static SettingsFragment newInstance(int contentType, String screenRoot) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT_TYPE, contentType);
        args.putString(ARG_SCREEN_ROOT, screenRoot);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            RecyclerView recyclerView = getListView();
            // The cast requires the list to sit in a FrameLayout; the same side-margin dimension
            // is applied to the left and right.
            FrameLayout.LayoutParams recyclerViewLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerViewLayoutParams.setMargins((int) getResources().getDimension(R.dimen.margins_layout_sides_settings), 0, (int) getResources().getDimension(R.dimen.margins_layout_sides_settings), 0);

            if(recyclerView != null) {
                //Set padding to recyclerView.
                recyclerView.setPadding((int) getResources().getDimension(R.dimen.padding_preferences), 0,
                        (int) getResources().getDimension(R.dimen.padding_preferences),
                        (int) getResources().getDimension(R.dimen.screen_bottom_padding));
            }
        }


        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        // When the keyboard is showing, the toggle button is hidden and the keyboard button is
        // disabled.
        mainActivity.updateUi(false, false, false, true);
        if (mainActivity.isKeyboardVisible()) {
            mainActivity.findViewById(R.id.button_toggle_keyboard).setVisibility(View.INVISIBLE);
            mainActivity.disableKeyboardFab();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for the fragment's life, so preference changes made elsewhere, also
        // while it is paused, reach onPreferenceChanged.
        RedrawPreferences.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so no change callback reaches a fragment that is being
        // destroyed.
        RedrawPreferences.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle args = getArguments();
        // The arguments must be set, as newInstance does; a zero contentType leaves the screen
        // without preferences.
        int contentType = args.getInt(ARG_CONTENT_TYPE);
        if (contentType != 0) {
            addPreferencesFromResource(contentType);
            getPreferenceManager();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).enableKeyboardFab();
        trackScreen();
    }

    public void trackScreen() {
        MainActivity activity = (MainActivity) getActivity();
        // Logs nothing unless nav_settings is the shown page; a non-empty screen root is logged
        // with "settings" as the second argument, otherwise "settings" alone is logged.
        if (!activity.showsFragment(R.id.nav_settings)) return;

        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_SCREEN_ROOT))) {
            Analytics.getInstance().logScreen(
                    args.getString(ARG_SCREEN_ROOT),
                    "settings"
            );
        } else {
            Analytics.getInstance().logScreen("settings");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ((MainActivity) getActivity()).enableKeyboardFab();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ((MainActivity) getActivity()).enableKeyboardFab();
    }

    @Override
    public void onPreferenceChanged(int key) {
        // The key is a string resource id. Each handled case looks up its switch by a literal key
        // and, if the result is a SwitchPreferenceCompat, aligns it with RedrawPreferences; a
        // missing preference or any other key is ignored.
        switch(key) {
            case(R.string.pref_key_auto_correct): {
                Preference prefAutoCorrect = findPreference("pref_auto_correct");
                if(prefAutoCorrect instanceof SwitchPreferenceCompat) {
                    SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat)prefAutoCorrect;
                    // setChecked runs only when the switch differs from the stored value, so a
                    // change that came from this switch is not written back again.
                    if(switchPref.isChecked() != RedrawPreferences.getInstance().isAutoCorrectEnabled()) {
                        switchPref.setChecked(RedrawPreferences.getInstance().isAutoCorrectEnabled());
                    }
                }
            }
            break;

            case(R.string.pref_key_predictions): {
                Preference prefPredictions = findPreference("pref_predictions");
                if(prefPredictions instanceof SwitchPreferenceCompat) {
                    SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat)prefPredictions;
                    if(switchPref.isChecked() != RedrawPreferences.getInstance().isWordPredictionsEnabled()) {
                        switchPref.setChecked(RedrawPreferences.getInstance().isWordPredictionsEnabled());
                    }
                }
            }
            break;
        }
    }
}
