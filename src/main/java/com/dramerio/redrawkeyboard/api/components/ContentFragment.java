/*
 * Base for a screen that shows one list. Subclasses supply the layout and the adapter and may
 * override the layout manager; onCreateView inflates the layout, finds the list and wires both in.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.online.OnRecheckInternet;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen made of one list: the layout (getLayout) holds a RecyclerView with id recycler_view,
 * which gets createLayoutManager() and createAdapter().
 */
public abstract class ContentFragment extends Fragment {

    /**
     * Screens that reload when the user retries after a lost connection. Each screen adds itself
     * while it exists.
     */
    public static final List<OnRecheckInternet> RECHECKS_INTERNET = new ArrayList<>();

    /**
     * Null until onCreateView runs, so getRecyclerView returns null before then.
     */
    protected RecyclerView mRecyclerView;

    protected abstract int getLayout();

    protected abstract RecyclerView.Adapter createAdapter();

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Vertical list by default; override it for a grid or a horizontal list.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain recycler_view, or the next line fails on null.
        View view = inflater.inflate(getLayout(), container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(createLayoutManager());
        // A new adapter each time the view is created, such as on return from the back stack.
        mRecyclerView.setAdapter(createAdapter());
        return view;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
