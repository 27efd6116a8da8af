/*
 * Extends the local theme adapter with one extra position at the end. Positions below the parent's
 * count are bound by ThemesAdapterLocal, except that CustomThemeManager decides the applied mark.
 * The last position is a create cell built entirely in onCreateViewHolder. Tapping it asks
 * CustomThemeManager to buy a slot, which opens CustomActivity for a result on success or shows a
 * not-enough-coins dialog otherwise.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.local.ThemeViewHolderLocal;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.ThemesAdapterLocal;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.List;

/**
 * The user's custom themes, applied and deleted as installed themes are, followed by one cell
 * that buys a new slot and opens the theme maker.
 */
public class ThemesAdapterCustom extends ThemesAdapterLocal {

    private static final int TYPE_CREATE = 1;

    public ThemesAdapterCustom(BaseActivity activity, List<InstalledThemeDescription> items) {
        super(activity, items);
    }

    @Override
    public int getItemCount() {
        // One more than the number of themes; with no custom themes, the list holds only the
        // create cell.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The create cell sits at index super.getItemCount(). For example, with 3 themes,
        // positions 0 to 2 are themes (type 0) and position 3 is the create cell.
        return position == super.getItemCount() ? TYPE_CREATE : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_CREATE) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The create cell's content never changes, so it is filled in once here and binding leaves
        // it as it is.
        ThemeViewHolderLocal holder = new ThemeViewHolderLocal(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local, parent, false));
        holder.textName.setText(R.string.themes_custom_create);
        holder.imageTheme.setImageResource(R.drawable.placeholder);
        holder.viewOverlay.setVisibility(View.INVISIBLE);
        holder.imageDelete.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTheme();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only theme positions reach the parent's bind; the create cell keeps what
        // onCreateViewHolder set.
        if (getItemViewType(position) != TYPE_CREATE) {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * The applied theme is the custom one (its own id), so a slot's mark asks CustomThemeManager.
     */
    @Override
    protected boolean isThemeApplied(InstalledThemeDescription themeDescription) {
        return CustomThemeManager.getInstance().isThemeApplied(themeDescription.id);
    }

    /**
     * A new slot costs coins; without enough of them the user is told so.
     */
    private void createTheme() {
        // The first Runnable is the path taken after a successful purchase; the second is the
        // not-enough-coins path.
        CustomThemeManager.getInstance().tryToBuyNewSlot(new Runnable() {
            @Override
            public void run() {
                // The result comes back to mActivity under CustomActivity.REQUEST_CODE, not to
                // this adapter.
                mActivity.startActivityForResult(new Intent(mActivity, CustomActivity.class),
                        CustomActivity.REQUEST_CODE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                VisualUtils.showDialogNotEnoughCoins(mActivity);
            }
        });
    }
}
