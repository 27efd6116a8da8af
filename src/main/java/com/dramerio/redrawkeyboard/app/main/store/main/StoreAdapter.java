/*
 * Base RecyclerView adapter for store lists that keeps its own copy of the items and replaces it
 * either through a DiffUtil pass or through a full refresh. Subclasses choose which one by what
 * getDiffCallback returns. Every instance registers itself with the CashierManager singleton on
 * construction and rebinds all rows whenever the currency changes.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.CurrencyChangedListener;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CurrencyChangedListener {

    protected BaseActivity mActivity;

    /**
     * Null until the list constructor or an update fills it. Until then getItemCount reports zero.
     */
    protected List<T> mItems;

    protected boolean isLargeDevice;

    public StoreAdapter() {
        CashierManager.getInstance().registerCurrencyListener(this);
    }

    public StoreAdapter(BaseActivity activity) {
        this();
        this.mActivity = activity;
        this.isLargeDevice = VisualUtils.isLargeDevice(activity);
    }

    public StoreAdapter(BaseActivity activity, List<T> items) {
        this(activity);
        // Copies the caller's list, so later changes to that list don't alter the adapter's data
        // without a notify.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public List<T> getItems() {
        return mItems;
    }

    public void updateItems() {
        // pass a copy, since updating clears mItems before refilling it
        updateItems(mItems == null ? null : new ArrayList<>(mItems));
    }

    public void updateItems(List<T> list) {
        // The callback holds mItems itself as the old list, so the diff must be computed before
        // mItems is cleared and refilled below. A null callback means no diff is available, and
        // every row is refreshed instead.
        DiffUtil.Callback diffUtilCallback = getDiffCallback(mItems, list);
        if (diffUtilCallback == null) {
            forceUpdate(list);
        } else {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // On the diff path, a null new list leaves the current items and views as they are.
            if (list == null) {
                return;
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);
            mItems.clear();
            mItems.addAll(list);
            diffResult.dispatchUpdatesTo(StoreAdapter.this);
        }
    }

    private void forceUpdate(List<T> list) {
        if (mItems != null) {
            mItems.clear();
        } else {
            mItems = new ArrayList<>();
        }
        if (list != null) {
            mItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCurrencyUpdated() {
        notifyDataSetChanged();
    }

    public abstract DiffUtil.Callback getDiffCallback(List<T> oldList, List<T> newList);

}
