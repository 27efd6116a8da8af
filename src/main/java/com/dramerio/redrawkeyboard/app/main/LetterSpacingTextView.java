/*
 * A TextView whose letter spacing is set as a plain number that is divided by ten before use.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with extra space between letters; the spacing is in tenths of the text size.
 */
public class LetterSpacingTextView extends AppCompatTextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacing(float spacing) {
        // setLetterSpacing takes ems, so a spacing of 2 becomes 0.2 em.
        setLetterSpacing(spacing / 10f);
    }
}
