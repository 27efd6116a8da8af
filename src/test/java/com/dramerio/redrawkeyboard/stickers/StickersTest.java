/*
 * Tests StickerManager's handling of downloaded sticker packs stored under the app's
 * files/stickers directory. Before each test the singleton is cleared by reflection. The test
 * writes pack folders with installPack, initializes the manager and waits for its asynchronous
 * scan with awaitScan. It then checks how the pack is listed, loaded and removed, and that an
 * unreadable pack is deleted while the others are still listed.
 */
package com.dramerio.redrawkeyboard.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dramerio.redrawkeyboard.stickers.redraw.RedrawInstalledStickerDescription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickersTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The static sInstance outlives a single test, so it is set to null here; without this,
        // initialize could reuse a manager that scanned an earlier test's files.
        java.lang.reflect.Field f = StickerManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A downloaded pack as the store unzips it: files/stickers/DIR. */
    public static void installPack(Context context, String dir, int id, String name) throws Exception {
        // mkdirs also creates files/stickers/DIR on the way to the xxxhdpi folder.
        final File root = new File(context.getFilesDir(), "stickers/" + dir);
        new File(root, "xxxhdpi").mkdirs();
        // The name is inserted without escaping, so it must not contain quotes or backslashes.
        Files.write(new File(root, "description.json").toPath(),
                ("{\"name\":\"" + name + "\",\"id\":" + id + "}").getBytes());
        // One entry with base "cat"; its gif value is the string "null", not JSON null. With it,
        // the loaded pack gives the png path for the gif too, as the test asserts.
        Files.write(new File(root, "resources.json").toPath(),
                "{\"gif\":[{\"base\":\"cat\",\"png\":\".png\",\"gif\":\"null\"}]}".getBytes());
        // The path is relative to the working directory, so the test must run from the module
        // folder. The same real PNG bytes serve as both sticker and preview.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/assets/themes/classic/xhdpi/shift.png"));
        Files.write(new File(root, "xxxhdpi/cat.png").toPath(), png);
        Files.write(new File(root, "xxxhdpi/preview.png").toPath(), png);
    }

    private static void awaitScan() throws Exception {
        // Polls for at most 500 × 10 ms = 5 s while the scan runs. If it is still running after
        // that, the loop stops anyway and the assertions see whatever state exists.
        for (int i = 0; i < 500 && StickerManager.getInstance().isInstalledStickersAsyncRunning(); i++) {
            Thread.sleep(10);
        }
        // Runs results the scan posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadedPackIsListedLoadedAndRemoved() throws Exception {
        installPack(mContext, "cats", 7, "Cats");
        // The manager is initialized after the files exist, so its first scan finds the pack.
        StickerManager.initialize(mContext);
        awaitScan();

        assertEquals(1, StickerManager.getInstance().getInstalledStickers().size());
        final InstalledStickerDescription pack = StickerManager.getInstance().getInstalledStickers().get(0);
        assertEquals(7, pack.id);
        assertEquals("Cats", pack.name);
        assertTrue(pack.canDelete());
        final StickerPack stickers = StickerManager.getInstance().loadStickerResources(pack);
        assertEquals(1, stickers.getPackSize());
        // Sticker paths are relative to the files directory and point at the xxxhdpi copy.
        assertEquals("stickers/cats/xxxhdpi/cat.png", stickers.getPngPath(0));
        assertEquals(stickers.getPngPath(0), stickers.getGifPath(0));

        // Waits again as after initialization; afterwards the list must be empty and the pack's
        // folder deleted.
        StickerManager.getInstance().removeSticker(pack);
        awaitScan();
        assertTrue(StickerManager.getInstance().getInstalledStickers().isEmpty());
        assertTrue(!new File(mContext.getFilesDir(), ((RedrawInstalledStickerDescription) pack).path).exists());
    }

    @Test
    public void aCorruptPackIsDroppedAndTheOthersStillListed() throws Exception {
        installPack(mContext, "broken", 8, "Cats");
        // Overwrites the broken pack's description with "{", which cannot be parsed as JSON.
        Files.write(new File(mContext.getFilesDir(), "stickers/broken/description.json").toPath(), "{".getBytes());
        installPack(mContext, "cats", 7, "Cats");
        StickerManager.initialize(mContext);
        awaitScan();

        assertEquals(1, StickerManager.getInstance().getInstalledStickers().size());
        assertEquals(7, StickerManager.getInstance().getInstalledStickers().get(0).id);
        // The unreadable pack is deleted from disk, not just left out of the list.
        assertTrue(!new File(mContext.getFilesDir(), "stickers/broken").exists());
    }
}
