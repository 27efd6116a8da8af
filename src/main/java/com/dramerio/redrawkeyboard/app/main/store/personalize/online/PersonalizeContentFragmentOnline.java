/*
 * Shows one kind of online personalize content (wallpapers, fonts or sounds, picked by a type
 * argument) as a grid in a store tab. newInstance puts the type and the actions implementation
 * into the arguments, and onCreate reads them back into mType and mActions. createAdapter, refresh
 * and refreshItems each ask OnlineStoreLoader for items of type getName(). Their callbacks pass
 * the result through updateAdapterThemes, which wraps each StoreItemInfo for
 * PersonalizeAdapterOnline. The adapter's current animation position is saved with the instance
 * state, then reapplied and scrolled to on restore and on resume.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.online;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.online.ContentFragmentOnline;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeContentFragmentOnline extends ContentFragmentOnline {
    /*
    Content type
     */
    public static final String CONTENT_TYPE_WALLPAPERS = "wallpapers";
    public static final String CONTENT_TYPE_FONTS = "fonts";
    public static final String CONTENT_TYPE_SOUNDS = "sounds";
    /**
     * Bundle key for the adapter's current animation position; onSaveInstanceState writes it and
     * onViewStateRestored reads it back.
     */
    private static final String STATE_KEY_CURRENT_ANIMATION_VIEW = "key";
    /**
     * Argument key for the content type; its value becomes mType, which getName() returns and
     * which is sent to OnlineStoreLoader.
     */
    private static final String ARG_TYPE = "fragment_type";
    private int lastAnimationView;
    private String mType;

    public PersonalizeContentFragmentOnline() {
    }

    /**
     * Use this factory rather than the bare constructor, since onCreate reads the type and the
     * "implementation" entry from the arguments built here.
     */
    public static PersonalizeContentFragmentOnline newInstance(String type,
                                                               StoreItemActions implementation) {
        PersonalizeContentFragmentOnline fragment = new PersonalizeContentFragmentOnline();
        Bundle bundle = getNewBundle(implementation);
        bundle.putString(ARG_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing type falls back to wallpapers; with no arguments at all, mType stays null
            // and getName() returns null.
            mType = getArguments().getString(ARG_TYPE, CONTENT_TYPE_WALLPAPERS);
            mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the adapter's own current animation position and scrolls to it; -1 means no
        // item is animating, so nothing is done.
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof PersonalizeAdapterOnline) {
            PersonalizeAdapterOnline currentAdapter = (PersonalizeAdapterOnline) adapter;
            int currentAnimationView = currentAdapter.getCurrentAnimationView();
            if (currentAnimationView != -1) {
                currentAdapter.setCurrentAnimationView(currentAnimationView);
                mRecyclerView.scrollToPosition(currentAnimationView);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof PersonalizeAdapterOnline) {
            PersonalizeAdapterOnline currentAdapter = (PersonalizeAdapterOnline) adapter;
            // Only written when the adapter is a PersonalizeAdapterOnline; otherwise the key is
            // absent and onViewStateRestored reads the default -1 and skips restoring.
            state.putInt(STATE_KEY_CURRENT_ANIMATION_VIEW,
                    currentAdapter.getCurrentAnimationView());
            lastAnimationView = currentAdapter.getCurrentAnimationView();
        }

    }

    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        // state is null when there is nothing saved, as on first creation.
        if (state == null) {
            return;
        }
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof PersonalizeAdapterOnline) {
            PersonalizeAdapterOnline currentAdapter = (PersonalizeAdapterOnline) adapter;
            int currentAnimationView =
                    state.getInt(STATE_KEY_CURRENT_ANIMATION_VIEW, -1);
            if (currentAnimationView != -1) {
                currentAdapter.setCurrentAnimationView(currentAnimationView);
                mRecyclerView.scrollToPosition(currentAnimationView);
                // Rebinds that row so it is drawn with the restored animation position, not the
                // state it was last bound with.
                currentAdapter.notifyItemChanged(currentAnimationView);
            }
        }
    }

    @Override
    protected void refresh(boolean forceReload, String type) {
        // mNoNet is the no-network view; without it the method logs and does nothing, not even a
        // reload.
        if (mNoNet == null) {
            Log.e("PersonalizeContentFragm", "layout for error is null");
            return;
        }
        // Offline: show the error view and clear the list by passing null; online: hide the error
        // view and reload only when forceReload is true.
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = getRecyclerAdapter();
            if (adapter instanceof PersonalizeAdapterOnline) {
                ((PersonalizeAdapterOnline) adapter).updateItems(null);
            }
        } else {
            mNoNet.setVisibility(View.INVISIBLE);
            if (forceReload) {
                // The adapter is looked up again when the reply arrives, not captured at request
                // time, and the update is skipped if it is not a PersonalizeAdapterOnline.
                OnlineStoreLoader.getInstance()
                        .getPersonalize(0, getName(), new OnlineStoreLoader.Callback() {
                            @Override
                            public void onCallback(List<StoreItemInfo> items) {
                                RecyclerView.Adapter adapter = getRecyclerAdapter();
                                if (adapter instanceof PersonalizeAdapterOnline) {
                                    updateAdapterThemes((PersonalizeAdapterOnline) adapter, items);
                                }
                            }

                            @Override
                            public String getType() {
                                return getName();
                            }
                        });
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is returned empty at once and filled when the loader's callback fires; the
        // host activity must be a MainActivity for this cast.
        PersonalizeAdapterOnline adapter = new PersonalizeAdapterOnline((MainActivity)
                getActivity());
        OnlineStoreLoader.getInstance().getPersonalize(0, getName(),
                new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> items) {
                        updateAdapterThemes(adapter, items);
                    }

                    @Override
                    public String getType() {
                        return getName();
                    }
                });

        return adapter;
    }

    @Override
    public String getName() {
        return mType;
    }

    @Override
    public void refreshItems() {
        if (ContextUtils.isNetworkAvailable(getContext())) {
            OnlineStoreLoader.getInstance()
                    .getPersonalize(0, getName(), new OnlineStoreLoader.Callback() {
                        @Override
                        public void onCallback(List<StoreItemInfo> items) {
                            RecyclerView.Adapter adapter = getRecyclerAdapter();
                            if (adapter instanceof PersonalizeAdapterOnline) {
                                updateAdapterThemes((PersonalizeAdapterOnline) adapter, items);
                            }
                            finishRefreshing(true);
                        }

                        @Override
                        public String getType() {
                            return getName();
                        }
                    });
        } else {
            if (mNoNet.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            mLayoutSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * items must not be null, as the loop would throw; an empty list gives the adapter an empty
     * list of OnlineStoreItem.
     */
    private void updateAdapterThemes(PersonalizeAdapterOnline adapter, final List<StoreItemInfo> items) {
        List<PersonalizeAdapterOnline.OnlineStoreItem> themes = new ArrayList<>();
        for (StoreItemInfo item : items) {
            themes.add(PersonalizeAdapterOnline.OnlineStoreItem.newPersonalizeItem(item));
        }
        adapter.updateItems(themes);
    }

    @Override
    protected GridLayoutManager createLayoutManager() {
        // Keeps the parent's grid and adds a span rule: 2 spans for view type 1, 1 for anything
        // else. On a two-span grid, a type-1 item at position 0 fills row one and positions 1 and
        // 2 share row two.
        GridLayoutManager gridLayoutManager = super.createLayoutManager();
        gridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The adapter is read from mRecyclerView at each lookup, so the rule
                        // follows whichever adapter is attached.
                        RecyclerView.Adapter adapter =
                                mRecyclerView.getAdapter();
                        // view type 1 takes the full row
                        if (adapter instanceof PersonalizeAdapterOnline) {
                            if (adapter.getItemViewType(position) == 1) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                });
        return gridLayoutManager;
    }

    @Override
    protected int getFailStringId() {
        // String resources returned to the base class for its reload failure and success messages.
        return R.string.themes_snack_reload_failed;
    }

    @Override
    protected int getSuccessStringId() {
        return R.string.themes_snack_reload_done;
    }
}
