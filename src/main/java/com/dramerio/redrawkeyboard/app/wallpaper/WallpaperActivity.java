/*
 * Rebuilds the local file path from the item's type and the last segment of its path, decodes the
 * file into a bitmap and shows it. The set button is enabled only when decoding succeeded. A tap
 * passes the bitmap to WallpaperManager, closing the screen on success or keeping it open with a
 * message on failure.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded wallpaper (extra "wallpaper_item_extra", a StoreItemInfo whose file
 * PersonalizeDownloader saved as filesDir/&lt;type&gt;/&lt;last path segment&gt;) and sets it as
 * the phone's wallpaper on a tap.
 */
public class WallpaperActivity extends AppCompatActivity {
    private Bitmap mWallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        StoreItemInfo item = getIntent().getParcelableExtra("wallpaper_item_extra");
        // For example, path "a/b/c.jpg" with type "wallpaper" resolves to
        // filesDir/wallpaper/c.jpg.
        String[] split = item.path.split("/");
        File file = new File(getFilesDir() + "/" + item.type + "/" + split[split.length - 1]);
        // decodeFile returns null when the file is missing or is not an image, and the button
        // below is then disabled.
        mWallpaper = BitmapFactory.decodeFile(file.getPath());
        ((ImageView) findViewById(R.id.image_wallpaper)).setImageBitmap(mWallpaper);
        View button = findViewById(R.id.button_set_wallpaper);
        button.setEnabled(mWallpaper != null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper();
            }
        });
    }

    private void setWallpaper() {
        try {
            WallpaperManager.getInstance(this).setBitmap(mWallpaper);
            Toast.makeText(this, R.string.wallpaper_set_done, Toast.LENGTH_SHORT).show();
            // Finishes only after success, so a failed attempt leaves the preview up for another
            // try.
            finish();
        } catch (IOException e) {
            Toast.makeText(this, R.string.wallpaper_set_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
