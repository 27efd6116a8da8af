/*
 * Lists installed themes from ThemeManager in a ThemesAdapterLocal and keeps that list current
 * while the fragment lives. It registers with ThemeManager in onCreate and unregisters in
 * onDestroy. New theme lists replace the adapter's items, while check updates make the adapter
 * refresh without a new list. Both callbacks do nothing while mRecyclerView is null.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.List;

public class ThemesContentFragmentLocal extends StoreContentFragment
        implements ThemeManager.Listener, ThemeManager.CheckListener
{
    public static final String CONTENT_TYPE_LOCAL = "local";

    public static ThemesContentFragmentLocal newInstance(StoreItemActions storeItemActions)
    {
        ThemesContentFragmentLocal themesContentFragmentLocal
                = new ThemesContentFragmentLocal();
        themesContentFragmentLocal.setArguments(StoreContentFragment.getNewBundle(storeItemActions));
        return themesContentFragmentLocal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the actions from the arguments under "implementation"; subclasses inherit this,
        // so their arguments must carry the same key.
        mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        ThemeManager.getInstance().addListener(this);
        ThemeManager.getInstance().addCheckListener(this);
    }

    @Override
    public void onDestroy()
    {
        // Unregistering is wrapped so that a failure is only logged and super.onDestroy still
        // runs.
        try
        {
            ThemeManager.getInstance().removeListener(this);
            ThemeManager.getInstance().removeCheckListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        // The adapter starts from the installed list at creation time; later changes arrive
        // through onThemesUpdated.
        return new ThemesAdapterLocal((BaseActivity) getActivity(),
                ThemeManager.getInstance().getInstalledThemes());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_content_theme_local;
    }

    @Override
    protected String getName()
    {
        return CONTENT_TYPE_LOCAL;
    }

    @Override
    public void onThemesUpdated(List<InstalledThemeDescription> themes)
    {
        if (mRecyclerView == null) return;

        if (mRecyclerView.getAdapter() instanceof ThemesAdapterLocal)
            ((ThemesAdapterLocal) mRecyclerView.getAdapter()).updateItems(themes);
    }

    @Override
    public void onThemeCheckUpdated()
    {
        if (mRecyclerView == null) return;

        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof ThemesAdapterLocal)
        {
            ((ThemesAdapterLocal) adapter).updateItems();
        }
    }
}
