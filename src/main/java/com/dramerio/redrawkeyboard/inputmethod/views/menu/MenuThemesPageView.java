/*
 * Shows the themes menu page as a grid: installed themes, then the non-deleted custom slots, then
 * trending store themes that arrive later. setAllThemes fills the adapter in two steps, and the
 * store step is dropped if the adapter's list has been replaced or cleared in the meantime.
 * setCurrentlySelected maps the current theme to its index in that same order. The grid gets 3
 * columns in landscape and 2 otherwise, rebuilt on each size change.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.OnlineThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomSlot;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuThemesPageView extends RecyclerView {
    /**
     * addListener appends without checking for duplicates.
     */
    final List<Listener> mListeners = new ArrayList<>();

    public MenuThemesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The adapter is set once here; getAdapter casts it to ThemesAdapter, so it must stay that
        // type.
        setAdapter(new ThemesAdapter(this, getContext()));
    }

    public MenuThemesPageView(Context context) {
        this(context, null);
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        getAdapter().setKeyboardTheme(keyboardTheme);
    }

    public String getAmazonSourceName() {
        return "MenuThemesPageView";
    }

    public void setAllThemes() {
        setBackgroundColor(Color.TRANSPARENT);

        // A snapshot of the installed themes, reused in the callback to skip store items that are
        // already installed.
        final List<InstalledThemeDescription> installedThemes = new ArrayList<>(ThemeManager.getInstance().getInstalledThemesWithoutCustom());
        final List themes = new ArrayList<>();

        themes.addAll(installedThemes);

        List<CustomSlot> customSlots = CustomThemeSystem.getInstance().getCustomSlots();
        for (CustomSlot customSlot : customSlots) {
            if (customSlot.isDeleted()) {
                continue;
            }
            themes.add(customSlot.getDescription());
        }

        // Local themes are shown right away. The store callback appends to the same list and sets
        // it again, unless the grid holds another list by then.
        getAdapter().setThemeList(themes);

        // Asks the store for trending themes; the callback runs whenever the store answers.
        OnlineStoreLoader.getInstance().getThemes(1, "trending", new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> storeItems) {
                // The grid was cleared or given a newer list since this request started.
                if (getAdapter().getThemes() != themes) {
                    return;
                }
                for (final StoreItemInfo storeItemInfo : storeItems) {
                    boolean isInstalled = false;
                    for (InstalledThemeDescription installedThemeDescription : installedThemes) {
                        // Store items are matched to installed themes by id, compared with ==.
                        if (installedThemeDescription.id == storeItemInfo.id) {
                            isInstalled = true;
                            break;
                        }
                    }

                    if (isInstalled) {
                        continue;
                    }

                    // Items with no package name are always listed; items with one are listed only
                    // if that package is not installed and enabled.
                    if (storeItemInfo.package_name == null || !ContextUtils.isPackageInstalledAndEnabled(getContext(), storeItemInfo.package_name)) {
                        themes.add(new OnlineThemeDescription(storeItemInfo.lowResImagePreview, storeItemInfo.name, storeItemInfo.id, storeItemInfo.package_name, storeItemInfo.marketUrl));
                    }
                }

                // Passes the grown list, the same object, to the adapter again.
                getAdapter().setThemeList(themes);
            }

            @Override
            public String getType() {
                return "trending";
            }
        });
    }

    /**
     * Picks the index of the current theme in setAllThemes order. Example: with 5 installed
     * themes, the current one not among them, current custom theme 3 and slots [kept, deleted,
     * kept, kept], the loop counts slots 0 and 2, so extra is 2 and position is 5 + 2 = 7.
     */
    public void setCurrentlySelected() {
        List<InstalledThemeDescription> themes = new ArrayList<>(ThemeManager.getInstance().getInstalledThemesWithoutCustom());

        int position = themes.indexOf(ThemeManager.getInstance().getCurrentThemeDescription());
        if (position < 0 || position >= themes.size()) {
            int customPosition = CustomThemeManager.getInstance().getCurrentTheme();
            List<CustomSlot> customSlots = CustomThemeSystem.getInstance().getCustomSlots();
            // Count the non-deleted custom slots before the current custom theme
            int extra = 0;
            // customPosition drops by one for every slot, deleted ones included, so only the first
            // customPosition slots are examined.
            for (int i = 0; i < customSlots.size() && customPosition > 0; i++, customPosition--) {
                if (customSlots.get(i).isDeleted()) {
                    continue;
                }

                extra++;
            }

            position = themes.size() + extra;
        }

        getAdapter().setSelectedTheme(position);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * A null list also stops any pending store callback, since the adapter's list no longer
     * matches the callback's list.
     */
    public void removeThemes() {
        getAdapter().setThemeList(null);
    }

    public void removeSelected() {
        // -1 is below every list index.
        getAdapter().setSelectedTheme(-1);
    }

    @Override
    public ThemesAdapter getAdapter() {
        return (ThemesAdapter) super.getAdapter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new grid manager on each size change picks up the column count for the current
        // orientation.
        setLayoutManager(makeLayoutManager());
    }

    private LayoutManager makeLayoutManager() {
        int numColumns = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        return new GridLayoutManager(getContext(), numColumns);
    }

    public interface Listener {
        void onThemeClicked(@NonNull InstalledThemeDescription themeDescriptor, int position);

        void onOpenThemeStoreClicked();

        void onCreateThemeClicked();
    }
}
