/*
 * Binds installed themes to cards that show a thumbnail, a name, an overlay marking the applied
 * theme and, for deletable themes, a delete icon. Tapping a card applies its theme through
 * ThemeManager and moves the overlay to that card, while tapping delete starts an undoable
 * removal. A removal is held in mRemovedTheme while a snackbar is up. The row leaves the list when
 * the snackbar shows, comes back on undo, and is deleted through ThemeManager on any other
 * dismissal. updateItems keeps that pending theme out of refreshed lists, and only one removal is
 * pending at a time.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.diffutil.InstalledThemeDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.local.ThemeViewHolderLocal;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesAdapterLocal extends StoreAdapter<InstalledThemeDescription>
{
    /**
     * Holder whose overlay currently marks the applied theme, or null; setCurrentSelected hides
     * the previous holder's overlay before showing the new one.
     */
    private ThemeViewHolderLocal mSelectedHolder = null;

    public ThemesAdapterLocal(BaseActivity activity, List<InstalledThemeDescription> items)
    {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local,
                        parent,
                        false);
        return new ThemeViewHolderLocal(view);
    }

    /**
     * Passing null only hides the current overlay.
     */
    protected void setCurrentSelected(ThemeViewHolderLocal themeViewHolder)
    {
        if (mSelectedHolder != null)
        {
            mSelectedHolder.viewOverlay.setVisibility(View.INVISIBLE);
        }

        mSelectedHolder = themeViewHolder;

        if (mSelectedHolder != null)
        {
            mSelectedHolder.viewOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
    {
        // The base adapter binds first, and the rest applies only to ThemeViewHolderLocal rows.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof ThemeViewHolderLocal)
        {
            final ThemeViewHolderLocal holder = (ThemeViewHolderLocal) viewHolder;
            final InstalledThemeDescription item = mItems.get(position);

            holder.themeDescription = item;

            Picasso.get().load(item.getThumbnailUri()).into(holder.imageTheme);

            // Visibility is set on every bind because holders are recycled and may still show the
            // overlay from another theme.
            holder.viewOverlay.setVisibility(isThemeApplied(item) ? View.VISIBLE : View.INVISIBLE);

            holder.imageDelete.setVisibility(item.canDelete() ? View.VISIBLE : View.INVISIBLE);

            // Records this holder so a later selection or refresh can hide its overlay.
            if (isThemeApplied(item)) setCurrentSelected(holder);

            holder.textName.setText(item.name);

            @ColorInt int backgroundCard = Compat.getColor(mActivity, R.color.backgroundCard);
            holder.layoutDetail.setBackgroundColor(backgroundCard);

            @ColorInt int fabAccentColor = Compat.getColor(mActivity, R.color.fabAccent);
            holder.imageDelete.setColorFilter(fabAccentColor, PorterDuff.Mode.SRC_IN);
            holder.viewOverlay.setColorFilter(fabAccentColor, PorterDuff.Mode.SRC_IN);

            // The listeners capture this holder, whose themeDescription is replaced on each
            // rebind, so a tap acts on the theme it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changeApplied(holder);
                }
            });

            holder.imageDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeTheme(holder);
                }
            });
        }
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<InstalledThemeDescription> oldItems,
                                             List<InstalledThemeDescription> newItems)
    {
        return new InstalledThemeDiffCallback(oldItems, newItems);
    }

    private InstalledThemeDescription mRemovedTheme = null;

    @Override
    public void updateItems(List<InstalledThemeDescription> newItems)
    {
        // Drops the selected holder once the applied theme has changed, hiding its overlay before
        // the new list is bound.
        if (mSelectedHolder != null &&
                !isThemeApplied(mSelectedHolder.themeDescription))
        {
            setCurrentSelected(null);
        }

        // keep a theme that is pending deletion out of the list
        final int i = mRemovedTheme == null ? -1 : newItems.indexOf(mRemovedTheme);
        // For example, with newItems A, B, C and B pending, i is 1 and the adapter receives A, C;
        // the caller's list is copied, not changed.
        if (i != -1)
        {
            List<InstalledThemeDescription> temp = new ArrayList<>(newItems);
            temp.remove(i);
            super.updateItems(temp);
        }
        else super.updateItems(newItems);
    }

    private void changeApplied(ThemeViewHolderLocal holder)
    {
        if (isThemeApplied(holder.themeDescription))
        {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string.themes_snack_already_applied));
            return;
        }

        // Custom-theme listeners are told before selectTheme runs, and if selectTheme returns
        // false the overlay and keyboard button stay as they were.
        ThemeManager.getInstance().notifyCheckUpdatedCustom();
        if (!ThemeManager.getInstance().selectTheme(holder.themeDescription)) return;

        setCurrentSelected(holder);

        // reveal effect
        final View revealView = holder.viewOverlay;
        // The reveal starts at the overlay's centre, so a 200 by 120 view gives x 100 and y 60.
        final int x = revealView.getWidth() / 2;
        final int y = revealView.getHeight() / 2;
        VisualUtils.animateReveal(revealView, null, true, x, y, -1L);
        revealView.setVisibility(View.VISIBLE);

        if (mActivity instanceof MainActivity)
        {
            ((MainActivity) mActivity).enableKeyboardFab();
        }
    }

    private Snackbar mSnackbar = null;
    private Snackbar.Callback mCallback = new Snackbar.Callback()
    {
        // The index the pending theme had before it left the list. Undo reinserts it there. The
        // value is -1 when no deletion is pending or the theme was already out of the list.
        private int mRemovedThemePosition = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event)
        {
            super.onDismissed(snackbar, event);

            // Undo puts the theme back at its old index, or reloads the list from ThemeManager
            // when no index is known. Any other dismissal deletes it through ThemeManager. In
            // both cases the pending theme is cleared.
            if (event == Snackbar.Callback.DISMISS_EVENT_ACTION)
            {
                if (mRemovedThemePosition != -1)
                {
                    // If B was removed from index 1 of A, B, C, undo reinserts it at 1 and the
                    // list reads A, B, C again.
                    mItems.add(mRemovedThemePosition, ThemesAdapterLocal.this.mRemovedTheme);
                    ThemesAdapterLocal.this.mRemovedTheme = null;
                    notifyItemInserted(mRemovedThemePosition);
                }
                else
                {
                    ThemesAdapterLocal.this.mRemovedTheme = null;
                    updateItems(ThemeManager.getInstance().getInstalledThemes());
                }
            }
            else
            {
                // Deletion happens only here, after the undo window has passed or a newer removal
                // has forced it.
                ThemeManager.getInstance().removeTheme(ThemesAdapterLocal.this.mRemovedTheme);
                ThemesAdapterLocal.this.mRemovedTheme = null;
            }

            mRemovedThemePosition = -1;
            // Clearing mSnackbar tells removeTheme that nothing is pending.
            ThemesAdapterLocal.this.mSnackbar = null;
        }

        @Override
        public void onShown(Snackbar snackbar)
        {
            super.onShown(snackbar);
            // The theme leaves the list only when the snackbar appears, not at the moment of the
            // tap. A list refreshed through updateItems in between has already left it out.
            mRemovedThemePosition = mItems.indexOf(ThemesAdapterLocal.this.mRemovedTheme);
            if (mRemovedThemePosition != -1)
            {
                mItems.remove(ThemesAdapterLocal.this.mRemovedTheme);
                notifyItemRemoved(mRemovedThemePosition);
            }
        }
    };

    private void removeTheme(ThemeViewHolderLocal holder)
    {
        // The applied theme cannot be deleted, so the user gets a failure message instead.
        if (isThemeApplied(holder.themeDescription))
        {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string.themes_snack_delete_failed));
            return;
        }

        // Finishes an earlier pending removal first. Its callback is detached so the real
        // dismissal cannot run it twice, and it is then deleted as a manual dismissal. This must
        // come before mRemovedTheme is reassigned, or the new theme would be the one deleted.
        if (mSnackbar != null)
        {
            mSnackbar.setCallback(null);
            mCallback.onDismissed(mSnackbar, Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        mRemovedTheme = holder.themeDescription;

        mSnackbar = VisualUtils.newTextSnackbar(mActivity,
                mActivity.getString(R.string.themes_snack_delete_successful));
        // The action adds the undo button. Tapping it dismisses the snackbar with
        // DISMISS_EVENT_ACTION, which mCallback treats as undo, so the listener itself does
        // nothing.
        mSnackbar.setAction(mActivity.getString(R.string.themes_snack_action_delete_undo), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        mSnackbar.setCallback(mCallback);
        mSnackbar.show();
    }

    protected boolean isThemeApplied(InstalledThemeDescription themeDescription)
    {
        final InstalledThemeDescription currentTheme = ThemeManager.getInstance()
                .getCurrentThemeDescription();
        // Compares with equals against ThemeManager's current theme; when there is no current
        // theme, nothing counts as applied.
        return currentTheme != null && currentTheme.equals(themeDescription);
    }
}
