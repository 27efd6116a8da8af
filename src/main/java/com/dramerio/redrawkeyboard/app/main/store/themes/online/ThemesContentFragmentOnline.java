/*
 * A fragment that shows a grid of online store themes for one content type, either "trending" or
 * "premium". It gets the list from OnlineStoreLoader and turns each entry into a theme item for
 * ThemesAdapterOnline. In onCreate it registers with ThemeManager for cost and check updates, and
 * for theme updates only when the type is regular; onDestroy undoes these in the same way. A
 * "theme_applied" broadcast triggers refreshItems. The adapter's current animation position is
 * kept in saved state and restored, and the list scrolls back to it.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesContentFragmentOnline extends ContentFragmentOnline implements
    ThemeManager.CostListener,
    ThemeManager.CheckListener,
    ThemeManager.Listener {

  /**
   * The regular type's value is "trending". It is passed as the loader type through getName, and
   * only this type listens for ThemeManager theme updates.
   */
  public static final String CONTENT_TYPE_REGULAR = "trending";
  public static final String CONTENT_TYPE_PREMIUM = "premium";
  private static final String ARG_TYPE = "fragment_type";
  /**
   * Bundle key for the adapter's current animation position. When the key is absent, the restore
   * code reads it as -1, meaning none.
   */
  private static final String STATE_KEY_CURRENT_ANIMATION_VIEW = "key";

  /**
   * Registered on the host activity in onCreate and unregistered in onDestroy, so it lives as long
   * as the fragment.
   */
  private BroadcastReceiver broadcastReciever;
  /**
   * Content type from the arguments. getName returns it, so it is also the type sent with every
   * loader request except in onThemesUpdated.
   */
  private String mStringType;
  private int lastAnimationView;

  /**
   * Builds the base argument bundle from the actions, then adds the content type.
   */
  public static ThemesContentFragmentOnline newInstance(String type, StoreItemActions actions) {
    ThemesContentFragmentOnline fragment = new ThemesContentFragmentOnline();
    Bundle args = getNewBundle(actions);
    args.putString(ARG_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // Falls back to "premium" when the type argument is missing. If there are no arguments at
      // all, mStringType stays null, the general ThemeManager listener is not added, and getName
      // returns null.
      mStringType = getArguments().getString(ARG_TYPE, "premium");
      mActions = (StoreItemActions) getArguments().getSerializable("implementation");
    }

    ThemeManager.getInstance().addCostListener(this);
    ThemeManager.getInstance().addCheckListener(this);
    // Only the regular type subscribes to theme-list updates. onDestroy checks the same condition
    // before removing the listener, so registration and removal stay paired.
    if (mStringType != null && mStringType.equals(CONTENT_TYPE_REGULAR)) {
      ThemeManager.getInstance().addListener(this);
    }
    createRefreshBroadcast();
  }

  private void createRefreshBroadcast() {
    broadcastReciever = new BroadcastReceiver() {

      @Override
      public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction()
            .equals("theme_applied")) {
          refreshItems();
        }
      }
    };
    // Registering here needs an attached activity during onCreate.
    getActivity().registerReceiver(broadcastReciever,
        new IntentFilter("theme_applied"));
  }

  @Override
  public void onResume() {
    super.onResume();
    // getRecyclerAdapter already casts to ThemesAdapterOnline, so the instanceof test only
    // excludes a null adapter.
    final ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      // The position is read before any reload, so the callback refreshes the same row that was
      // animating.
      int position = adapter.getCurrentAnimationView();
      // Reloads only when MainActivity reports that like stats changed. Otherwise the current
      // items are kept.
      if(((MainActivity)getActivity()).isLikeStatsChanged()) {
        OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
          @Override
          public void onCallback(List<StoreItemInfo> themes) {
            updateAdapterThemes(adapter, themes);
            adapter.notifyItemChanged(position);

          }

          @Override
          public String getType() {
            return getName();
          }
        });
      }
      // Puts the animation marker back and scrolls to it. A value of -1 means nothing was
      // animating.
      if(position != -1){
        adapter.setCurrentAnimationView(position);
        mRecyclerView.scrollToPosition(position);
      }
    }
  }

  @Override
  public void onDestroy() {
    ThemeManager.getInstance().removeCostListener(this);
    ThemeManager.getInstance().removeCheckListener(this);
    // Writing the constant first means a null type just skips removal, which matches onCreate
    // never adding the listener for null.
    if(CONTENT_TYPE_REGULAR.equals(mStringType)) {
      ThemeManager.getInstance().removeListener(this);
    }
    if (broadcastReciever != null) {
      getActivity().unregisterReceiver(broadcastReciever);
    }
    if(getRecyclerAdapter() != null){
      getRecyclerAdapter().onDestroy();
    }

    // The superclass is destroyed last, after the listeners, the receiver and the adapter are
    // released.
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      outState.putInt(STATE_KEY_CURRENT_ANIMATION_VIEW, adapter.getCurrentAnimationView());
      lastAnimationView = adapter.getCurrentAnimationView();
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // There is nothing to restore on a first creation.
    if(savedInstanceState == null)
      return;
    ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      int position = savedInstanceState.getInt(STATE_KEY_CURRENT_ANIMATION_VIEW, -1);
      if(position != -1){
        adapter.setCurrentAnimationView(position);
        mRecyclerView.scrollToPosition(position);
        // Redraws the restored row so its animation state shows.
        adapter.notifyItemChanged(position);
      }
    }
  }

  @Override
  protected void refresh(final boolean reload, final String type) {
    // Without the error layout the method cannot show the offline state, so it logs and stops.
    if (mNoNet == null) {
      Log.e("ThemesContentFragment", "layout for error is null");
      return;
    }

    if (!ContextUtils.isNetworkAvailable(getContext())) {
      mNoNet.setVisibility(View.VISIBLE);
      final ThemesAdapterOnline adapterOnline = getRecyclerAdapter();
      if (adapterOnline instanceof ThemesAdapterOnline) {
        // While offline the adapter gets null items alongside the visible error layout.
        adapterOnline.updateItems(null);
      }
    } else {
      mNoNet.setVisibility(View.INVISIBLE);
      // When online but not reloading, the only change is hiding the error layout.
      if (reload) {
        OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
          @Override
          public void onCallback(List<StoreItemInfo> themes) {
            // The adapter is looked up when the callback runs instead of being captured
            // beforehand.
            ThemesAdapterOnline adapter = getRecyclerAdapter();
            if (adapter instanceof ThemesAdapterOnline) {
              updateAdapterThemes(adapter, themes);
            }
          }

          @Override
          public String getType() {
            return getName();
          }
        });
      }
    }
  }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    // The adapter is returned at once, and its items are set whenever the loader callback runs.
    ThemesAdapterOnline adapter = new ThemesAdapterOnline(mStringType, ((MainActivity) getActivity()));
    OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
      @Override
      public void onCallback(List<StoreItemInfo> themes) {
        updateAdapterThemes(adapter, themes);
      }

      @Override
      public String getType() {
        return getName();
      }
    });
    return adapter;
  }

  @Override
  protected ThemesAdapterOnline getRecyclerAdapter() {
    // This throws ClassCastException if the base class holds any other adapter type.
    return (ThemesAdapterOnline) super.getRecyclerAdapter();
  }

  @Override
  public String getName() {
    return mStringType;
  }

  @Override
  public void refreshItems() {
    if (ContextUtils.isNetworkAvailable(getContext())) {
      OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
        @Override
        public void onCallback(List<StoreItemInfo> themes) {
          ThemesAdapterOnline adapter = getRecyclerAdapter();
          if (adapter instanceof ThemesAdapterOnline) {
            updateAdapterThemes(adapter, themes);
          }
          finishRefreshing(true);
        }

        @Override
        public String getType() {
          return getName();
        }
      });
    } else {
      // The toast appears only while the error layout is hidden. When the offline layout is
      // already visible, no extra notice is shown.
      if (mNoNet.getVisibility() == View.INVISIBLE) {
        Toast.makeText(getContext(),
            R.string.generic_no_internet_connection, Toast.LENGTH_SHORT)
            .show();
      }

      // Stops the swipe spinner, because finishRefreshing is reached only on the online path.
      mLayoutSwipeRefresh.setRefreshing(false);
    }
  }

  @Override
  public void onThemeCostUpdated(List<StoreItemInfo> themes) {

    // Rebuilds every item from the updated cost list, replacing the adapter's whole contents.
    final ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      updateAdapterThemes(adapter, themes);
    }
  }

  @Override
  public void onThemeCheckUpdated() {
    final ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      List<ThemesAdapterOnline.OnlineStoreItem> items = adapter.getItems();
      int position = adapter.getCurrentAnimationView();
      // Only theme items (type 0) carry purchase info
      if (position < 0 || position >= items.size() || items.get(position).getItemType() != ThemesAdapterOnline.OnlineStoreItem.TYPE_THEME) {
        return;
      }
      // Only the item at the current animation position gets its purchase flag re-read from
      // CashierManager. Other items keep their flags until the next full reload.
      int themeId = items.get(position).getThemeInfo().id;
      items.get(position).getThemeInfo().isPurchased =
          CashierManager.getInstance().isItemPurchased(themeId);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onThemesUpdated(final List<InstalledThemeDescription> themes) {
    final ThemesAdapterOnline adapter = getRecyclerAdapter();
    if (adapter instanceof ThemesAdapterOnline) {
      // The incoming installed-theme list is not used. The regular store list is reloaded instead,
      // and a successful load hides the error layout.
      OnlineStoreLoader.getInstance().getThemes(0, CONTENT_TYPE_REGULAR, new OnlineStoreLoader.Callback() {
        @Override
        public void onCallback(List<StoreItemInfo> themes) {
          updateAdapterThemes(adapter, themes);
          mNoNet.setVisibility(View.INVISIBLE);
        }

        @Override
        public String getType() {
          return CONTENT_TYPE_REGULAR;
        }
      });
    }
  }

  /**
   * Each StoreItemInfo becomes one theme item in the same order. An empty list clears the adapter.
   */
  private void updateAdapterThemes(final ThemesAdapterOnline adapter, List<StoreItemInfo> themes) {
    final List<ThemesAdapterOnline.OnlineStoreItem> items = new ArrayList<ThemesAdapterOnline.OnlineStoreItem>();
    for (StoreItemInfo theme : themes) {
      items.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(theme));
    }
    adapter.updateItems(items);
  }

  @Override
  protected GridLayoutManager createLayoutManager() {
    GridLayoutManager layoutManager = super.createLayoutManager();
    // Items of view type 1 take 2 spans and all others take 1. For example, two theme items of
    // type 0 sit side by side in one row.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // View type 1 spans the full row
        if (adapter instanceof ThemesAdapterOnline) {
          if (adapter.getItemViewType(position) == 1) {
            return 2;
          }
        }
        return 1;
      }
    });
    return layoutManager;
  }

  @Override
  protected int getFailStringId() {
    return R.string.themes_snack_reload_failed;
  }

  @Override
  protected int getSuccessStringId() {
    return R.string.themes_snack_reload_done;
  }
}
