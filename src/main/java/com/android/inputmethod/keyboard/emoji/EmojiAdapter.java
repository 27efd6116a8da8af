/*
 * Supplies the pages of the keyboard's emoji and sticker pager, and the matching tab icons. Pages
 * run in three bands: the recents page plus one page per emoji category from EmoticonLoader, then
 * one page per installed sticker pack from StickerManager, then up to STICKER_PREVIEW_COUNT
 * preview pages for store packs not yet installed. The constructor registers for installed-pack
 * updates and asks OnlineStoreLoader for the store list; each answer calls notifyDataSetChanged,
 * and getCount and getItemPosition then rebuild the sticker bands. getPage, getCategoryType,
 * getSubpage and getToBeSelected convert between pager positions and a category type plus an index
 * within it, all using the same emoji band size.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter implements StickerManager.OnStickerListUpdated {
    /**
     * Passed as the request type in checkStorePacks and returned again by
     * StoreLoaderCallback.getType.
     */
    public static final String STICKERS_ONLINE = "STICKER_ONLINE";
    /**
     * Category type values, not page indexes; getPage turns each into the first pager position of
     * its band.
     */
    public static int EMOJI_PAGE = 0;
    public static int STICKER_PAGE = 1;
    /**
     * Most store preview pages shown after the installed packs; getNumberOfStoreStickers bounds
     * the sticker band by the installed count plus this.
     */
    static int STICKER_PREVIEW_COUNT = 3;
    private Context mContext;
    private OnStickerListener mStickerListener;
    private OnEmojiListener mEmojiListener;
    /**
     * Store packs from the last loader callback; while null, the sticker band holds only installed
     * packs and no add icon is built.
     */
    private List<StoreItemInfo> mStoreStickerPacks = null;

    /**
     * Click handler for the add icon built in getIcons; it opens the main activity with the
     * extra_sticker_store flag set.
     */
    private View.OnClickListener mStartStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(mContext, MainActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("extra_sticker_store", true);
            mContext.startActivity(in);
        }
    };

    public EmojiAdapter(Context context, OnEmojiListener emojiListener, OnStickerListener listener) {
        mContext = context;
        mEmojiListener = emojiListener;
        mStickerListener = listener;

        // Registration comes before the async request, so any update that the request produces
        // reaches onStickersUpdated.
        StickerManager.getInstance().registerUpdater(this);
        StickerManager.getInstance().getInstalledStickersAsync();

        checkStorePacks();
    }

    protected void checkStorePacks() {
        // Requests the store list from offset 0; the callback holds this adapter only weakly,
        // stores the list and then notifies.
        OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new StoreLoaderCallback(this));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        if (position == 0) { //first page is recents
            LayoutEmoji layoutEmoji = (LayoutEmoji) LayoutInflater.from(mContext).inflate(R.layout.emoji_recycler, container, false);
            view = layoutEmoji;

            layoutEmoji.setListener(mEmojiListener);
            layoutEmoji.generate(EmoticonLoader.RECENT_CAT);
        } else if (position < getNumberEmoji()) {
            LayoutEmoji layoutEmoji = (LayoutEmoji) LayoutInflater.from(mContext).inflate(R.layout.emoji_recycler, container, false);
            view = layoutEmoji;

            layoutEmoji.setListener(mEmojiListener);
            // Shifted by one because position 0 is recents: with 7 categories getNumberEmoji() is
            // 8, and positions 1 to 7 show categories 0 to 6.
            layoutEmoji.generate(position-1);
        } else if (position - getNumberEmoji() < getNumberOfInstalledStickers()) {
            // Sticker band: position minus getNumberEmoji() is the installed pack index, so with 8
            // emoji pages position 9 shows pack 1.
            LayoutSticker layoutSticker = (LayoutSticker) LayoutInflater.from(mContext).inflate(R.layout.emoji_recycler_stick, container, false);
            view = layoutSticker;

            layoutSticker.setListener(mStickerListener);
            layoutSticker.generate(position - getNumberEmoji());

            // The description tag lets getItemPosition keep this page only while its pack stays in
            // the installed list.
            view.setTag(layoutSticker.getDescription());
        } else if (position - getNumberEmoji() < getNumberOfStoreStickers()) {
            // Preview band: relative positions from the installed count up to
            // getNumberOfStoreStickers() minus one show store packs that are not installed.
            final View previewLayout = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_stickers_preview, container, false);
            final Button download = previewLayout.findViewById(R.id.button_download);

            Uri previewUri = Uri.EMPTY;
            // Counting starts at the installed count and advances only on packs not yet installed,
            // so the Nth missing pack lands at relative position installed plus N. Example: 2
            // installed, 8 emoji pages, position 11 gives relative 3; the first missing pack
            // counts as 2, the second as 3 and is chosen.
            int count = getNumberOfInstalledStickers();
            if (mStoreStickerPacks != null) for (final StoreItemInfo stickerPack : mStoreStickerPacks) {
                if (StickerManager.getInstance().findStickerById(stickerPack.id) == null) {
                    if (count == position - getNumberEmoji()) {
                        previewUri = stickerPack.imagePreviewStickers;
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent startDownload = new Intent(mContext, PreDetailsActivity.class);
                                startDownload.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startDownload.putExtra("item-type", 1);
                                startDownload.putExtra("item-id", stickerPack.id);
                                mContext.startActivity(startDownload);
                            }
                        });
                        // Tagging with the store item makes getItemPosition return POSITION_NONE
                        // for this page on every notify.
                        previewLayout.setTag(stickerPack);
                        break;
                    }
                    count++;
                }
            }

            // The image load and the spinner are set up only when a pack matched; otherwise the
            // layout is added without a preview.
            if (previewUri != Uri.EMPTY) {
                View progressView = previewLayout.findViewById(R.id.progress_wheel);
                // The wheel is driven only when the view under that id is a ProgressWheel; each
                // use below checks for null.
                final ProgressWheel progressWheel = progressView instanceof ProgressWheel ?
                        (ProgressWheel) progressView : null;

                final ImageView image = previewLayout.findViewById(R.id.preview);

                RequestCreator creator = Picasso.get().load(previewUri);

                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (progressWheel != null) progressWheel.setVisibility(View.GONE);
                        image.setImageBitmap(bitmap);
                        // Clearing the tag drops the strong reference once Picasso has finished
                        // with the target.
                        image.setTag(null);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        if (progressWheel != null) progressWheel.setVisibility(View.GONE);
                        image.setTag(null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        if (progressWheel != null) progressWheel.setVisibility(View.VISIBLE);
                    }
                };

                creator.into(target);
                // keep a strong reference to the target so it is not collected before loading finishes
                image.setTag(target);

                // Posted so it runs after layout, when download.getWidth() is no longer 0; the
                // radius is 115 percent of the button width, so a 200 px button gives 230.
                download.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressWheel != null) {
                            progressWheel.setCircleRadius(115*download.getWidth()/100);
                            progressWheel.requestLayout();
                            progressWheel.spin();
                        }
                    }
                });
            }

            view = previewLayout;
        }

        if (view != null) {
            container.addView(view);
        }

        return view;
    }

    @Override
    public String getType() {
        return "display";
    }

    @Override
    public int getItemPosition(Object object) {
        // Store preview pages are always recreated, so each notify rebuilds them in order, and a
        // pack just installed gives its place to its sticker page. Installed-pack pages are kept
        // only while the pack is still in the installed list. Untagged views fall through to
        // super, so emoji pages are kept.
        Object tag = null;
        if (object instanceof View) {
            tag = ((View)object).getTag();
        }

        if (tag instanceof StoreItemInfo) {
            return POSITION_NONE;
        } else if (tag instanceof InstalledStickerDescription) {
            return StickerManager.getInstance().getInstalledStickers().indexOf(tag) != -1 ?
                    POSITION_UNCHANGED : POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the views themselves, as isViewFromObject compares by identity, so the object
        // is removed directly.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // The sticker band size from getNumberOfStoreStickers already includes the installed
        // packs, so they are not added a second time.
        return getNumberEmoji() + getNumberOfStoreStickers();
    }

    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> stickerDescriptions) {
        // Any installed-pack change rebuilds the pager; getItemPosition then drops every store
        // preview and each page whose pack left the list.
        notifyDataSetChanged();
    }

    public int getPage(int categoryType) {
        if (categoryType == EMOJI_PAGE) {
            return 0;
        } else if (categoryType == STICKER_PAGE) {
            return getNumberEmoji();
        }
        // Any other type falls back to the first page.
        return 0;
    }

    public int getCategoryType(int page) {
        if (page < getNumberEmoji()) {
            return EMOJI_PAGE;
        } else {
            return STICKER_PAGE;
        }
    }

    public int getSubpage(int page) {
        if (page < getNumberEmoji()) {
            return page;
        } else {
            // Sticker subpages count from the start of the sticker band, so the first installed
            // pack is subpage 0; getToBeSelected reverses this.
            return page - getNumberEmoji();
        }
    }

    private int getNumberEmoji() {
        // One more than the category count, for the recents page; categoriesCount is set
        // synchronously in EmoticonLoader.generate, so this count holds before the category lists
        // themselves load.
        return EmoticonLoader.getInstance(mContext).getNumberCategories()+1;
    }

    private int getNumberOfStoreStickers() {
        int installed = getNumberOfInstalledStickers();
        // Without a store list the band is just the installed packs, so there are no preview
        // pages.
        if (mStoreStickerPacks == null) return installed;
        // MathUtils.clamp gets the store size with bounds installed and installed plus
        // STICKER_PREVIEW_COUNT; instantiateItem and getIcons both treat this result as the end of
        // the sticker band.
        return MathUtils.clamp(mStoreStickerPacks.size(), installed, installed+STICKER_PREVIEW_COUNT);
    }

    private int getNumberOfInstalledStickers() {
        return StickerManager.getInstance().getNumberOfStickerPacks();
    }

    public List<ImageView> getIcons(int categoryType, int iconLayout) {
        List<ImageView> icons = new ArrayList<>();

        if (categoryType == EMOJI_PAGE) {
            ImageView img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_recents_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_people_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_nature_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_objects_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_places_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_symbols_activated_lxx_light);
            icons.add(img);

            img = inflateNewView(iconLayout);
            img.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_emoticons_activated_lxx_light);
            icons.add(img);

        } else if (categoryType == STICKER_PAGE) {
            List<InstalledStickerDescription> stickerDescs =
                    StickerManager.getInstance().getInstalledStickers();

            // The add icon leads the sticker icons only while the store lists more packs than are
            // installed; it opens the store rather than a page.
            if (mStoreStickerPacks != null && stickerDescs.size() < mStoreStickerPacks.size()) {
                ImageView img = inflateNewView(iconLayout);
                img.setImageResource(R.drawable.ic_add_circle_white_24dp);
                icons.add(img);

                img.setOnClickListener(mStartStoreListener);
            }

            // One icon per pack in the installed list.
            for (InstalledStickerDescription description: stickerDescs) {
                ImageView img = inflateNewView(iconLayout);
                img.setImageDrawable(StickerManager.getInstance().getDrawableForPack(description));
                icons.add(img);
            }

            if (mStoreStickerPacks != null) {
                for (StoreItemInfo storeItemInfo: mStoreStickerPacks) {
                    // Subtracting one discounts the leading add icon, when it is there, so the
                    // icons after it stop at the sticker page count.
                    final int addIcons = stickerDescs.size() < mStoreStickerPacks.size() ? 1 : 0;
                    if (icons.size() - addIcons >= getNumberOfStoreStickers()) break;
                    // Installed store packs are skipped, as in the preview pages of
                    // instantiateItem, and the rest are dimmed to 25 percent opacity; a pack
                    // without a tab image gets the generic add icon.
                    if (StickerManager.getInstance().findStickerById(storeItemInfo.id) == null) {
                        ImageView img = inflateNewView(iconLayout);
                        if (storeItemInfo.imageStickersTab != null) {
                            Picasso.get().load(storeItemInfo.imageStickersTab).into(img);
                            img.setAlpha(0.25f);
                        } else {
                            img.setImageResource(R.drawable.ic_add);
                            img.setAlpha(0.25f);
                        }
                        icons.add(img);
                    }
                }
            }
        }

        return icons;
    }

    public int getToBeSelected(int categoryType, int subpage) {
        if (categoryType == EMOJI_PAGE) {
            return subpage;
        } else {
            // Inverse of getSubpage for the sticker band: subpage 0 maps to getNumberEmoji(), the
            // first sticker page.
            return getNumberEmoji() + subpage;
        }
    }

    /**
     * iconLayout is a layout resource. It is inflated without a parent, so the root's layout_
     * attributes are not applied here.
     */
    private ImageView inflateNewView(int iconLayout) {
        return (ImageView) LayoutInflater.from(mContext).inflate(iconLayout, null);
    }

    /**
     * Receives sticker taps from the LayoutSticker pages that instantiateItem hands it to.
     */
    public interface OnStickerListener {
        void onStickerClick(StickerPack stickerPack, int position);
    }

    public interface OnEmojiListener {
        void onEmojiClick(String emoji);
    }

    /**
     * Holds the adapter through a WeakReference so a pending store request does not keep a
     * discarded adapter alive; once the adapter is collected, the callback does nothing.
     */
    static class StoreLoaderCallback implements OnlineStoreLoader.Callback {
        WeakReference<EmojiAdapter> mAdapter;
        StoreLoaderCallback(EmojiAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onCallback(List<StoreItemInfo> stickerPacks) {
            EmojiAdapter adapter = mAdapter.get();
            if (adapter != null) {
                // The list is replaced before notifying, so getCount and getItemPosition already
                // see the new packs.
                adapter.mStoreStickerPacks = stickerPacks;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public String getType() { return STICKERS_ONLINE; }
    }
}
