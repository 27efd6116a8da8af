package com.dramerio.redrawkeyboard.themes;

import android.content.Context;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.custom.CustomInstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeLoader;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawThemeLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The installed themes (bundled and downloaded ones from RedrawThemeLoader, then the custom one
 * from CustomThemeLoader) and the applied one, which is kept in RedrawPreferences. When the
 * applied theme is gone or cannot be loaded, the first installed theme is applied instead.
 */
public class ThemeManager {
    public interface Listener {
        void onThemesUpdated(List<InstalledThemeDescription> themes);
    }

    public interface CheckListener {
        void onThemeCheckUpdated();
    }

    public interface CostListener {
        void onThemeCostUpdated(List<StoreItemInfo> themes);
    }

    public interface CheckCustomListener {
        void onThemeCheckCustomUpdated();
    }

    private static ThemeManager sInstance;

    private final RedrawThemeLoader mRedrawLoader;
    private final CustomThemeLoader mCustomLoader;
    private List<InstalledThemeDescription> mInstalledThemes = new ArrayList<>();
    private InstalledThemeDescription mCurrentDescription;
    private KeyboardThemeResources mCurrentTheme;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<CheckListener> mCheckListeners = new CopyOnWriteArrayList<>();
    private final List<CostListener> mCostListeners = new CopyOnWriteArrayList<>();
    private final List<CheckCustomListener> mCheckCustomListeners = new CopyOnWriteArrayList<>();

    private ThemeManager(Context context) {
        mRedrawLoader = new RedrawThemeLoader(context);
        mCustomLoader = new CustomThemeLoader(context);
        mInstalledThemes = scanThemes();
        mCurrentDescription = RedrawPreferences.getInstance().getAppliedTheme();
    }

    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new ThemeManager(context.getApplicationContext());
    }

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    private List<InstalledThemeDescription> scanThemes() {
        final List<InstalledThemeDescription> themes = new ArrayList<>(mRedrawLoader.getInstalledThemes());
        themes.addAll(mCustomLoader.getInstalledThemes());
        return themes;
    }

    private ThemeLoader getLoader(InstalledThemeDescription description) {
        return description instanceof CustomInstalledThemeDescription ? mCustomLoader : mRedrawLoader;
    }

    public List<InstalledThemeDescription> getInstalledThemes() {
        return new ArrayList<>(mInstalledThemes);
    }

    public List<InstalledThemeDescription> getInstalledThemesWithoutCustom() {
        final List<InstalledThemeDescription> themes = new ArrayList<>();
        for (InstalledThemeDescription theme : mInstalledThemes) {
            if (!(theme instanceof CustomInstalledThemeDescription)) {
                themes.add(theme);
            }
        }
        return themes;
    }

    public InstalledThemeDescription getCurrentThemeDescription() {
        getCurrentTheme();
        return mCurrentDescription;
    }

    /**
     * The applied theme's resources, loaded on first use.
     */
    public KeyboardThemeResources getCurrentTheme() {
        if (mCurrentTheme == null) {
            final int index = mInstalledThemes.indexOf(mCurrentDescription);
            if (index < 0 || !loadTheme(mInstalledThemes.get(index))) {
                selectTheme(mInstalledThemes.get(0));
            }
        }
        return mCurrentTheme;
    }

    private boolean loadTheme(InstalledThemeDescription description) {
        final KeyboardThemeResources theme = getLoader(description).loadThemeResources(description);
        if (theme == null) {
            return false;
        }
        mCurrentTheme = theme;
        mCurrentDescription = description;
        return true;
    }

    /**
     * Loads and applies the theme. Returns false, keeping the applied one, when it cannot be
     * loaded. A custom slot (as listed in the keyboard menu) is applied through
     * CustomThemeManager.
     */
    public boolean selectTheme(InstalledThemeDescription description) {
        if (description instanceof CustomInstalledThemeDescription
                && description.id != CustomThemeManager.CUSTOM_THEME_ID) {
            CustomThemeManager.getInstance().applyExistingTheme(description.id);
            return true;
        }
        if (!loadTheme(description)) {
            return false;
        }
        RedrawPreferences.getInstance().saveAppliedTheme(description);
        for (CheckListener listener : mCheckListeners) {
            listener.onThemeCheckUpdated();
        }
        return true;
    }

    /**
     * Rescans first, as the custom theme is listed only once its preview has been saved.
     */
    public boolean selectThemeById(int id) {
        mInstalledThemes = scanThemes();
        for (InstalledThemeDescription theme : mInstalledThemes) {
            if (theme.id == id) {
                return selectTheme(theme);
            }
        }
        return false;
    }

    /**
     * A custom slot (as listed with the custom themes) is removed through CustomThemeManager.
     */
    public void removeTheme(InstalledThemeDescription description) {
        if (description instanceof CustomInstalledThemeDescription
                && description.id != CustomThemeManager.CUSTOM_THEME_ID) {
            CustomThemeManager.getInstance().removeTheme(description.id);
            return;
        }
        getLoader(description).removeTheme(description);
    }

    /**
     * Also drops the theme when it is applied, even if its loader keeps listing it (the custom
     * theme): the first installed theme is applied instead.
     */
    public void removeThemeById(int id) {
        for (InstalledThemeDescription theme : mInstalledThemes) {
            if (theme.id == id) {
                removeTheme(theme);
                break;
            }
        }
        resetThemes();
        if (mCurrentDescription != null && mCurrentDescription.id == id) {
            selectTheme(mInstalledThemes.get(0));
        }
    }

    /**
     * Rescans the installed themes, falls back to the first one if the applied theme is gone, and
     * tells the listeners.
     */
    public void resetThemes() {
        mInstalledThemes = scanThemes();
        if (!mInstalledThemes.contains(mCurrentDescription)) {
            mCurrentTheme = null;
            getCurrentTheme();
        }
        final List<InstalledThemeDescription> themes = getInstalledThemes();
        for (Listener listener : mListeners) {
            listener.onThemesUpdated(themes);
        }
    }

    public void notifyCheckUpdatedCustom() {
        for (CheckCustomListener listener : mCheckCustomListeners) {
            listener.onThemeCheckCustomUpdated();
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void addCheckListener(CheckListener listener) {
        mCheckListeners.add(listener);
    }

    public void removeCheckListener(CheckListener listener) {
        mCheckListeners.remove(listener);
    }

    public void addCostListener(CostListener listener) {
        mCostListeners.add(listener);
    }

    public void removeCostListener(CostListener listener) {
        mCostListeners.remove(listener);
    }

    public void addCheckLCustomListener(CheckCustomListener listener) {
        mCheckCustomListeners.add(listener);
    }

    public void removeCheckCustomListener(CheckCustomListener listener) {
        mCheckCustomListeners.remove(listener);
    }
}
