/*
 * Hosts the online sticker store list and keeps it in step with the network, the store loader and
 * the sticker manager. Every path that refreshes the list asks OnlineStoreLoader for page 0 of
 * STICKERS_ONLINE: adapter creation, refresh, pull-to-refresh, resume after a like change and
 * installed-sticker updates. The result goes through updateAdapterStickers, which wraps each entry
 * and hands the list to StickersAdapterOnline.updateItems. The fragment registers with
 * StickerManager in onCreate and unregisters in onDestroy. A span lookup lets ad rows take two
 * grid spans while stickers take one.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.online;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.online.ContentFragmentOnline;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersContentFragmentOnline extends ContentFragmentOnline implements StickerManager.OnStickerListUpdated, StickerManager.CheckListener {

  private static final String ARG_TYPE = "fragment_type";
  /**
   * Store-type key shared with the adapter, where it turns on ads, and passed to the loader
   * callbacks as their type.
   */
  public static final String STICKERS_ONLINE = "STICKER_ONLINE";
  String mStringType;
  /**
   * When true, onResume skips the like-stats refetch. It is set from outside through
   * setFavoriteStickerFrag.
   */
  private boolean isFavoriteStickerFrag = false;
  private BroadcastReceiver mRefreshBroadcast;

  @Override
  protected void refresh(boolean refreshList, String from) {
    if (mNoNet == null) {
      Log.e("StickersContentFragment", "layout for error is null");
      return;
    }
    if (!ContextUtils.isNetworkAvailable(getContext())) {
      mNoNet.setVisibility(View.VISIBLE);
      if (mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {
        ((StickersAdapterOnline) mRecyclerView.getAdapter()).updateItems(null);
      }
    } else {
      mNoNet.setVisibility(View.INVISIBLE);

      if (refreshList) {
        OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
          @Override
          public void onCallback(List<StoreItemInfo> stickers) {
            // The adapter is read when the result arrives instead of being captured, and it is
            // updated only if it is a sticker adapter.
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter instanceof StickersAdapterOnline) {
              updateAdapterStickers((StickersAdapterOnline) adapter, stickers);
            }
          }

          @Override
          public String getType() {
            return STICKERS_ONLINE;
          }
        });
      }
    }
  }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    // The adapter is returned empty at once and filled when the loader calls back. The callback
    // updates this exact instance.
    final StickersAdapterOnline adapter = new StickersAdapterOnline(STICKERS_ONLINE, (MainActivity) getActivity());
    OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
      @Override
      public void onCallback(List<StoreItemInfo> stickers) {
        updateAdapterStickers(adapter, stickers);
      }

      @Override
      public String getType() {
        return STICKERS_ONLINE;
      }
    });
    return adapter;
  }

  /**
   * Each loader entry becomes a sticker row, and ads are added later inside the adapter. The
   * stickers list must not be null, since the loop iterates it directly.
   */
  private void updateAdapterStickers(StickersAdapterOnline adapter, List<StoreItemInfo> stickers) {
    List<StickersAdapterOnline.OnlineStoreItem> items = new ArrayList<>();
    for (StoreItemInfo info : stickers) {
      items.add(StickersAdapterOnline.OnlineStoreItem.newStickerItem(info));
    }
    adapter.updateItems(items);
  }

  @Override
  public void refreshItems() {
    // finishRefreshing(true) runs only after the loader answers. Offline, the toast shows only
    // while the no-network view is hidden, so no second message appears beside the visible error.
    // The spinner is stopped at once.
    if (ContextUtils.isNetworkAvailable(getContext())) {

      OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
        @Override
        public void onCallback(List<StoreItemInfo> stickers) {
          RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
          if (adapter instanceof StickersAdapterOnline) {
            updateAdapterStickers((StickersAdapterOnline) adapter, stickers);
          }
          finishRefreshing(true);
        }

        @Override
        public String getType() {
          return STICKERS_ONLINE;
        }
      });

    } else {
      if (mNoNet.getVisibility() == View.INVISIBLE) {
        Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT)
            .show();
      }
      mLayoutSwipeRefresh.setRefreshing(false);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Without arguments, mStringType stays null and only the check listener is added. With
      // arguments, a missing type defaults to STICKERS_ONLINE.
      mStringType = getArguments().getString(ARG_TYPE, STICKERS_ONLINE);
      mActions = (StoreItemActions) getArguments().getSerializable("implementation");
    }
    // Added unconditionally and removed unconditionally in onDestroy. The list listener is added
    // only for the online type and removed under the same test.
    StickerManager.getInstance().addCheckListener(this);
    if (mStringType != null && mStringType.equals(STICKERS_ONLINE)) {
      StickerManager.getInstance().addListener(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The list is refetched only when the activity reports changed like stats. The position last
    // opened in details, say 3, is captured before the request, and row 3 is notified after the
    // update so it redraws.
    if (!isFavoriteStickerFrag && mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {

      boolean isLikeStatsChanged = ((MainActivity) getActivity()).isLikeStatsChanged();

      final StickersAdapterOnline adapter = (StickersAdapterOnline) mRecyclerView.getAdapter();
      final int currentAnimationPos = adapter.getCurrentAnimationView();

      if (isLikeStatsChanged) {
        OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
          @Override
          public void onCallback(List<StoreItemInfo> stickers) {

            updateAdapterStickers(adapter, stickers);
            adapter.notifyItemChanged(currentAnimationPos);
          }

          @Override
          public String getType() {
            return STICKERS_ONLINE;
          }
        });
        return;
      }
      }
  }

  private void createRefreshBroadcast() {
  }

  @Override public void onDestroy() {
    // Removing the list listener can throw IllegalStateException. It is caught and printed so
    // super.onDestroy still runs.
    StickerManager.getInstance().removeCheckListener(this);
    if (STICKERS_ONLINE.equals(mStringType)) {
      try {
        StickerManager.getInstance().removeListener(this);
      } catch (IllegalStateException e1) {
        e1.printStackTrace();
      }
    }
    super.onDestroy();
  }

  @Override
  public void onStickersUpdated(List<InstalledStickerDescription> stickers) {
    if (mRecyclerView == null) {
      return;
    }
    if (mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {
      final StickersAdapterOnline adapterOnline = (StickersAdapterOnline) mRecyclerView.getAdapter();
      OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
        @Override public void onCallback(List<StoreItemInfo> stickers) {
          updateAdapterStickers(adapterOnline, stickers);
        }

        @Override
        public String getType() {
          return STICKERS_ONLINE;
        }
      });
    }
  }

  @Override
  public void onStickerCheckUpdated() {
    if (mRecyclerView == null) {
      return;
    }

    if (mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {
      final StickersAdapterOnline adapter = (StickersAdapterOnline) mRecyclerView.getAdapter();
      List<StickersAdapterOnline.OnlineStoreItem> items = adapter.getItems();
      final int currentAnimationPos = adapter.getCurrentAnimationView();

      if (currentAnimationPos >= 0
          && currentAnimationPos < items.size()
          && items.get(currentAnimationPos).getItemType()
          == StickersAdapterOnline.OnlineStoreItem.TYPE_STICKER) {
        int id = items.get(currentAnimationPos).getThemeInfo().id;
        items.get(currentAnimationPos).getThemeInfo().isPurchased =
              CashierManager.getInstance().isItemPurchased(id);
          adapter.notifyDataSetChanged();
      }
    }
  }

  public void setFavoriteStickerFrag(boolean favoriteStickerFrag) {
    isFavoriteStickerFrag = favoriteStickerFrag;
  }

  @Override protected int getFailStringId() {
    return R.string.stickers_snack_reload_failed;
  }

  @Override protected String getName() {
    return STICKERS_ONLINE;
  }

  @Override protected int getSuccessStringId() {
    return R.string.stickers_snack_reload_done;
  }

  @Override
  protected GridLayoutManager createLayoutManager() {
    GridLayoutManager layoutManager = super.createLayoutManager();
    // Native ads span the full row
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        return adapter instanceof StickersAdapterOnline && adapter.getItemViewType(position) == StickersAdapterOnline.OnlineStoreItem.TYPE_NATIVE_AD ? 2 : 1;
      }
    });
    return layoutManager;
  }

  @Override public String getType() {
    return STICKERS_ONLINE;
  }
}
