/*
 * Tab fragment that shows the installed sticker packs and an empty-state message. In onCreate it
 * registers with StickerManager as updater and listener, and in onDestroy it unregisters.
 * onStickersUpdated passes each new list to StickersAdapterLocal and shows or hides the message by
 * the pack count. The adapter starts from StickerManager's current installed list.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.List;

public class StickersContentFragmentLocal extends StoreContentFragment implements
        StickerManager.OnStickerListUpdated {
    /**
     * Type string returned by both getType() and getName().
     */
    public static final String CONTENT_TYPE_LOCAL = "local";

    /**
     * Empty-state message view; null until onCreateView runs.
     */
    private TextView noStikersMsg;

    public StickersContentFragmentLocal() {
    }

    public static StickersContentFragmentLocal newInstance(StoreItemActions implementation) {
        StickersContentFragmentLocal fragment = new StickersContentFragmentLocal();
        // Registers as an updater at creation, and onCreate registers again.
        StickerManager.getInstance().registerUpdater(fragment);
        fragment.setArguments(getNewBundle(implementation));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to come from newInstance.
        mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        StickerManager.getInstance().registerUpdater(this);
        StickerManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        StickerManager.getInstance().unregisterUpdater(this);
        // removeListener can throw IllegalStateException; it is caught so super.onDestroy() still
        // runs.
        try {
            StickerManager.getInstance().removeListener(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        noStikersMsg = rootView.findViewById(R.id.no_stickers_msg);
        // Only shows the message; hiding it when packs exist is left to onStickersUpdated.
        if (StickerManager.getInstance().getNumberOfStickerPacks() == 0) {
            noStikersMsg.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The host activity must be a BaseActivity for this cast.
        return new StickersAdapterLocal((BaseActivity) getActivity(), StickerManager.getInstance()
                .getInstalledStickers());
    }

    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> installedStickers) {
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof StickersAdapterLocal) {
            ((StickersAdapterLocal) adapter).updateItems(installedStickers);
        }

        // show the empty message only when there are no sticker packs
        if (StickerManager.getInstance().getNumberOfStickerPacks() == 0) {
            // The listener is registered in onCreate, so updates can arrive before onCreateView
            // has found this view.
            if (noStikersMsg != null) {
                noStikersMsg.setVisibility(View.VISIBLE);
            }
        } else {
            if (noStikersMsg != null) {
                noStikersMsg.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected String getName() {
        return getType();
    }

    @Override
    protected int getLayout() {
        // This layout must contain R.id.no_stickers_msg, which onCreateView looks up.
        return R.layout.fragment_content_theme_local;
    }

    @Override
    public String getType() {
        return CONTENT_TYPE_LOCAL;
    }
}
