/*
 * Base for store pages built on ContentFragment. Subclasses supply only getName, which also serves
 * as the page type. This class fixes the layout manager and gives a null-tolerant way to reach the
 * list's adapter.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.ContentFragment;

/**
 * A store page: a two-column grid of one kind of item. The tab's StoreItemActions come in the
 * arguments under "implementation".
 */
public abstract class StoreContentFragment extends ContentFragment {

    protected StoreItemActions mActions;

    public static Bundle getNewBundle(StoreItemActions actions) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("implementation", actions);
        return bundle;
    }

    /**
     * The page's content name, e.g. "trending" or "local".
     */
    protected abstract String getName();

    public String getType() {
        return getName();
    }

    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Returns null before the recycler view exists, so callers must handle a missing adapter.
        return mRecyclerView == null ? null : mRecyclerView.getAdapter();
    }

    @Override
    protected GridLayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }
}
