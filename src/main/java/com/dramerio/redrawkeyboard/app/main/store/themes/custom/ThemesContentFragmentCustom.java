/*
 * Shows the user's custom themes by reusing the installed-theme page with a ThemesAdapterCustom
 * built from CustomThemeSystem. It subscribes in onCreate and unsubscribes in onDestroy, listening
 * for slot changes from CustomThemeSystem and for check updates from ThemeManager. Slot changes
 * replace the adapter's items, while custom check updates only rebind the rows already shown.
 * Installed-theme updates from ThemeManager are ignored here, so the list follows
 * CustomThemeSystem alone.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.ThemesContentFragmentLocal;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;

import java.util.List;

public class ThemesContentFragmentCustom extends ThemesContentFragmentLocal
        implements CustomThemeSystem.OnSlotsChanged, ThemeManager.CheckCustomListener
{
    public static final String CONTENT_TYPE_CUSTOM = "custom";

    public static ThemesContentFragmentCustom newInstance(StoreItemActions storeItemActions)
    {
        ThemesContentFragmentCustom themesContentFragmentCustom
                = new ThemesContentFragmentCustom();
        // getNewBundle is inherited from StoreContentFragment, and the parent's onCreate reads
        // mActions back from these arguments.
        themesContentFragmentCustom.setArguments(getNewBundle(storeItemActions));
        return themesContentFragmentCustom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CustomThemeSystem.getInstance().addListener(this);
        ThemeManager.getInstance().addCheckListener(this);
        ThemeManager.getInstance().addCheckLCustomListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        CustomThemeSystem.getInstance().removeListener(this);
        ThemeManager.getInstance().removeCheckListener(this);
        ThemeManager.getInstance().removeCheckCustomListener(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        return new ThemesAdapterCustom((BaseActivity) getActivity(),
                CustomThemeSystem.getInstance().getCustomThemes());
    }

    /**
     * Left empty so the installed-theme list, which the parent's registration would deliver here,
     * never replaces the custom list.
     */
    @Override
    public void onThemesUpdated(List<InstalledThemeDescription> themes)
    {

    }

    @Override
    protected String getName()
    {
        return CONTENT_TYPE_CUSTOM;
    }

    @Override
    public void notifyOnSlotChanged(List<InstalledThemeDescription> themes)
    {
        // mRecyclerView can be null while the fragment has no view, and slot updates that arrive
        // then are dropped.
        if (mRecyclerView == null) return;

        if (mRecyclerView.getAdapter() instanceof ThemesAdapterCustom)
            ((ThemesAdapterCustom) mRecyclerView.getAdapter()).updateItems(themes);
    }

    @Override
    public void onThemeCheckCustomUpdated()
    {
        if (mRecyclerView == null) return;

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // A full rebind redraws every visible row after the checked theme changes.
        if (adapter instanceof ThemesAdapterCustom) adapter.notifyDataSetChanged();
    }
}
