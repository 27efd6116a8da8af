/*
 * Draws a drawable in place of a run of text, scaled to the text height while keeping the
 * drawable's aspect ratio.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * A span that replaces parts of the text with an icon.
 */
class IconSpan extends ImageSpan {
    private final TextView mTextView;

    public IconSpan(Drawable icon, TextView textView) {
        super(icon, ImageSpan.ALIGN_BASELINE);
        mTextView = textView;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end,
                     float x, int top, final int y, final int bottom,
                     Paint paint) {

        final Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // For top -40 and ascent -32, lineHeight is 40 and diff is 8. A 64x64 drawable then gets
        // bounds 0,8,40,48, and after the translate to baseline minus 40 it covers from the ascent
        // line down to 8 pixels below the baseline.
        float lineHeight = -fontMetrics.top;
        float diff = fontMetrics.ascent - fontMetrics.top;
        drawable.setBounds(0, (int) diff,
                (int) (lineHeight * getDrawable().getIntrinsicWidth() /
                      getDrawable().getIntrinsicHeight()), (int) (diff + lineHeight));
        canvas.translate(x, y - lineHeight);
        drawable.draw(canvas);
        // restore undoes the translate, so later drawing starts from the canvas's earlier origin.
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports only the width, scaled to the TextView's text size; a 64x64 drawable at text
        // size 42 gives 42. fm is left untouched, so the span doesn't change the line's metrics.
        return (int) (getDrawable().getIntrinsicWidth() * mTextView.getTextSize() /
                      getDrawable().getIntrinsicHeight());
    }
}
