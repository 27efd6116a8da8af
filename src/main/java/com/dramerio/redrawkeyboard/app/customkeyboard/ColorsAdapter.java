/*
 * Shows a list of theme items as tappable colour circles and tracks which one is selected.
 * Subclasses supply the item list, the starting index and getColor(), which picks each item's
 * colour. A tap moves mCurrentIndex, rebinds the old and new rows so only one check mark shows,
 * then reports the new index to the listener.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

import java.util.List;

/**
 * A row of colour circles for one part of the custom theme; the chosen one carries a check mark.
 */
public abstract class ColorsAdapter<T> extends RecyclerView.Adapter<ColorsAdapter.ColorViewHolder> {
    /**
     * Told the adapter position of a tapped circle after the check mark has moved.
     */
    public interface OnSelectedListener {
        void onSelect(int position);
    }

    protected final Context mContext;
    private final List<T> mItems;
    /**
     * Position that gets the check mark; an index outside the list shows none.
     */
    private int mCurrentIndex;
    private OnSelectedListener mListener;

    public ColorsAdapter(Context context, List<T> items, int currentIndex) {
        mContext = context;
        mItems = items;
        mCurrentIndex = currentIndex;
    }

    /**
     * Colour one item's circle is filled with.
     */
    protected abstract int getColor(T item);

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        // A new oval is built on each bind, filled with the item's colour and ringed with a 1 px
        // grey stroke.
        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getColor(mItems.get(position)));
        circle.setStroke(1, 0xFF9E9E9E);
        holder.imageColor.setImageDrawable(circle);
        // INVISIBLE rather than GONE keeps the row the same size whether it is checked or not.
        holder.imageCheck.setVisibility(position == mCurrentIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int oldIndex = mCurrentIndex;
                // Reads the holder's current position instead of the bound one, which can be stale
                // after the list changes.
                mCurrentIndex = holder.getAdapterPosition();
                // Rebinding both rows moves the check: with index 2 selected, a tap at 5 redraws 2
                // without a check and 5 with one.
                notifyItemChanged(oldIndex);
                notifyItemChanged(mCurrentIndex);
                if (mListener != null) {
                    mListener.onSelect(mCurrentIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty row.
        return mItems == null ? 0 : mItems.size();
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageColor;
        public final ImageView imageCheck;

        public ColorViewHolder(View itemView) {
            super(itemView);
            imageColor = itemView.findViewById(R.id.image_color);
            imageCheck = itemView.findViewById(R.id.image_check);
        }
    }
}
