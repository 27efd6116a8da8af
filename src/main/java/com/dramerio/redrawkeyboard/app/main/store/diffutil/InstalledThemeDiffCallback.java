/*
 * Tells DiffUtil how two lists of installed themes differ, so a RecyclerView adapter can animate
 * only the rows that changed. A null list counts as empty. Items match on id, and a matched item
 * is redrawn only when its timestamp changed.
 */
package com.dramerio.redrawkeyboard.app.main.store.diffutil;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

import java.util.List;

public class InstalledThemeDiffCallback extends DiffUtil.Callback {
  private final List<InstalledThemeDescription> oldList;
  private final List<InstalledThemeDescription> newList;

  public InstalledThemeDiffCallback(List<InstalledThemeDescription> oldList, List<InstalledThemeDescription> newList) {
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
    InstalledThemeDescription oldItem = oldList.get(oldItemPosition);
    InstalledThemeDescription newItem = newList.get(newItemPosition);
    // Identity is the numeric id. A null entry on either side never matches, so DiffUtil treats it
    // as a removal plus an insertion.
    return oldItem != null && newItem != null && oldItem.id == newItem.id;
  }

  @Override
  public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
    InstalledThemeDescription oldItem = oldList.get(oldItemPosition);
    InstalledThemeDescription newItem = newList.get(newItemPosition);
    // DiffUtil calls this only for pairs that areItemsTheSame accepted. Equal timestamps mean the
    // row keeps its current binding.
    return oldItem != null && newItem != null && oldItem.timestamp == newItem.timestamp;
  }

  @Nullable
  @Override
  public Object getChangePayload(int oldItemPosition, int newItemPosition) {
    return super.getChangePayload(oldItemPosition, newItemPosition);
  }
}
