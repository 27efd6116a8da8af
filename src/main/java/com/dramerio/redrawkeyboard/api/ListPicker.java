/*
 * NumberPicker over strings: the picker's value is an index into mItems, whose entries are shown
 * as labels in place of numbers.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel over a list of strings.
 */
public class ListPicker extends NumberPicker {

    private final List<String> mItems = new ArrayList<>();

    public ListPicker(Context context) {
        super(context);
    }

    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * wrap lets the wheel run on from the last item to the first.
     */
    public void setItems(List<String> items, boolean wrap) {
        mItems.clear();
        mItems.addAll(items);
        // Old labels are dropped before the range changes, since NumberPicker requires its labels
        // to cover the range in effect.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still gives the range 0..0, with no labels.
        setMaxValue(Math.max(0, mItems.size() - 1));
        setDisplayedValues(mItems.isEmpty() ? null : mItems.toArray(new String[0]));
        setWrapSelectorWheel(wrap);
    }

    public Object getSelected() {
        // The current value is used as the index, and the result is null when the list is empty.
        return mItems.isEmpty() ? null : mItems.get(getValue());
    }

    public void setSelectedIndexWithoutScroll(int index) {
        setValue(index);
    }
}
