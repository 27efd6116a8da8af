/*
 * Robolectric shadow for AssetManager on SDK 34 and up that makes the recursive asset listing look
 * like a device's by keeping only the first path segment of each entry.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric lists every file below an asset folder ("classic/description.json", ...), where a
 * device lists only the folder's own entries ("classic"); RedrawThemeLoader relies on the latter.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowDeviceAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        final String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        final Set<String> names = new LinkedHashSet<>();
        for (String name : all) {
            // Example: "classic/description.json" and "classic/xhdpi/preview.png" both become
            // "classic", and the LinkedHashSet keeps one copy in first-seen order.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
