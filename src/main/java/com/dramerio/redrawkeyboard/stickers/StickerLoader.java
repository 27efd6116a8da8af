/*
 * Defines what a sticker source must do (list its installed packs, load one pack's resources,
 * remove a pack) and adds an asynchronous listing that runs the subclass's synchronous scan as a
 * normal-priority job on StickerManager's shared executor.
 */
package com.dramerio.redrawkeyboard.stickers;

import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import java.util.List;

public abstract class StickerLoader {
    public interface GetCallback {
        void onResponse(List<InstalledStickerDescription> stickers);
    }

    public abstract List<InstalledStickerDescription> getInstalledStickers();

    public abstract StickerPack loadStickers(InstalledStickerDescription sticker);

    public abstract void removeSticker(InstalledStickerDescription sticker);

    /**
     * The callback fires from inside the queued job, so callers should not assume which thread
     * delivers the list.
     */
    public void getInstalledStickersAsync(final GetCallback callback) {
        StickerManager.getExecutor().addJob(new Runnable() {
            @Override
            public void run() {
                final List<InstalledStickerDescription> stickers = getInstalledStickers();
                callback.onResponse(stickers);
            }
        }, PriorityExecutor.PRIORITY_NORMAL);
    }
}
