/*
 * Tells DiffUtil how two lists of installed sticker packs differ, so only changed rows are
 * rebound. A null list counts as empty. Items match on id, and contents are compared by name
 * alone, so a change in any other field does not trigger a rebind.
 */
package com.dramerio.redrawkeyboard.app.main.store.diffutil;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

import java.util.List;

public class StickerDiffCallback extends DiffUtil.Callback {
    private final List<InstalledStickerDescription> oldList;
    private final List<InstalledStickerDescription> newList;

    public StickerDiffCallback(List<InstalledStickerDescription> oldList, List<InstalledStickerDescription> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        InstalledStickerDescription oldItem = oldList.get(oldItemPosition);
        InstalledStickerDescription newItem = newList.get(newItemPosition);
        // Both lists are read by position, so neither may change while DiffUtil runs. A null entry
        // never matches anything.
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        InstalledStickerDescription oldItem = oldList.get(oldItemPosition);
        InstalledStickerDescription newItem = newList.get(newItemPosition);
        return oldItem != null && newItem != null && oldItem.name.equals(newItem.name);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns the base default, which is null, so a changed row is rebound in full rather than
        // through a partial payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
