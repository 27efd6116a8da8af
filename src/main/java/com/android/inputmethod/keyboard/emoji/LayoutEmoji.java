/*
 * Shows one emoji category as a fixed grid of text cells and reports taps to a listener. generate
 * fetches the category's strings from the shared EmoticonLoader and installs spacing, a grid
 * layout manager and an inline adapter. If the strings are not ready, it starts from an empty list
 * that a deferred callback later replaces. The adapter reads mEmoji on every bind and count, so
 * swapping the list reference and notifying is enough to refresh the grid. The recent-category
 * grid also registers with the loader, which later calls notifyRecent.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LayoutEmoji extends RecyclerView implements EmoticonLoader.AddedRecentListener {

    /**
     * Receives the tapped emoji string; while null, taps are ignored.
     */
    private EmojiAdapter.OnEmojiListener mListener;
    /**
     * Backing list for the adapter; the shown code only ever replaces the reference and never
     * edits the list, so the adapter always reads whichever list was assigned last.
     */
    private List<String> mEmoji;

    public LayoutEmoji(Context context) {
        super(context);
    }

    public LayoutEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutEmoji(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout manager and adapter are only installed here, so the grid shows nothing until this
     * has run.
     */
    public void generate(final int category) {
        // Only category -1 registers as the recent listener, so notifyRecent is only ever called on
        // that grid.
        if (category == EmoticonLoader.RECENT_CAT) {
            EmoticonLoader.getInstance(getContext()).setRecentListener(this);
        }

        mEmoji = EmoticonLoader.getInstance(getContext()).getEmojiForCategory(category);
        // A null result becomes an empty list, so the adapter's count and binding never meet null.
        // While the categories are still being read, the grid fills in once they are.
        if (mEmoji == null) {
            mEmoji = new ArrayList<>();
            EmoticonLoader.getInstance(getContext()).runWhenCategoriesLoaded(new Runnable() {
                @Override
                public void run() {
                    // Re-queries the loader rather than reusing the earlier null result; if it is
                    // still null, the empty list stays in place.
                    final List<String> emoji =
                            EmoticonLoader.getInstance(getContext()).getEmojiForCategory(category);
                    if (emoji != null) {
                        mEmoji = emoji;
                        getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
        final int columns = getContext().getResources().getInteger(R.integer.num_emoji);
        final int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_spacing);

        final boolean isTabletDevice = getContext().getResources().getBoolean(R.bool.is_tablet_device);
        addItemDecoration(new GridSpacingItemDecoration(columns, spacing, true, isTabletDevice));
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(new Adapter<EmoticonHolder>() {
            @NonNull
            @Override
            public EmoticonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoticon_string, parent, false);
                return new EmoticonHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull EmoticonHolder holder, int position) {
                holder.text.setTextColor(Color.BLACK);
                holder.text.setText(mEmoji.get(position));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The position is read at click time rather than captured at bind, so
                            // a tap after notifyRecent or the deferred load maps to the current
                            // list. NO_POSITION means the data is pending layout, and the tap is
                            // dropped.
                            int pos = holder.getAdapterPosition();
                            if (pos == NO_POSITION) {
                                return;
                            }
                            mListener.onEmojiClick(mEmoji.get(pos));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mEmoji.size();
            }
        });
        // The grid's own size does not depend on how many emoji it holds, so data changes need not
        // remeasure the RecyclerView itself.
        setHasFixedSize(true);
    }

    public void setListener(EmojiAdapter.OnEmojiListener listener) {
        this.mListener = listener;
    }

    @Override
    public void notifyRecent() {
        // Replaces the list with the loader's current recent entries and redraws the whole grid,
        // since any number of entries may have shifted.
        mEmoji = EmoticonLoader.getInstance(getContext()).getRecent();
        getAdapter().notifyDataSetChanged();
        invalidate();
        requestLayout();
    }

    private static class EmoticonHolder extends RecyclerView.ViewHolder {

        TextView text;

        EmoticonHolder(View view) {
            super(view);
            text = view.findViewById(R.id.emoticon_string);
        }
    }
}
