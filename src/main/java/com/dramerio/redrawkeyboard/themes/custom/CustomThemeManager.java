/*
 * Holds two theme schemes for the custom keyboard theme editor: a preview scheme that editing
 * screens change live, and a selected scheme. Both are built from component indices read from
 * CustomThemeSystem's current slot and looked up in the ThemeComponentsLoader lists. The singleton
 * must be created once with initialize() before getInstance() is used. An edit starts in
 * tryToBuyNewSlot or setEditingSlot, which record editingIndex and oldIndex, select the slot and
 * rebuild both schemes. It ends in confirmNewTheme, which saves the preview indices into a slot
 * and applies them, or in resetToCurrentTheme, which returns to oldIndex.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.io.File;
import java.util.List;

public class CustomThemeManager {
    /**
     * applyTheme passes this id to ThemeManager, and isThemeApplied compares against it to tell
     * the custom theme apart from the other themes.
     */
    public static final int CUSTOM_THEME_ID = 999999999;
    private static CustomThemeManager sInstance;
    /**
     * Slot that was selected before an edit began, so resetToCurrentTheme can return to it; -1
     * while no edit is in progress.
     */
    int oldIndex = -1;
    private Context mContext;
    /**
     * The four index fields track only the preview scheme; saveCurrentTheme writes these, not the
     * selected scheme's parts, into the slot.
     */
    private int mPreviewIndexBackground;
    private int mPreviewIndexKeyColor;
    private int mPreviewIndexKeyLabelColor;
    private int mPreviewIndexKeyShape;
    private CustomThemeScheme mPreviewCustomTheme;
    private CustomThemeScheme mSelectedCustomTheme;
    /**
     * Slot being edited; -1 makes confirmNewTheme save into the last slot instead.
     */
    int editingIndex = -1;
    private CustomThemeManager(Context context) {
        // The application context is kept because this singleton outlives any single screen.
        mContext = context.getApplicationContext();

        // Both schemes are built at once, so CustomThemeSystem must already be initialized when
        // initialize() runs.
        initCurrentTheme();
    }

    public static void initialize(Context context) {
        if (sInstance != null) {
            // A second initialize() fails instead of replacing the instance other code may already
            // hold.
            throw new IllegalStateException();
        }

        sInstance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }

        return sInstance;
    }

    public void tryToBuyNewSlot(Runnable buyOnClick, Runnable cashOnclick) {
        if (CustomThemeSystem.getInstance().hasEnoughCash()) {
            CustomThemeSystem.getInstance().buySlotAndGetCurrentPrice();

            buyOnClick.run();

            CustomThemeSystem.getInstance().notifySlotsChanged();

            /// get the new slot
            editingIndex = CustomThemeSystem.getInstance().getLastIndex();
            // Read before selectTheme(editingIndex) below, so it still holds the slot to restore
            // if the edit is cancelled.
            oldIndex = CustomThemeSystem.getInstance().getSelectedIndex();

            /// tell the system to use this theme
            CustomThemeSystem.getInstance().selectTheme(editingIndex);

            /// reinit theme
            initCurrentTheme();
        } else {
            /// no cash
            cashOnclick.run();
        }
    }

    /**
     * Each scheme gets its own component objects built from the loader entries at the current
     * slot's indices, so a setter that replaces a component in one scheme leaves the other alone.
     * An index outside a list's range makes get() throw.
     */
    public void initCurrentTheme() {
        mPreviewIndexBackground = CustomThemeSystem.getInstance().getCurrentIndexBackground();
        mPreviewIndexKeyColor = CustomThemeSystem.getInstance().getCurrentIndexKeyColor();
        mPreviewIndexKeyLabelColor = CustomThemeSystem.getInstance().getCurrentIndexKeyLabelColor();
        mPreviewIndexKeyShape = CustomThemeSystem.getInstance().getCurrentIndexKeyShape();
        int transparency = CustomThemeSystem.getInstance().getCurrentTransparency();

        mPreviewCustomTheme = new CustomThemeScheme();
        mPreviewCustomTheme.background = new CustomBackground(ThemeComponentsLoader.getCustomBacks(mContext).get(mPreviewIndexBackground));
        mPreviewCustomTheme.keyColor = new CustomKeyColors(ThemeComponentsLoader.getCustomKeys(mContext).get(mPreviewIndexKeyColor));
        mPreviewCustomTheme.keyLabelColor = new CustomKeyLabelColors(ThemeComponentsLoader.getCustomKeysLabel(mContext).get(mPreviewIndexKeyLabelColor));
        mPreviewCustomTheme.keyShape = new CustomKeyShape(ThemeComponentsLoader.getCustomKeyShapes().get(mPreviewIndexKeyShape));
        mPreviewCustomTheme.transparency = transparency;

        mSelectedCustomTheme = new CustomThemeScheme();
        mSelectedCustomTheme.background = new CustomBackground(ThemeComponentsLoader.getCustomBacks(mContext).get(mPreviewIndexBackground));
        mSelectedCustomTheme.keyColor = new CustomKeyColors(ThemeComponentsLoader.getCustomKeys(mContext).get(mPreviewIndexKeyColor));
        mSelectedCustomTheme.keyLabelColor = new CustomKeyLabelColors(ThemeComponentsLoader.getCustomKeysLabel(mContext).get(mPreviewIndexKeyLabelColor));
        mSelectedCustomTheme.keyShape = new CustomKeyShape(ThemeComponentsLoader.getCustomKeyShapes().get(mPreviewIndexKeyShape));
        mSelectedCustomTheme.transparency = transparency;

        // The background path is appended to the files directory as a plain string with no
        // separator added, so it must begin with its own separator to land inside that directory.
        if (CustomThemeSystem.getInstance().getCurrentTheme() != null &&
                existsPicture()) {
            // createFromPath returns null when the file can't be decoded, which the check below
            // handles by keeping the solid background.
            Drawable background = Drawable.createFromPath(mContext.getFilesDir() +
                    CustomThemeSystem.getInstance().getCurrentBackgroundPath());

            if (background != null) {
                // Both schemes share this one Drawable instance.
                mPreviewCustomTheme.background.setBackgroundImage(background);
                mSelectedCustomTheme.background.setBackgroundImage(background);

                // The image is attached even when the slot is marked as having no image, and the
                // scheme is then switched to solid.
                if (!CustomThemeSystem.getInstance().getCurrentTheme().hasImage) {
                    mPreviewCustomTheme.background.setBackgroundSolid();
                    mSelectedCustomTheme.background.setBackgroundSolid();
                }

            }
        }
    }

    public CustomThemeScheme getPreviewCustomTheme() {
        return mPreviewCustomTheme;
    }

    /**
     * Replaces the reference, so later preview setters mutate the object passed in here.
     */
    public void setPreviewCustomTheme(CustomThemeScheme themeScheme) {
        mPreviewCustomTheme = themeScheme;
    }

    public CustomThemeScheme getSelectedCustomTheme() {
        return mSelectedCustomTheme;
    }

    /**
     * Only the name and colour fields are copied into the existing background object, so an image
     * already set on the preview background stays in place.
     */
    public void setPreviewCustomBackgroundIndex(int indexBackground) {
        CustomBackground background = ThemeComponentsLoader.getCustomBacks(mContext).get(indexBackground);

        mPreviewIndexBackground = indexBackground;

        mPreviewCustomTheme.background.name = background.name;
        mPreviewCustomTheme.background.baseColor = background.baseColor;
        mPreviewCustomTheme.background.lightColor = background.lightColor;
        mPreviewCustomTheme.background.darkColor = background.darkColor;
        mPreviewCustomTheme.background.baseFontColor = background.baseFontColor;
        mPreviewCustomTheme.background.lightFontColor = background.lightFontColor;
        mPreviewCustomTheme.background.darkFontColor = background.darkFontColor;
    }

    /**
     * Unlike the preview version, no index is recorded, because the selected scheme keeps no index
     * fields.
     */
    public void setCustomBackgroundIndex(int indexBackground) {
        CustomBackground background = ThemeComponentsLoader.getCustomBacks(mContext).get(indexBackground);

        mSelectedCustomTheme.background.name = background.name;
        mSelectedCustomTheme.background.baseColor = background.baseColor;
        mSelectedCustomTheme.background.lightColor = background.lightColor;
        mSelectedCustomTheme.background.darkColor = background.darkColor;
        mSelectedCustomTheme.background.baseFontColor = background.baseFontColor;
        mSelectedCustomTheme.background.lightFontColor = background.lightFontColor;
        mSelectedCustomTheme.background.darkFontColor = background.darkFontColor;
    }

    /**
     * The whole key colour object is replaced rather than edited in place, as with the label
     * colours and key shapes below.
     */
    public void setPreviewCustomKeyColorIndex(int indexKeyColor) {
        CustomKeyColors keyColor = ThemeComponentsLoader.getCustomKeys(mContext).get(indexKeyColor);

        mPreviewIndexKeyColor = indexKeyColor;
        mPreviewCustomTheme.keyColor = new CustomKeyColors(keyColor);
    }

    public void setPreviewCustomKeyLabelColorIndex(int indexKeyLabelColor) {
        CustomKeyLabelColors keyLabelColor = ThemeComponentsLoader.getCustomKeysLabel(mContext).get(indexKeyLabelColor);

        mPreviewIndexKeyLabelColor = indexKeyLabelColor;
        mPreviewCustomTheme.keyLabelColor = new CustomKeyLabelColors(keyLabelColor);
    }

    /**
     * Leaves mPreviewIndexKeyColor untouched, so what saveCurrentTheme stores still follows the
     * preview.
     */
    public void setCustomKeyColorIndex(int indexKeyColor) {
        CustomKeyColors keyColor = ThemeComponentsLoader.getCustomKeys(mContext).get(indexKeyColor);

        mSelectedCustomTheme.keyColor = new CustomKeyColors(keyColor);
    }

    public void setCustomKeyLabelColorIndex(int indexKeyLabelColor) {
        CustomKeyLabelColors keyLabelColor = ThemeComponentsLoader.getCustomKeysLabel(mContext).get(indexKeyLabelColor);

        mSelectedCustomTheme.keyLabelColor = new CustomKeyLabelColors(keyLabelColor);
    }

    public void setPreviewCustomKeyShapeIndex(int indexKeyShape) {
        CustomKeyShape keyShape = ThemeComponentsLoader.getCustomKeyShapes().get(indexKeyShape);

        mPreviewIndexKeyShape = indexKeyShape;
        mPreviewCustomTheme.keyShape = new CustomKeyShape(keyShape);
    }

    public void setCustomKeyShapeIndex(int indexKeyShape) {
        CustomKeyShape keyShape = ThemeComponentsLoader.getCustomKeyShapes().get(indexKeyShape);

        mSelectedCustomTheme.keyShape = new CustomKeyShape(keyShape);
    }

    public void setPreviewCustomTransparency(int transparency) {
        mPreviewCustomTheme.transparency = transparency;
    }

    public void setCustomTransparency(int transparency) {
        mSelectedCustomTheme.transparency = transparency;
    }

    /**
     * An image is used only when requested and a file exists at the current slot's path; otherwise
     * the background becomes solid.
     */
    public void setPreviewCustomBackground(boolean isChecked) {
        if (isChecked &&
                existsPicture()) {
            mPreviewCustomTheme.background.setBackgroundImage(getBackgroundDrawable());
        } else {
            mPreviewCustomTheme.background.setBackgroundSolid();
        }
    }

    public void setBackground(boolean isChecked) {
        if (isChecked &&
                existsPicture()) {
            mSelectedCustomTheme.background.setBackgroundImage(getBackgroundDrawable());
        } else {
            mSelectedCustomTheme.background.setBackgroundSolid();
        }
    }

    /**
     * After this assignment both fields point to one object, so further preview edits also change
     * the selected scheme until initCurrentTheme builds new ones.
     */
    public void applyTheme() {
        mSelectedCustomTheme = mPreviewCustomTheme;

        ThemeManager.getInstance().selectThemeById(CUSTOM_THEME_ID);
    }

    public List<CustomBackground> getCustomBacks() {
        return ThemeComponentsLoader.getCustomBacks(mContext);
    }

    public List<CustomKeyColors> getCustomKeys() {
        return ThemeComponentsLoader.getCustomKeys(mContext);
    }

    public List<CustomKeyLabelColors> getCustomKeysLabel() {
        return ThemeComponentsLoader.getCustomKeysLabel(mContext);
    }

    public List<CustomKeyShape> getKeys() {
        return ThemeComponentsLoader.getCustomKeyShapes();
    }

    /**
     * The slot is selected first because existsPicture and getBackgroundDrawable read the current
     * slot's background path. The two background-mode calls therefore look at this slot's image
     * file. Each component is then pushed into both schemes.
     */
    public void useThemeAtIndex(int index) {
        CustomThemeSystem.getInstance().selectTheme(index);

        CustomSlot slot = CustomThemeSystem.getInstance().getThemeAtPosition(index);

        setPreviewCustomBackgroundIndex(slot.indexBackground);
        setCustomBackgroundIndex(slot.indexBackground);
        setPreviewCustomKeyColorIndex(slot.indexKeyColor);
        setCustomKeyColorIndex(slot.indexKeyColor);
        setPreviewCustomKeyLabelColorIndex(slot.indexKeyLabelColor);
        setCustomKeyLabelColorIndex(slot.indexKeyLabelColor);
        setPreviewCustomKeyShapeIndex(slot.indexKeyShape);
        setCustomKeyShapeIndex(slot.indexKeyShape);
        setPreviewCustomTransparency(slot.transparency);
        setCustomTransparency(slot.transparency);
        setPreviewCustomBackground(slot.hasImage);
        setBackground(slot.hasImage);
    }

    /**
     * The slot is built from the preview indices and from whether the preview background is
     * currently in image mode; the view is passed through to saveEditedTheme unchanged.
     */
    public void saveCurrentTheme(View v, int index) {
        CustomThemeSystem.getInstance().saveEditedTheme(index, new CustomSlot(mPreviewIndexBackground, mPreviewCustomTheme.background.isBackgroundImage(), mPreviewIndexKeyColor, mPreviewIndexKeyLabelColor,
                mPreviewIndexKeyShape, mPreviewCustomTheme.transparency, null), v);

        /// notify
        CustomThemeSystem.getInstance().notifySlotsChanged();
    }

    /**
     * With no edit in progress the preview is saved into the last slot and oldIndex is left as it
     * is; otherwise the edited slot is overwritten and both edit markers are cleared.
     */
    public void confirmNewTheme(View clickTheme) {
        if (editingIndex == -1) {
            int lastIndex = CustomThemeSystem.getInstance().getLastIndex();

            saveCurrentTheme(clickTheme, lastIndex);

            applyTheme();
        } else {
            saveCurrentTheme(clickTheme, editingIndex);

            applyTheme();

            oldIndex = -1;
            editingIndex = -1;
        }
    }

    /**
     * Resolves the preview file from the current slot's path through CustomUtils.
     */
    public File getCustomPreviewFile() {
        String custompath = CustomThemeSystem.getInstance().getCurrentPath();
        File previewFile = CustomUtils.getCustomPreviewFile(mContext, custompath);

        return previewFile;
    }

    /**
     * Both conditions must hold: with the custom theme active and slot 2 selected,
     * isThemeApplied(2) is true and isThemeApplied(3) is false.
     */
    public boolean isThemeApplied(int clickTheme) {
        return ThemeManager.getInstance().getCurrentThemeDescription().id == CustomThemeManager.CUSTOM_THEME_ID &&
                CustomThemeSystem.getInstance().getSelectedIndex() == clickTheme;
    }

    /**
     * Loads the slot into both schemes first, so applyTheme then makes the preview, now that
     * slot's settings, the selected scheme.
     */
    public void applyExistingTheme(int index) {
        useThemeAtIndex(index);

        applyTheme();
    }

    public boolean isThemeDeleted(int index) {
        CustomSlot slot = CustomThemeSystem.getInstance().getThemeAtPosition(index);

        return slot.isDeleted();
    }

    /**
     * Listeners are notified only after the removal, so they see the updated slot list.
     */
    public void removeTheme(int index) {
        CustomThemeSystem.getInstance().removeTheme(index);

        CustomThemeSystem.getInstance().notifySlotsChanged();
    }

    /**
     * oldIndex is read before the new slot is selected. The schemes are rebuilt before onEdit
     * runs, so the callback sees the edited slot's settings.
     */
    public void setEditingSlot(int clickTheme, Runnable onEdit) {
        editingIndex = clickTheme;

        oldIndex = CustomThemeSystem.getInstance().getSelectedIndex();

        CustomThemeSystem.getInstance().selectTheme(clickTheme);

        initCurrentTheme();

        onEdit.run();
    }

    /**
     * Decodes the current slot's background file as ARGB_8888 and wraps it, together with a crop
     * of its lower part, in a ThemeBackgroundDrawable. Only the preview scheme receives it.
     */
    public void loadThemeBackground() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Grab the background bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() +
                CustomThemeSystem.getInstance().getCurrentBackgroundPath(), options);

        // The crop starts at 60% of the height and keeps the remaining 40%; for a bitmap 1000
        // pixels high it covers rows 600 to 999 at full width.
        final Bitmap topbitmap = Bitmap.createBitmap(bitmap, 0, (int) (bitmap.getHeight() * 0.6),
                bitmap.getWidth(), (int) (bitmap.getHeight() * 0.4));

        ThemeBackgroundDrawable background = new ThemeBackgroundDrawable(
                mContext,
                new BitmapDrawable(mContext.getResources(), bitmap),
                new BitmapDrawable(mContext.getResources(), topbitmap)
        );

        // getInstance() returns this same singleton, so this sets the preview background of this
        // manager.
        getInstance().getPreviewCustomTheme().background.setBackgroundImage(background);
    }

    /**
     * Parent directories are created so a caller can write the image straight to this file; the
     * mkdirs result is not checked.
     */
    public File getBackgroundFile() {
        File backgroundfile = new File(mContext.getFilesDir() +
            CustomThemeSystem.getInstance().getCurrentBackgroundPath());
        backgroundfile.getParentFile().mkdirs();
        return backgroundfile;
    }

    /**
     * May return null when no decodable file exists at the path.
     */
    public Drawable getBackgroundDrawable() {
        return Drawable.createFromPath(mContext.getFilesDir() +
                CustomThemeSystem.getInstance().getCurrentBackgroundPath());
    }

    /**
     * Checks the same files-directory-plus-path location that the image loaders read.
     */
    public boolean existsPicture() {
        File fileBg = new File(mContext.getFilesDir() +
            CustomThemeSystem.getInstance().getCurrentBackgroundPath());
        return fileBg.exists();
    }

    /**
     * Reads and writes the flag directly on the current slot object held by CustomThemeSystem.
     */
    public boolean isImageLoaded() {
        return CustomThemeSystem.getInstance().getCurrentTheme().hasImage;
    }

    public void putIsImageLoaded(boolean loaded) {
        CustomThemeSystem.getInstance().getCurrentTheme().hasImage = loaded;
    }

    /**
     * These getters read the current slot through CustomThemeSystem, not the preview indices, so
     * they can differ from the preview while an edit is in progress.
     */
    public int getCurrentIndexKeyColor() {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyColor();
    }

    public int getCurrentIndexKeyLabelColor() {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyLabelColor();
    }

    public int getCurrentIndexBackgroundColor() {
        return CustomThemeSystem.getInstance().getCurrentIndexBackground();
    }

    public int getCurrentIndexKeyShape() {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyShape();
    }

    public int getCurrentTransparency() {
        return CustomThemeSystem.getInstance().getCurrentTransparency();
    }

    /**
     * The previous slot is reselected before the rebuild, so the rebuilt schemes come from that
     * slot; ThemeManager is notified after the schemes are rebuilt.
     */
    public void resetToCurrentTheme() {
        CustomThemeSystem.getInstance().selectTheme(oldIndex);
        initCurrentTheme();
        ThemeManager.getInstance().notifyCheckUpdatedCustom();

        /// clear them
        editingIndex = -1;
        oldIndex = -1;
    }

    /**
     * Finds the current slot object's position in the slot list with indexOf; this gives -1 if
     * that object is not in the list.
     */
    public int getCurrentTheme() {
        return CustomThemeSystem.getInstance().getCustomSlots().indexOf(CustomThemeSystem.getInstance().getCurrentTheme());
    }
}
