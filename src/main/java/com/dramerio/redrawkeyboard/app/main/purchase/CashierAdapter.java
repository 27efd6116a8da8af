/*
 * Binds a list of CashierItem objects into item_cashier rows, with each item's type used as its
 * view type. Every row shows a title and a price. Ordinary rows show the item's own subtitle and
 * take no taps. The watch-video row replaces its subtitle with a status picked from three video
 * flags and passes taps to the CashierCallback. The owner sets those flags through setVideoLoaded.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

import java.util.List;

/**
 * The cashier's items. The item type is the view type; the watch-video item (type 2) shows the
 * state of its video and tells the callback when tapped.
 */
public class CashierAdapter extends RecyclerView.Adapter<CashierAdapter.CashierViewHolder> {

    public static final int TYPE_WATCH_VIDEO = 2;

    /**
     * The list is held by reference and read on every count and bind, so any change to it needs a
     * notify call before the rows reflect it.
     */
    private final List<CashierItem> mItems;
    private final CashierCallback mCallback;
    private boolean mVideoReady;
    private boolean mVideoLoading;
    private boolean mVideoFailed;

    public CashierAdapter(Activity activity, List<CashierItem> items, CashierCallback callback) {
        mItems = items;
        mCallback = callback;
    }

    /**
     * Only stores the flags and makes no notify call, so the watch-video row shows the new status
     * the next time it is bound.
     */
    public void setVideoLoaded(boolean ready, boolean loading, boolean failed) {
        mVideoReady = ready;
        mVideoLoading = loading;
        mVideoFailed = failed;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public CashierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CashierViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cashier, parent, false));
    }

    @Override
    public void onBindViewHolder(CashierViewHolder holder, int position) {
        CashierItem item = mItems.get(position);
        holder.textTitle.setText(item.getTitle());
        holder.textPrice.setText(item.getPrice());
        // Non-video rows clear the click listener because holders are recycled; a holder last
        // bound to the video row would otherwise keep its tap handler.
        if (item.getType() != TYPE_WATCH_VIDEO) {
            holder.textSubtitle.setText(item.getSubtitle());
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Precedence is failed, then loading, then ready. For example, setVideoLoaded(true, true,
        // false) shows the loading text. With all three flags false, the item's own subtitle is
        // used.
        if (mVideoFailed) {
            holder.textSubtitle.setText(R.string.cashier_video_failed);
        } else if (mVideoLoading) {
            holder.textSubtitle.setText(R.string.cashier_video_loading);
        } else if (mVideoReady) {
            holder.textSubtitle.setText(R.string.cashier_video_ready);
        } else {
            holder.textSubtitle.setText(item.getSubtitle());
        }
        // A new listener is set on every bind, and it reads no position, so every bound video row
        // reports the same callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onVideoRewardCallback();
            }
        });
    }

    static class CashierViewHolder extends RecyclerView.ViewHolder {
        final TextView textTitle;
        final TextView textSubtitle;
        final TextView textPrice;

        CashierViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.text_title);
            textSubtitle = view.findViewById(R.id.text_subtitle);
            textPrice = view.findViewById(R.id.text_price);
        }
    }
}
