/*
 * Renders the launcher screen to a PNG instead of asserting anything. It starts the store server
 * and MainActivity, and advances the main looper past the splash. It waits until Picasso has
 * decoded the store previews, then dismisses the dialog shown on top. Finally it measures, lays
 * out and draws the decor view into a bitmap the size of the configured screen. Native graphics
 * mode makes the drawing produce real pixels, and the qualifiers fix the screen size and density.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.themes.ShadowDeviceAssetList;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.dramerio.storeserver.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app's launcher activity in the host and saves a picture of its screen to
 * target/app.png (README: mvn -B -o test -Dtest=AppScreen). Not a test of the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = ShadowDeviceAssetList.class)
public class AppScreen {

    @Test
    public void saveMainScreen() throws Exception {
        StoreServer server = CoreTestSupport.startStoreServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the splash runs its five seconds, then the user goes in
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // the Ocean and Forest previews come from the store server stand-in, and fade in
        CoreTestSupport.waitFor(() -> Picasso.get().getSnapshot().originalBitmapCount >= 2);
        // Stopped once the images are in, since nothing more is fetched before the drawing.
        server.stop();
        // Dismisses the latest dialog so that the main screen is drawn without it; the call
        // assumes one is showing.
        ShadowDialog.getLatestDialog().dismiss();
        // A further second of looper time lets the fade-in animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the view tree to the full display size before it is laid out and
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory of the run.
        File out = new File("target/app.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
