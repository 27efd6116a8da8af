/*
 * Feeds a RecyclerView with online sticker store entries, mixing sticker cards with Facebook
 * native ad rows. Each row is an OnlineStoreItem whose kind comes from whether it carries sticker
 * info. getItemViewType, onCreateViewHolder and onBindViewHolder all switch on that kind, so they
 * must agree. For the STICKERS_ONLINE store type, the adapter listens on the activity for ad
 * loads, and updateItems strips old ads and inserts fresh ones before passing the list to the base
 * adapter. getDiffCallback supplies the row comparison. Tapping a sticker opens the details screen
 * with shared-element transitions and records the tapped position for the hosting fragment.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.NativeAdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.StickerItemViewHolderOnline;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapterOnline extends StoreAdapter<StickersAdapterOnline.OnlineStoreItem> {

  /**
   * Adapter position of the sticker last opened in the details screen, or -1 until one is opened.
   * The fragment reads it to refresh that single row after the user returns.
   */
  protected int mCurrentAnimationView = -1;
  /**
   * Registered with the activity only for the STICKERS_ONLINE store type. Once ads finish loading,
   * it calls the base adapter's no-argument updateItems. Load errors are ignored, so the manager
   * stays unloaded and no ads get inserted.
   */
  private final NativeAdsManager.Listener mFacebookNativesListener = new NativeAdsManager.Listener() {
    @Override
    public void onAdsLoaded() {
      updateItems();
    }

    @Override
    public void onAdError(AdError adError) {
    }
  };
  /**
   * Compared against StickersContentFragmentOnline.STICKERS_ONLINE to decide whether the ad
   * listener is registered and whether ads are inserted.
   */
  private final String mStoreType;

  public StickersAdapterOnline(String storeType, MainActivity activity) {
    this(storeType, activity, null);
  }

  public StickersAdapterOnline(String storeType, MainActivity activity, List<OnlineStoreItem> listInfos) {
    super(activity, listInfos);

    // The listener is added here and removed in onDestroy under the same store-type test, so the
    // owner must call onDestroy to unregister it from the activity.
    if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(storeType)) {
      activity.addFacebookNativesListener(mFacebookNativesListener);
    }
    mStoreType = storeType;
  }

  public void onDestroy() {
    if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(mStoreType)) {
      ((MainActivity) mActivity).removeFacebookListener(mFacebookNativesListener);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With no items there is nothing to look up, so sticker is reported as the default type.
    if (mItems == null || mItems.isEmpty()) {
      return OnlineStoreItem.TYPE_STICKER;
    }
    return mItems.get(position).getItemType();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case OnlineStoreItem.TYPE_STICKER:
        return new StickerItemViewHolderOnline(
            inflater.inflate(R.layout.sticker_item_view_online, parent, false));
      case OnlineStoreItem.TYPE_NATIVE_AD:
        return new NativeAdViewHolder(inflater.inflate(R.layout.view_native_ad, parent, false));
      default:
        // Only the two OnlineStoreItem kinds are expected, and any other view type is rejected.
        throw new IllegalArgumentException();
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The base bind runs first. The cast below is valid only because the holder was created for
    // the view type this same item reported.
    super.onBindViewHolder(holder, position);
    OnlineStoreItem onlineStoreItem = mItems.get(position);
    switch (onlineStoreItem.getItemType()) {
      case OnlineStoreItem.TYPE_STICKER:
        onBindStickerViewHolder(onlineStoreItem.getThemeInfo(), (StickerItemViewHolderOnline)holder, position);
        break;
      case OnlineStoreItem.TYPE_NATIVE_AD:
        onBindNativeAdViewHolder((NativeAdViewHolder)holder, onlineStoreItem.getNativeAd());
        break;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Fills a sticker card and wires its tap. Transition names embed the bound position, so position
   * 4 gives theme_animation4 and title_animation4, which keeps them distinct across rows.
   */
  private void onBindStickerViewHolder(final StoreItemInfo sticker, final StickerItemViewHolderOnline holder, int position) {
    holder.textTitle.setText(sticker.name);
    // A purchased sticker shows a check instead of a price and coin. An unpurchased one with cost
    // 50 shows "50" with a coin. Cost 0 or below shows the free label and removes the coin with
    // GONE.
    if (sticker.isPurchased) {
      holder.textPrice.setVisibility(View.INVISIBLE);
      holder.imageCoin.setVisibility(View.INVISIBLE);
      holder.imageCheck.setVisibility(View.VISIBLE);
    } else {
      holder.imageCoin.setVisibility(View.VISIBLE);
      holder.imageCheck.setVisibility(View.INVISIBLE);
      holder.textPrice.setVisibility(View.VISIBLE);
      if (sticker.cost > 0) {
        holder.textPrice.setText(String.valueOf(sticker.cost));
      } else {
        holder.textPrice.setText(mActivity.getString(R.string.price_free));
        holder.imageCoin.setVisibility(View.GONE);
      }
    }
    holder.imageTheme.setScaleType(ImageView.ScaleType.CENTER_CROP);

    Picasso.get().load(sticker.lowResImagePreview).into(holder.imageTheme);
    final String imageTransitionName = "theme_animation" + position;
    final String titleTransitionName = "title_animation" + position;

    // The click reads getAdapterPosition at tap time instead of the bind-time position. With no
    // network it shows an error dialog and does not open details.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!ContextUtils.isNetworkAvailable(mActivity)) {
          VisualUtils.showDialogNetworkError(mActivity);
          return;
        }
        startDetailsActivity(sticker, v, holder.getAdapterPosition(), imageTransitionName, titleTransitionName);
      }
    });
    CompatMaterial.setViewTransitionName(holder.imageTheme, imageTransitionName);
    CompatMaterial.setViewTransitionName(holder.textTitle, titleTransitionName);
  }

  /**
   * Builds a new ad view from the Facebook 300-height template on every bind and places it in the
   * row's container.
   */
  private void onBindNativeAdViewHolder(NativeAdViewHolder holder, NativeAd nativeAd) {
    NativeAdView adView = NativeAdView.render(
          holder.itemView.getContext(), nativeAd, NativeAdView.Type.HEIGHT_300);
    // A recycled row still holds the ad of its previous bind.
    holder.mNativeView.removeAllViews();
    holder.mNativeView.addView(adView);
  }

  @Override
  public DiffUtil.Callback getDiffCallback(List<StickersAdapterOnline.OnlineStoreItem> oldItems, List<StickersAdapterOnline.OnlineStoreItem> newItems) {
    return new OnlineStoreItemDiffCallback(oldItems, newItems);
  }


  /**
   * Opens the sticker details screen with a shared-element transition from the tapped card. It
   * does nothing for a null item or view, or when the activity reports it is not running. The
   * tapped position is stored before launch and also sent in the intent, along with the item, the
   * screen path and the source label.
   */
  protected void startDetailsActivity(StoreItemInfo theme, View v, int animationView, String imageTransitionName, String titleTransitionName) {
    if (theme == null || v == null) {
      return;
    }
    if (!mActivity.isRunning()) {
      return;
    }
    mCurrentAnimationView = animationView;
    mActivity.setForceRunning(false);
    Bundle args = new Bundle();
    args.putParcelable("extra_item", theme);
    Intent intent = new Intent(mActivity, DetailsActivityStickers.class);
    intent.putExtra("bundle", args);
    intent.putExtra("screen_path", getScreenPath());
    intent.putExtra("current_position_animation", mCurrentAnimationView);
    intent.putExtra("extra_from", "Stickers");

    View viewImage = v.findViewById(R.id.image_preview);
    View viewTitle = v.findViewById(R.id.text_name);
    // Transition names exist only from Lollipop on. They are set on the preview and title views
    // found inside the tapped card.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      viewImage.setTransitionName(imageTransitionName);
      viewTitle.setTransitionName(titleTransitionName);

      CompatMaterial.setViewTransitionName(viewImage, imageTransitionName);
      CompatMaterial.setViewTransitionName(viewTitle, titleTransitionName);
    }

    // The request code is the one defined by the themes adapter.
    Compat.startActivityWithTransition(mActivity, intent, ThemesAdapterOnline.REQUEST_CODE_DETAILS,
        viewImage, viewTitle,
        imageTransitionName, titleTransitionName);

  }

  private ArrayList<String> getScreenPath() {
    ArrayList<String> paths = new ArrayList<>();
    paths.add("stickers");
    return paths;
  }

  public int getCurrentAnimationView() {
    return mCurrentAnimationView;
  }

  public void setCurrentAnimationView(int currentAnimationView) {
    mCurrentAnimationView = currentAnimationView;
  }

  @Override
  public void updateItems(List<OnlineStoreItem> items) {
    // Only the online store type gets ads. Ad rows in the incoming list are dropped first, so
    // repeated updates do not pile up ads, and fresh ads come from the activity's manager. A null
    // list becomes empty here. Other store types pass their items through unchanged, null
    // included.
    if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(mStoreType)) {
      List<OnlineStoreItem> newItems = new ArrayList<>();
      if (items != null) {
        for (OnlineStoreItem item : items) {
          if (item.getItemType() == OnlineStoreItem.TYPE_STICKER) {
            newItems.add(item);
          }
        }
      }
      NativeAdsManager facebookNativesManager = ((MainActivity)mActivity).getFacebookNativesManager();
      int itemsSizeWithoutAds = newItems.size();
      // Insert an ad after the 6th sticker and then every 11 positions
      if (facebookNativesManager != null && facebookNativesManager.isLoaded()) {
        // The bound is the sticker count before insertion. With 20 stickers, ads go to index 6 and
        // 17 and the loop stops at 28, giving 6 stickers, an ad, 10 stickers, an ad, then 4
        // stickers. With 17 stickers only index 6 gets an ad, since 17 is not below 17.
        for (int i = 6; i < itemsSizeWithoutAds; i += 11) {
          newItems.add(i,
                  OnlineStoreItem.newNativeAdItem(facebookNativesManager.nextNativeAd()));
        }
      }
      items = newItems;
    }
    super.updateItems(items);
  }

  /**
   * Tells the diff which old and new rows are the same entry. A null list counts as empty.
   */
  private static class OnlineStoreItemDiffCallback extends DiffUtil.Callback {

    private final List<OnlineStoreItem> oldList;
    private final List<OnlineStoreItem> newList;

    public OnlineStoreItemDiffCallback(List<OnlineStoreItem> oldList, List<OnlineStoreItem> newList) {
      this.oldList = oldList;
      this.newList = newList;
    }

    @Override
    public int getOldListSize() {
      return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
      return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      OnlineStoreItem oldItem = oldList.get(oldItemPosition);
      OnlineStoreItem newItem = newList.get(newItemPosition);

      // Rows of different kinds never match.
      if (oldItem.getItemType() != newItem.getItemType()) {
        return false;
      }
      if (oldItem.getItemType() == OnlineStoreItem.TYPE_STICKER) {
        StoreItemInfo oldInfo = oldItem.getThemeInfo();
        StoreItemInfo newInfo = newItem.getThemeInfo();
        // When the old sticker has a package name, a match needs an equal package name. When both
        // lack one, a match needs equal ids. So null/id 7 against null/id 7 matches, and "a"
        // against "a" matches whatever the ids are.
        return (oldInfo.package_name == null && newInfo.package_name == null
            && oldInfo.id == newInfo.id)
            || (oldInfo.package_name != null
            && oldInfo.package_name.equals(newInfo.package_name));
      } else {
        // Ad rows match only when they hold the very same NativeAd object, so freshly fetched ads
        // count as new rows.
        return oldItem.getNativeAd() == newItem.getNativeAd();
      }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      return areItemsTheSame(oldItemPosition, newItemPosition);
    }
  }

  /**
   * One row of the store list, holding either sticker info or a native ad.
   */
  public static class OnlineStoreItem {

    public static final int TYPE_STICKER = 0;
    public static final int TYPE_NATIVE_AD = 1;

    public static OnlineStoreItem newStickerItem(StoreItemInfo info) {
      return new OnlineStoreItem(info);
    }

    public static OnlineStoreItem newNativeAdItem(NativeAd nativeAd) {
      return new OnlineStoreItem(null, nativeAd);
    }

    private final StoreItemInfo mThemeInfo;
    private final NativeAd mNativeAd;

    private OnlineStoreItem(StoreItemInfo info) {
      mThemeInfo = info;
      mNativeAd = null;
    }

    private OnlineStoreItem(StoreItemInfo info, NativeAd nativeAd) {
      mThemeInfo = info;
      mNativeAd = nativeAd;
    }

    /**
     * The kind depends only on whether sticker info is present. newNativeAdItem passes null info,
     * and that is what makes it an ad row.
     */
    public int getItemType() {
      return mThemeInfo != null ? TYPE_STICKER : TYPE_NATIVE_AD;
    }

    /**
     * Each getter throws IllegalStateException for the other kind, so callers check getItemType
     * first.
     */
    public StoreItemInfo getThemeInfo() {
      if (getItemType() != TYPE_STICKER) {
        throw new IllegalStateException();
      }
      return mThemeInfo;
    }

    public NativeAd getNativeAd() {
      if (getItemType() != TYPE_NATIVE_AD) {
        throw new IllegalStateException();
      }
      return mNativeAd;
    }
  }
}
