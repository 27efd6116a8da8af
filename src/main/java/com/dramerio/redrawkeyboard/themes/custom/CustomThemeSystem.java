/*
 * Keeps the custom keyboard theme slots and the selected slot index, and stores both in the
 * default SharedPreferences. A single instance is created with initialize and fetched with
 * getInstance. Its constructor reads the selected index, then deserializes the slots and gives
 * each a fresh description that points at its preview file. Buying, syncing, editing and removing
 * slots change the in-memory list and then rewrite the whole serialized list. The getCurrent*
 * accessors read the selected slot and fall back to defaults when the selection is out of range.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.RedrawUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CustomThemeSystem {

    private static final String PATH_PREVIEW = "/themes/custom/";
    private static final String FILE_PREVIEW = "/preview.jpg";
    private static final String BACKGROUND_FILE = "/custom_theme_image.png";
    /**
     * Set once by initialize; getInstance throws IllegalStateException until then.
     */
    private static CustomThemeSystem sInstance;

    public interface OnSlotsChanged {
        void notifyOnSlotChanged(List<InstalledThemeDescription> slots);
    }


    /**
     * -1 means not yet read, which makes getSelectedIndex reload it from preferences.
     */
    private int selectedIndex = -1;
    /**
     * A slot's position in this list is its index in preview and background paths, so removing a
     * theme clears the slot instead of shrinking the list.
     */
    private List<CustomSlot> createdThemes;
    private Context mContext;
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<OnSlotsChanged> listeners = new HashSet<>();

    private CustomThemeSystem(Context mContext) {
        this.mContext = mContext;
        // mContext must be assigned before these calls, because both read preferences and
        // resources through it.
        selectedIndex = getSelectedIndexFromPrefs();
        getCustomSlots();
    }

    /**
     * A second call throws IllegalStateException instead of replacing the existing instance.
     */
    public static void initialize(Context context) {
        if (sInstance != null) throw new IllegalStateException();
        sInstance = new CustomThemeSystem(context);
    }

    public static CustomThemeSystem getInstance() {
        CustomThemeSystem instance = sInstance;
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    /**
     * Adds only the slots missing from the purchased count stored in preferences: with 2 stored
     * and a sync value of 5, three empty slots are appended. When the sync value is not larger, no
     * slot is added.
     */
    public void initSlotsFromSync(int numberOfSlots) {
        int cashierNumberOfSlots = RedrawPreferences.getInstance().getNumPurchasedSlots();
        if (cashierNumberOfSlots == numberOfSlots) return;
        if (cashierNumberOfSlots == 0 && numberOfSlots > 0) {
            generateEmptySlots(0, numberOfSlots);
            return;
        }
        generateEmptySlots(cashierNumberOfSlots, numberOfSlots);
    }

    public void generateEmptySlots(int low, int high) {
        for (int i = low; i < high; i++) {
            CustomSlot slot = new CustomSlot();
            // The description index comes from the current list size, not from i, so each new slot
            // gets the index it will occupy once it is appended.
            slot.description = generateInstalledThemeDescription(createdThemes.size());
            createdThemes.add(createdThemes.size(), slot);
        }
        // Saves even when low >= high and nothing was added.
        saveCustomSlotsToPrefs();
    }

    public int getCurrentPrice() {
        CashierManager.getInstance();
        // Prices the next slot: with 3 slots purchased, it asks for the cost of slot 4.
        return CashierManager.getSlotCostForSlot(CashierManager.getInstance().getPurchasedSlots() + 1);
    }

    public boolean hasEnoughCash() {
        return CashierManager.getInstance().hasEnoughCoinsForNextSlot();

    }

    public int buySlotAndGetCurrentPrice() {
        // Returns -1 without buying when coins are short; otherwise it charges the purchase,
        // appends and persists one empty slot, and returns the cost just paid.
        if (!hasEnoughCash()) return -1;

        CashierManager.getInstance().purchaseSlot();

        CustomSlot slot = new CustomSlot();
        slot.description = generateInstalledThemeDescription(createdThemes.size());
        createdThemes.add(slot);
        saveCustomSlotsToPrefs();
        return CashierManager.getInstance().getLastPurchasedSlotCost();
    }

    public CustomSlot getThemeAtPosition(int position) {
        int index = getSortIndex(position);
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return null;
        return createdThemes.get(index);
    }

    public CustomSlot getCurrentTheme() {
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return null;
        return createdThemes.get(selectedIndex);
    }

    /**
     * The new selection is held only in memory here; selectTheme is the path that writes it to
     * preferences.
     */
    public void saveEditedTheme(int position, CustomSlot slot, View view) {
        int index = getSortIndex(position);
        createdThemes.set(index, slot);
        saveCustomSlotsToPrefs();
        // The preview is written to this slot's own path, /themes/custom/<index>/preview.jpg.
        CustomUtils.savePreviewImage(mContext, view, getCurrentPath(index));
        selectedIndex = index;
        slot.description = generateInstalledThemeDescription(index);
    }

    public void removeTheme(int position) {
        int index = getSortIndex(position);
        CustomSlot customSlot = createdThemes.get(index);
        // The slot object stays in the list so the indices of later slots do not shift.
        customSlot.removeTheme();

        saveCustomSlotsToPrefs();
        boolean allDeleted = true;
        for (CustomSlot slot : createdThemes) {
            if (!slot.isDeleted()) allDeleted = false;
        }

        // Drop the applied custom theme when no slot is left or the selected one was removed
        if(!allDeleted && getSelectedIndex() != index)return;
        ThemeManager.getInstance().removeThemeById(CustomThemeManager.CUSTOM_THEME_ID);

    }

    public void selectTheme(int position) {
        // An out-of-range position falls back to the first slot instead of failing.
        if (position < 0 || position >= createdThemes.size()) {
            position = 0;
        }
        this.selectedIndex = getSortIndex(position);

        setSelectedIndexToPrefs(selectedIndex);
    }

    public int getSelectedIndex() {
        // Covers the sentinel value; the preferences default of 0 then applies.
        if (selectedIndex == -1) {
            selectedIndex = getSelectedIndexFromPrefs();
        }
        return getSortIndex(selectedIndex);
    }

    public int getCurrentIndexBackground() {
        // With no valid selection, these getters return their default value, which is 0 except for
        // the label color below, whose default is 1.
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return 0;

        int indexBackground = createdThemes.get(selectedIndex).indexBackground;
        // A negative stored index is replaced by the same default.
        if (indexBackground < 0) indexBackground = 0;
        return indexBackground;
    }

    public int getCurrentIndexKeyColor() {
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return 0;

        int indexKeyColor = createdThemes.get(selectedIndex).indexKeyColor;
        if (indexKeyColor < 0) indexKeyColor = 0;
        return indexKeyColor;
    }

    public int getCurrentIndexKeyLabelColor() {
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return 1;

        int keyLabel = createdThemes.get(selectedIndex).indexKeyLabelColor;
        if (keyLabel < 0) keyLabel = 1;
        return keyLabel;
    }

    public int getCurrentIndexKeyShape() {
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return 0;

        int indexKeyShape = createdThemes.get(selectedIndex).indexKeyShape;
        if (indexKeyShape < 0) indexKeyShape = 0;
        return indexKeyShape;
    }

    public int getCurrentTransparency() {
        // Unlike the other getters, the stored transparency is returned without clamping.
        if (selectedIndex < 0 || selectedIndex >= createdThemes.size()) return 0;
        return createdThemes.get(selectedIndex).transparency;
    }

    /**
     * Builds a new list on each call, so callers can modify it without touching the slots.
     */
    public List<InstalledThemeDescription> getCustomThemes() {
        List<InstalledThemeDescription> themes = new ArrayList<>();
        for (CustomSlot slot : createdThemes) {
            themes.add(slot.description);
        }
        return themes;
    }

    private InstalledThemeDescription generateInstalledThemeDescription(int index) {
        File file = CustomUtils.getCustomPreviewFile(mContext, getCurrentPath(index));
        Log.d("TAG", "file is oke, adding to installed theme");
        String themeName = mContext.getString(R.string.custom_theme_name);
        return new CustomInstalledThemeDescription(Uri.fromFile(file), themeName, index);
    }

    public void addListener(OnSlotsChanged listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSlotsChanged listener) {
        listeners.remove(listener);
    }

    public void notifySlotsChanged() {
        // The description list is rebuilt once for each listener.
        for (OnSlotsChanged listener : listeners) {
            listener.notifyOnSlotChanged(getCustomThemes());
        }
    }

    /**
     * For index 2 this gives /themes/custom/2/preview.jpg; with selectedIndex still at -1 the
     * no-argument form yields /themes/custom/-1/preview.jpg.
     */
    public String getCurrentPath(int index) {
        return PATH_PREVIEW + index + FILE_PREVIEW;
    }

    public String getCurrentPath() {
        return getCurrentPath(selectedIndex);
    }

    public String getCurrentBackgroundPath(int index) {
        return PATH_PREVIEW + index + BACKGROUND_FILE;
    }

    public String getCurrentBackgroundPath() {
        return getCurrentBackgroundPath(selectedIndex);
    }

    public List<CustomSlot> getCustomSlots() {
        // Loads from preferences only on the first call, regenerating every description because
        // descriptions are rebuilt from the index and context.
        if (createdThemes == null) {
            createdThemes = getCustomSlotsFromPrefs();
            for (int i = 0; i < createdThemes.size(); i++) {
                createdThemes.get(i).description = generateInstalledThemeDescription(i);
            }
        }
        return createdThemes;
    }

    private int getSelectedIndexFromPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getResources().getString(R.string.pref_custom_keyboard_current);
        // With nothing stored, the first slot counts as selected.
        return preferences.getInt(key, 0);

    }

    private void setSelectedIndexToPrefs(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getResources().getString(R.string.pref_custom_keyboard_current);
        prefs.edit().putInt(key, index).apply();
    }

    private List<CustomSlot> getCustomSlotsFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getResources().getString(R.string.pref_custom_keyboard_slots);
        String data = prefs.getString(key, null);
        List<CustomSlot> defaultListSlots = new ArrayList<>();
        List<CustomSlot> templates;
        if (data == null) {
            templates = defaultListSlots;
        } else {
            Object result = RedrawUtils.stringToObject(data);
            // Any other deserialized type is treated as no saved slots, giving an empty list.
            if (result instanceof LinkedList)
                templates = (LinkedList<CustomSlot>) result;
            else templates = defaultListSlots;
        }
        return templates;
    }

    private void saveCustomSlotsToPrefs() {
        if (createdThemes == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Copied into a LinkedList because the loader accepts only a LinkedList and discards
        // anything else.
        List<CustomSlot> slots = new LinkedList<>(createdThemes);
        String key = mContext.getResources().getString(R.string.pref_custom_keyboard_slots);
        String data = RedrawUtils.objectToString(slots);
        prefs.edit().putString(key, data).apply();
    }

    /**
     * Positions map one-to-one onto list indices.
     */
    private int getSortIndex(int index) {
        return index;
    }

    /**
     * Returns -1 when there are no slots.
     */
    public int getLastIndex(){
        return createdThemes.size()-1;
    }
}
