/*
 * Shows the keyboard languages list and loads its data through LanguageManager, asking for it in
 * onCreateView and releasing it in onDestroyView. Loaded lists come in through reloadLanguages,
 * which fills the LanguagesAdapter, while an empty result or a missing connection leads
 * checkInternet to show the no-network view. Between onCreate and onDestroy the fragment sits in
 * the shared RECHECKS_INTERNET collection, and the retry button notifies every member, each of
 * which then reloads or shows its offline state. A screen view is logged on resume, prefixed by
 * the optional root passed to newInstance.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.ContentFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.online.OnRecheckInternet;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

public class LanguagesFragment extends ContentFragment implements OnRecheckInternet {

    /**
     * Argument key for the analytics root name given to newInstance.
     */
    private static final String ARG_SCREEN_ROOT = "arg_screen_root";

    private View mNoNet;
    private Button mButtonRetry;

    public LanguagesFragment() {
    }

    /**
     * Passing the root through arguments keeps it when the system recreates the fragment.
     */
    public static LanguagesFragment newInstance(String screenRoot) {
        LanguagesFragment fragment = new LanguagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_ROOT, screenRoot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Membership lets a retry tap on any registered screen reach this fragment as well.
        RECHECKS_INTERNET.add(this);
    }

    @Override
    public void onDestroy() {
        RECHECKS_INTERNET.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_languages;
    }

    public void trackScreen() {
        if (!((MainActivity) getActivity()).showsFragment(R.id.nav_languages)) {
            return;
        }

        Bundle args = getArguments();
        // A missing or empty root logs the screen under its own name only.
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_SCREEN_ROOT))) {
            Analytics.getInstance().logScreen(args.getString(ARG_SCREEN_ROOT), "keyboard-languages");
        } else {
            Analytics.getInstance().logScreen("keyboard-languages");

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).updateUi(false, false, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mNoNet = view.findViewById(R.id.layout_no_net);
        if (mNoNet != null) {
            // Hidden until checkInternet or reloadLanguages decides what to show.
            mNoNet.setVisibility(View.INVISIBLE);
        }

        mButtonRetry = view.findViewById(R.id.button_retry);
        if (mButtonRetry != null) {
            mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every registered listener is told, not only this fragment.
                    for (OnRecheckInternet recheck : RECHECKS_INTERNET) {
                        recheck.onInternetRecheck();
                    }
                }
            });
        }

        // Each view creation starts a load, and onInternetRecheck can start another one.
        LanguageManager.getInstance().loadLanguages(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with loadLanguages in onCreateView: a download that completes later no longer
        // reaches this fragment.
        LanguageManager.getInstance().unloadLanguages(this);
        super.onDestroyView();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter starts from whatever list the manager holds at this point, and
        // reloadLanguages later replaces it.
        return new LanguagesAdapter(getActivity(), LanguageManager.getInstance().getLanguages());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A one-column grid lays the rows out as a plain vertical list.
        return new GridLayoutManager(getActivity(), 1);
    }

    @Override
    public void onInternetRecheck() {
        //Check Internet
        if (ContextUtils.isNetworkAvailable(getContext())) {
            LanguageManager.getInstance().loadLanguages(this);
        } else {
            checkInternet();
        }
    }

    public void reloadLanguages(List<Language> languages) {
        // A null or empty list counts as a failed load, and checkInternet then shows either the
        // offline view or, if the connection is back, the list again.
        if (languages == null || languages.size() == 0) {
            checkInternet();
            return;
        }
        // The views change only when the recycler holds a LanguagesAdapter; otherwise the call
        // does nothing.
        if (getRecyclerView().getAdapter() instanceof LanguagesAdapter) {
            mNoNet.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ((LanguagesAdapter) getRecyclerView().getAdapter()).update(languages);
        }
    }

    public void checkInternet() {

        // mNoNet is null before onCreateView has run, or when the layout has no layout_no_net
        // view.
        if (mNoNet == null) {
            return;
        }

        //Check Internet
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoNet.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
