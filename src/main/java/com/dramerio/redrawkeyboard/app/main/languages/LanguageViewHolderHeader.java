/*
 * Holds the title of a section header row in the language list and sets its font in code to medium
 * sans-serif at 16 scaled pixels, so every header created here shares that style.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class LanguageViewHolderHeader extends RecyclerView.ViewHolder {

    //Views
    public TextView title;

    public LanguageViewHolderHeader(View view) {
        super(view);

        title = view.findViewById(R.id.text_title);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

    }
}
