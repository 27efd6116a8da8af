/*
 * Lists key shapes in a RecyclerView, draws a preview of each shape and marks the selected row
 * with a check image. For each row, onBindViewHolder puts the row's shape and a fixed grey color
 * set into the shared theme scheme, asks KeyShapePainter for a preview drawable, and then restores
 * the scheme's previous shape and colors. Tapping a row moves the selected index, rebinds the old
 * and new rows and passes the new position to an optional listener. The starting selection comes
 * from CustomThemeManager when the adapter is constructed.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeysAdapter extends RecyclerView.Adapter<KeyViewHolder> {
    /**
     * Color set swapped into the scheme while each preview is drawn, so every row is drawn with
     * these colors instead of the scheme's own key colors.
     */
    private static final CustomKeyColors GREY_THEME = new CustomKeyColors(0xFF757575, 0xFF9E9E9E, 0xFF616161, 0xFFFAFAFA, 0xFF212121, 0xFFFAFAFA);

    /**
     * Position of the row that shows the check image; it starts from the manager's stored key
     * shape index and changes only through updateKey.
     */
    private int mCurrentIndex;
    private Context mContext;
    private List<CustomKeyShape> mKeys;
    private CustomThemeScheme mTheme;
    private OnSelectedListener mListener;

    public KeysAdapter(Context context, List<CustomKeyShape> keys, CustomThemeScheme theme) {
        mCurrentIndex = CustomThemeManager.getInstance().getCurrentIndexKeyShape();
        mContext = context;
        mKeys = keys;
        mTheme = theme;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_key, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, int position) {
        CustomKeyShape key = mKeys.get(position);
        // The scheme object belongs to the caller, so its shape and colors are saved here and put
        // back once the drawable is built.
        CustomKeyShape previousShape = mTheme.keyShape;
        CustomKeyColors previousColor = mTheme.keyColor;

        mTheme.keyShape = key;
        mTheme.keyColor = GREY_THEME;

        KeyShapePainter.update(mTheme);
        KeyShapePainter.setTransparency(0);

        Drawable image = KeyShapePainter.getPreviewDrawable(mContext);
        holder.imageKey.setImageDrawable(image);

        // Without this restore, the scheme would keep the last bound row's shape and the grey
        // colors after binding.
        mTheme.keyShape = previousShape;
        mTheme.keyColor = previousColor;

        if (mCurrentIndex == position) {
            holder.imageCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageCheck.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // the holder's position may change after binding.
                updateKey(holder.getAdapterPosition());
            }
        });
    }

    private void updateKey(int position) {
        int oldIndex = mCurrentIndex;
        mCurrentIndex = position;
        // Rebinding the old row hides its check and rebinding the new row shows it; tapping the
        // row that is already selected rebinds it twice and leaves it checked.
        notifyItemChanged(oldIndex);
        notifyItemChanged(position);

        if (mListener != null) {
            mListener.onSelect(position);
        }
    }

    @Override
    public int getItemCount() {
        return mKeys == null ? 0 : mKeys.size();
    }

    public void setTheme(CustomThemeScheme theme) {
        mTheme = theme;
        // Every preview is drawn from the scheme, so all rows are rebound.
        notifyDataSetChanged();
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelect(int position);
    }
}
