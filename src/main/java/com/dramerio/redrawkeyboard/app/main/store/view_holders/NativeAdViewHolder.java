/*
 * Keeps the container view found once at creation, so an adapter can add an ad view into it when
 * binding the row.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

/**
 * Full-width row of view_native_ad; the ad view goes into mNativeView.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup mNativeView;

    public NativeAdViewHolder(View view) {
        super(view);
        // Null if the inflated layout has no native_ad_container.
        mNativeView = view.findViewById(R.id.native_ad_container);
    }
}
