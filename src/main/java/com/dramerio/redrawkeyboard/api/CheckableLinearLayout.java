/*
 * A LinearLayout row that keeps a checked flag and restyles its descendant text view with id
 * item_text on each change. When checked, the text gets a settable colour and the selected size.
 * When unchecked, it gets a fixed half-black colour and the unselected size. toggle and the
 * Checkable methods all go through setChecked, so the text follows the flag whenever item_text
 * exists.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean checked = false;
    /**
     * Colour for checked text; field initialisers run after the LinearLayout constructor, so
     * getResources is already usable here.
     */
    private int selectionTextColor = getResources().getColor(R.color.redraw_color_black);

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Only stored; a row that is already checked keeps its old colour until setChecked runs again.
     */
    public void setSelectionTextColor(int color) {
        selectionTextColor = color;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;

        // Without an item_text descendant, only the flag changes.
        final TextView item_text = findViewById(R.id.item_text);
        if (item_text != null) {
            if (checked) {
                item_text.setTextColor(selectionTextColor);
                // getDimension returns pixels, hence COMPLEX_UNIT_PX rather than sp.
                item_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.google_translate_languages_selected_size));
            } else {
                item_text.setTextColor(getResources().getColor(R.color.color_half_black));
                item_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.google_translate_languages_unselected_size));
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
