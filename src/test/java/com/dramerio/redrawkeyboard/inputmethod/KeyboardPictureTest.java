/*
 * Types into a KeyboardHost, checks that the keyboard view's height equals the stored keyboard
 * height, then draws the whole input view into a bitmap and writes it out as a PNG. It then
 * compares one pixel between the keys with the theme background drawn alone at the container's
 * size, and checks that the pixel at the key's centre differs from it. Native graphics mode is
 * what makes drawn pixels real, so the comparisons mean something.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the keyboard for an editor and saves a picture of its input view as
 * target/keyboard.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardPictureTest {

    private static Bitmap draw(final View view) {
        // Sized from the view's laid-out width and height, so the view must already be laid out;
        // createBitmap rejects a zero size.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Before
    public void startApplication() {
        KeyboardHost.startApplication();
    }

    @Test
    public void theKeyboardShowsTheSelectedThemeAndSizeAndIsSaved() throws Exception {
        final KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_SEND);
        host.type("hi");
        final View keyboardView = host.inputView.getKeyboardView();
        assertEquals(RedrawPreferences.getInstance().getKeyboardHeight(), keyboardView.getHeight());

        final Bitmap picture = draw(host.inputView);
        // The path is relative to the working directory of the test run.
        final File out = new File("target/keyboard.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        // Between the keys (left of "a") the keyboard shows the theme's background.
        final View container = (View) keyboardView.getParent();
        final Drawable background = ThemeManager.getInstance().getCurrentTheme().keyboardBackground;
        final Bitmap backgroundOnly = Bitmap.createBitmap(container.getWidth(),
                container.getHeight(), Bitmap.Config.ARGB_8888);
        // The background is drawn alone over the container's full size, so its pixel at a point is
        // what the container shows there when nothing covers it.
        background.setBounds(0, 0, container.getWidth(), container.getHeight());
        background.draw(new Canvas(backgroundOnly));
        final Key a = host.findKey('a');
        // x is half of the left edge of key 'a', a point between the keyboard's edge and the key.
        // y is the key's vertical centre in container coordinates, adding the keyboard view's top
        // and top padding.
        final int x = a.getX() / 2;
        final int y = keyboardView.getTop() + keyboardView.getPaddingTop() + a.getY()
                + a.getHeight() / 2;
        // The container's place in the input view.
        int left = 0;
        int top = 0;
        // Adds up the left and top offsets from the container up to the input view, which turns
        // container coordinates into picture coordinates.
        for (View v = container; v != host.inputView; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        final int between = picture.getPixel(x + left, y + top);
        assertEquals(backgroundOnly.getPixel(x, y), between);
        // ... and the key itself is drawn over it.
        assertNotEquals(between, picture.getPixel(a.getX() + a.getWidth() / 2 + left, y + top));
    }
}
