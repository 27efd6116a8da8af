/*
 * A LinearLayout that paints the theme's keyboard background beneath its children and keeps
 * redrawing while that background is a GIF. Outside edit mode, dispatchDraw reads the theme's
 * background, so setKeyboardTheme must be called before the first draw.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;

import pl.droidsonroids.gif.GifDrawable;

public class RedrawKeyboardContainer extends LinearLayout {

    private KeyboardThemeResources mThemeResources;

    public RedrawKeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.KeyboardContainer);
    }

    public RedrawKeyboardContainer(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor clears the will-not-draw flag.
        setWillNotDraw(false);
    }

    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        invalidate();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // In a layout editor, a solid colour is drawn and children are skipped.
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }
        drawBackground(canvas);

        // Animated backgrounds need continuous redraws
        if ((mThemeResources.keyboardBackground instanceof ThemeBackgroundDrawable
                && ((ThemeBackgroundDrawable) mThemeResources.keyboardBackground).isGifDrawable())
                || (mThemeResources.keyboardBackground instanceof GifDrawable)) {
            // Requests another frame right after this one, so GIF backgrounds keep animating.
            invalidate();
        }
        // Children are drawn after the background, so they appear on top of it.
        super.dispatchDraw(canvas);
    }


    private void drawBackground(final Canvas canvas) {
        // Bounds are reset on every draw to follow the view's current size.
        mThemeResources.keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }
}
