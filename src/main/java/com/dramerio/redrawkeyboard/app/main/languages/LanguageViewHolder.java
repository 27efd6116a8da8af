/*
 * Looks up the language row's three views once, when the holder is made, so an adapter binding the
 * row can set the name, the dictionary text and the check box without searching the view tree
 * again.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

/**
 * Row of item_language: the language name, whether a dictionary exists, and its check box.
 */
public class LanguageViewHolder extends RecyclerView.ViewHolder {
    public final TextView textName;
    public final TextView dicAvailable;
    public final CompoundButton checked;

    public LanguageViewHolder(View view) {
        super(view);
        // If an id is missing from the inflated layout, findViewById returns null and the field
        // stays null.
        textName = view.findViewById(R.id.text_name);
        dicAvailable = view.findViewById(R.id.text_dictionary);
        checked = view.findViewById(R.id.checkbox);
    }
}
