/*
 * Finds and loads keyboard themes, each a directory holding a description.json and a
 * resources.json, either bundled under the assets "themes" folder or downloaded under the app's
 * files directory in "themes/". getInstalledThemes scans both places and turns each
 * description.json into a RedrawInstalledThemeDescription tagged with type 0 (assets) or 1
 * (download). loadThemeResources then picks the matching InputStreamProvider for that type and
 * reads resources.json into a KeyboardThemeResources, with many optional entries falling back to
 * values loaded earlier in the same pass. Problems with bundled themes surface as
 * AssetsThemeException, while a broken downloaded theme is skipped when scanning or yields null
 * when loading.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.android.inputmethod.latin.common.FileUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Reads and removes themes in the directory-plus-JSON layout; mContext comes from ThemeLoader and
 * is used for assets, the files directory and built-in drawables.
 */
public class RedrawThemeLoader extends ThemeLoader {
    public RedrawThemeLoader(Context context) {
        super(context);
    }

    /**
     * Bundled themes are added before downloaded ones, so they come first in the returned list;
     * the assets scan can throw AssetsThemeException, which escapes this method.
     */
    public List<InstalledThemeDescription> getInstalledThemes() {
        ArrayList<InstalledThemeDescription> installedThemes = new ArrayList<InstalledThemeDescription>();
        scanAssetsDirectory(installedThemes);
        scanDownloadDirectory(installedThemes);
        return installedThemes;
    }

    /**
     * Returns null for a downloaded theme that fails to load, and also when loadTheme finds no
     * resources.json; a bundled theme failure is rethrown wrapped instead.
     */
    public KeyboardThemeResources loadThemeResources(InstalledThemeDescription installedDescription) {
        RedrawInstalledThemeDescription description = getRedrawThemeDescriptionOrThrow(installedDescription);
        // type 0: bundled in assets, type 1: downloaded to the files directory
        switch (description.type) {
            case 0:
                try {
                    return loadTheme(new AssetsInputStreamProvider(mContext, description.path));
                } catch (Exception e) {
                    throw new AssetsThemeException(e);
                }
            case 1:
                try {
                    return loadTheme(new FileInputStreamProvider(description.path));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
        }

        // Reached only when description.type is neither 0 nor 1.
        throw new RuntimeException();
    }

    @Override
    public void removeTheme(InstalledThemeDescription installedDescription) {
        final RedrawInstalledThemeDescription description = getRedrawThemeDescriptionOrThrow(installedDescription);

        if (description.canDelete()) {
            File file = new File(description.path);
            FileUtils.deleteRecursively(file);
            ThemeManager.getInstance().resetThemes();
        }
    }

    /**
     * Each subdirectory of files/themes is treated as one theme; any exception while reading a
     * description drops that theme alone and scanning continues.
     */
    private void scanDownloadDirectory(List<InstalledThemeDescription> list) {
        // listFiles returns null when the directory does not exist or cannot be read, which the
        // check below turns into an empty scan.
        final File[] files = new File(mContext.getFilesDir().toString() + "/themes/").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                final FileInputStreamProvider provider = new FileInputStreamProvider(file.getPath());
                try {
                    final RedrawInstalledThemeDescription description = readThemeDescription(
                            provider, 1);
                    if (description != null) {
                        list.add(description);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Unlike the download scan, any failure here aborts the whole scan, and an empty or missing
     * assets "themes" folder is itself an error, so at least one bundled entry is required.
     */
    private void scanAssetsDirectory(List<InstalledThemeDescription> list) {
        final AssetManager assetManager = mContext.getAssets();
        String[] installedThemes;
        try {
            installedThemes = assetManager.list("themes");
        } catch (Exception e) {
            throw new AssetsThemeException(e);
        }
        if (installedThemes == null || installedThemes.length == 0) {
            throw new AssetsThemeException();
        }
        for (String themeName : installedThemes) {
            // Builds an asset-relative root such as "themes/x", which AssetsInputStreamProvider
            // resolves its paths against.
            final String path = new File("themes", themeName).getPath();
            final AssetsInputStreamProvider provider = new AssetsInputStreamProvider(mContext, path);
            try {
                final RedrawInstalledThemeDescription description = readThemeDescription(
                        provider, 0);
                if (description != null) {
                    list.add(description);
                }
            } catch (Exception e) {
                throw new AssetsThemeException(e);
            }
        }
    }

    /**
     * Returns null when readJSONObject yields nothing for description.json; missing "preview",
     * "name" or "id" keys throw JSONException instead. The preview path is resolved through
     * getDrawableDensityUri before being stored.
     */
    private RedrawInstalledThemeDescription readThemeDescription(
            InputStreamProvider provider, int type) throws JSONException {
        final JSONObject json = readJSONObject(provider, "description.json");
        if (json == null) {
            return null;
        }
        final Uri previewUri = getDrawableDensityUri(provider, json.getString("preview"));
        final String name = json.getString("name");
        final int id = json.getInt("id");
        final String themeRoot = provider.getRoot();
        return new RedrawInstalledThemeDescription(previewUri, name, id, type, themeRoot);
    }

    /**
     * Only RedrawInstalledThemeDescription carries the type and path this loader needs, so other
     * descriptions are rejected with IllegalArgumentException.
     */
    private RedrawInstalledThemeDescription getRedrawThemeDescriptionOrThrow(
            InstalledThemeDescription description) {
        if (!(description instanceof RedrawInstalledThemeDescription)) {
            throw new IllegalArgumentException();
        }
        return (RedrawInstalledThemeDescription) description;
    }

    /**
     * Steps run in a required order: keyBackground and keyLabel must be set before moreKeys, which
     * derives its defaults from them, and keyLabel must exist before the emoji icon, which is
     * tinted with keyLabel.normal's default color. Required keys missing from resources.json throw
     * out of this method.
     */
    private KeyboardThemeResources loadTheme(InputStreamProvider provider) throws Exception {
        final JSONObject json = readJSONObject(provider, "resources.json");
        if (json == null) {
            return null;
        }
        final KeyboardThemeResources theme = new KeyboardThemeResources();

        theme.colorPalette = loadColorPalette(json, "color_palette");
        theme.keyboardBackground = loadKeyboardBackground(provider, json);
        theme.keyBackground = loadKeyBackgroundTheme(provider, json.getJSONObject("key_background"));
        theme.keyLabel = loadKeyLabelTheme(json.getJSONObject("key_label_color"));
        theme.keyPreview = loadKeyPreviewTheme(provider, json.getJSONObject("key_preview"));
        theme.shiftSymbol = loadShiftSymbolTheme(provider, json.getJSONObject("symbol_shift"));
        theme.deleteSymbol = readSymbolDrawable(provider, json, "symbol_delete");
        theme.spaceSymbol = readSymbolDrawable(provider, json, "symbol_space");
        theme.moreKeys = loadMoreKeysTheme(theme, provider, json.getJSONObject("more_keys"));
        theme.topbar = loadTopBarTheme(provider, json.getJSONObject("topbar"));
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, which also
        // aborts the whole load.
        theme.swipeTrailColor = Color.parseColor(json.getString("swipe_trail_color"));
        theme.emojiViewTextDrawable = createEmojiIcon(provider, json, "symbol_emoji", theme.keyLabel.normal.getDefaultColor());
        theme.actionSymbol = loadActionsSymbolsTheme(provider, json, "symbol_action");

        return theme;
    }

    /**
     * Returns a new, unfilled palette; the key lookup does not change the result.
     */
    private KeyboardThemeResources.ColorPalette loadColorPalette(JSONObject json, String key) throws JSONException {
        final KeyboardThemeResources.ColorPalette colorPalette = new KeyboardThemeResources.ColorPalette();

        json.has(key);

        return colorPalette;
    }

    /**
     * The entry may be a single drawable path shared by every action, or an object with one entry
     * per action name. A failure in the single-path branch, including the value being an object,
     * switches to the per-action object form.
     */
    private KeyboardThemeResources.ActionSymbolTheme loadActionsSymbolsTheme(
            InputStreamProvider provider, JSONObject json, String key) throws JSONException {
        final KeyboardThemeResources.ActionSymbolTheme theme = new KeyboardThemeResources.ActionSymbolTheme();
        try {
            Drawable actionDrawable = readDrawable(provider, json.getString(key));
            // newDrawable from the constant state gives each action its own Drawable instance, so
            // state changes on one key icon do not affect the others.
            theme.done = actionDrawable.getConstantState().newDrawable();
            theme.go = actionDrawable.getConstantState().newDrawable();
            theme.enter = actionDrawable.getConstantState().newDrawable();
            theme.next = actionDrawable.getConstantState().newDrawable();
            theme.search = actionDrawable.getConstantState().newDrawable();
            theme.send = actionDrawable.getConstantState().newDrawable();
        } catch (Exception ignored) {
            // If the entry is neither a loadable path nor an object, this getJSONObject throws
            // JSONException out of the method.
            final JSONObject actionSymbolJSON = json.getJSONObject(key);
            theme.done = readSymbolDrawable(provider, actionSymbolJSON, "done");
            theme.go = readSymbolDrawable(provider, actionSymbolJSON, "go");
            theme.enter = readSymbolDrawable(provider, actionSymbolJSON, "enter");
            theme.next = readSymbolDrawable(provider, actionSymbolJSON, "next");
            theme.search = readSymbolDrawable(provider, actionSymbolJSON, "search");
            theme.send = readSymbolDrawable(provider, actionSymbolJSON, "send");
        }

        return theme;
    }

    /**
     * Defaults come from the regular key background and label: getDrawableForState extracts the
     * idle and pressed sub-drawables, and getColorForState picks the two label colors. Only
     * "background" is required in the more_keys object.
     */
    private KeyboardThemeResources.MoreKeysTheme loadMoreKeysTheme(
            KeyboardThemeResources theme, InputStreamProvider provider, JSONObject json)
            throws JSONException, IOException {

        final Drawable defaultDrawable = getDrawableForState(
                theme.keyBackground.normal, new int[]{});
        final Drawable pressedDrawable = getDrawableForState(
                theme.keyBackground.normal, new int[]{android.R.attr.state_pressed});
        final int defaultLabelColor = theme.keyLabel.normal.getColorForState(new int[]{},
                theme.keyLabel.normal.getDefaultColor());
        final int pressedLabelColor = theme.keyLabel.normal.getColorForState(new int[]{android.R.attr.state_pressed},
                theme.keyLabel.normal.getDefaultColor());

        final KeyboardThemeResources.MoreKeysTheme moreKeys = new KeyboardThemeResources.MoreKeysTheme();

        moreKeys.background = loadThemeDrawable(provider, json.getString("background"));
        // Copies via the constant state keep the more-keys popup from sharing Drawable instances
        // with the main keyboard keys.
        moreKeys.keyBackground = loadStateDrawable(provider, json, "key_background",
                defaultDrawable.getConstantState().newDrawable(),
                pressedDrawable.getConstantState().newDrawable());
        moreKeys.keyLabelColor = loadStateColor(json, "key_label_color", defaultLabelColor, pressedLabelColor);

        return moreKeys;
    }

    /**
     * Only the portrait image gets the GIF branch, chosen by a case-insensitive ".gif" anywhere in
     * the name; the landscape entry, when present and not JSON null, always goes through
     * loadThemeDrawable. Both are wrapped in a ThemeBackgroundDrawable that fills the height and
     * stretches the width.
     */
    private Drawable loadKeyboardBackground(InputStreamProvider provider, JSONObject json) throws JSONException, IOException {
        final Drawable portraitBackgroundDrawable;
        final String portraitDrawableName = json.getString("keyboard_background");
        if (portraitDrawableName.toLowerCase().contains(".gif")) {
            byte[] data = readGifDrawable(provider, portraitDrawableName);
            portraitBackgroundDrawable = new GifDrawable(data);
        } else {
            portraitBackgroundDrawable = loadThemeDrawable(provider, portraitDrawableName);
        }

        final Drawable landscapeBackgroundDrawable;
        final String landscapeDrawableName =
                json.has("keyboard_background_landscape")
                        && !json.isNull("keyboard_background_landscape") ?
                        json.getString("keyboard_background_landscape") : null;
        if (landscapeDrawableName != null) {
            landscapeBackgroundDrawable = loadThemeDrawable(provider, landscapeDrawableName);
        } else {
            landscapeBackgroundDrawable = null;
        }
        return new ThemeBackgroundDrawable(mContext, portraitBackgroundDrawable,
                landscapeBackgroundDrawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH);
    }

    /**
     * "normal" and "nopreview" are required; every other variant falls back to a copy of an
     * earlier one: space to noPreview, bigNormal to normal, bigNoPreview to noPreview, bigSpace to
     * space. bigSpace must be loaded after space, so when neither is given both end up as copies
     * of noPreview.
     */
    private KeyboardThemeResources.KeyBackgroundTheme loadKeyBackgroundTheme(
            InputStreamProvider provider, JSONObject json) throws JSONException, IOException {
        final KeyboardThemeResources.KeyBackgroundTheme keyBackground = new KeyboardThemeResources.KeyBackgroundTheme();

        keyBackground.normal = loadStateDrawable(provider, json.getJSONObject("normal"));
        keyBackground.noPreview = loadStateDrawable(provider, json.getJSONObject("nopreview"));
        keyBackground.space = loadStateDrawable(provider, json,
                "space", keyBackground.noPreview);
        keyBackground.bigNormal = loadStateDrawable(provider, json,
                "big_normal", keyBackground.normal);
        keyBackground.bigNoPreview = loadStateDrawable(provider, json,
                "big_nopreview", keyBackground.noPreview);
        keyBackground.bigSpace = loadStateDrawable(provider, json,
                "big_space", keyBackground.space);

        return keyBackground;
    }

    /**
     * Any failure, whether a missing key or an unreadable image, returns a new Drawable built from
     * the fallback's constant state rather than the fallback object itself.
     */
    private Drawable loadStateDrawable(InputStreamProvider provider,
                                           JSONObject json,
                                           String key, Drawable defaultValue) {
        try {
            return loadStateDrawable(provider, json.getJSONObject(key));
        } catch (Exception e) {
            return defaultValue.getConstantState().newDrawable();
        }
    }

    /**
     * Same fallback chain as the key backgrounds, except there is no bigSpace entry and the
     * fallback ColorStateList object itself is reused rather than copied.
     */
    private KeyboardThemeResources.KeyLabelTheme loadKeyLabelTheme(JSONObject json) throws JSONException {
        final KeyboardThemeResources.KeyLabelTheme keyLabel = new KeyboardThemeResources.KeyLabelTheme();

        keyLabel.normal = loadStateColor(json.getJSONObject("normal"));
        keyLabel.noPreview = loadStateColor(json.getJSONObject("nopreview"));
        keyLabel.space = loadStateColor(json, "space", keyLabel.noPreview);
        keyLabel.bigNormal = loadStateColor(json, "big_normal", keyLabel.normal);
        keyLabel.bigNoPreview = loadStateColor(json, "big_nopreview", keyLabel.noPreview);

        return keyLabel;
    }

    /**
     * Any exception, including a malformed color, returns defaultValue as is.
     */
    private ColorStateList loadStateColor(
            JSONObject json, String key,
            ColorStateList defaultValue) {
        try {
            return loadStateColor(json.getJSONObject(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Both "background" and "label_color" are required; either missing throws out of loadTheme.
     */
    private KeyboardThemeResources.KeyPreviewTheme loadKeyPreviewTheme(
            InputStreamProvider provider,
            JSONObject json) throws JSONException, IOException {
        final KeyboardThemeResources.KeyPreviewTheme keyPreview = new KeyboardThemeResources.KeyPreviewTheme();

        keyPreview.background = loadThemeDrawable(provider, json.getString("background"));
        keyPreview.labelColor = Color.parseColor(json.getString("label_color"));

        return keyPreview;
    }

    /**
     * Any failure resets all three fields together, so a valid background is discarded when a
     * later color is missing; an absent or broken topbar therefore gives a white background with
     * black text and icons.
     */
    private KeyboardThemeResources.TopbarTheme loadTopBarTheme(
            InputStreamProvider provider,
            JSONObject json) {
        KeyboardThemeResources.TopbarTheme topbar = new KeyboardThemeResources.TopbarTheme();
        try {
            topbar.background = loadThemeDrawable(provider, json.getString("background"));
            topbar.topbarTextColor = Color.parseColor(json.getString("label_color"));
            topbar.topbarFunctionsColor = Color.parseColor(json.getString("functions_color"));
        } catch (Exception ignored) {
            topbar.background = new ColorDrawable(Color.WHITE);
            topbar.topbarTextColor = Color.BLACK;
            topbar.topbarFunctionsColor = Color.BLACK;
        }
        return topbar;
    }

    private KeyboardThemeResources.ShiftSymbolTheme loadShiftSymbolTheme(
            InputStreamProvider provider,
            JSONObject json) throws JSONException, IOException {
        final KeyboardThemeResources.ShiftSymbolTheme shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();

        shiftSymbol.def = readSymbolDrawable(provider, json, "default");
        shiftSymbol.pressed = readSymbolDrawable(provider, json, "pressed");
        shiftSymbol.locked = readSymbolDrawable(provider, json, "locked");

        return shiftSymbol;
    }

    /**
     * The entry is either a plain image path, or an object with a required "default" path and an
     * optional "pressed" path that is not JSON null. Only with a pressed image is a
     * StateListDrawable built; otherwise the default image is returned directly.
     */
    private Drawable readSymbolDrawable(
            InputStreamProvider provider,
            JSONObject json,
            String key) throws JSONException {
        try {
            return readDrawable(provider, json.getString(key));
        } catch (Exception e) {
            // Throws JSONException when the value is neither a loadable path nor an object, which
            // callers such as createEmojiIcon rely on to try another form.
            final JSONObject props = json.getJSONObject(key);
            final Drawable defaultDrawable = readDrawable(provider, props.getString("default"));
            final boolean hasPressedImage = props.has("pressed") && !props.isNull("pressed");
            if (!hasPressedImage) {
                return defaultDrawable;
            }
            final Drawable pressedDrawable =
                    readDrawable(provider, props.getString("pressed"));
            final StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first matching state set, and the empty set matches every
            // state, so the pressed entry has to be added first.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{}, defaultDrawable);
            return drawable;
        }
    }

    /**
     * Starts from the given def and pressed drawables and replaces each on its own when the key's
     * object supplies a loadable path; a missing key or image keeps the fallback. The given
     * drawables are used directly, so callers pass fresh copies.
     */
    private StateListDrawable loadStateDrawable(
                                                        InputStreamProvider provider,
                                                        JSONObject json,
                                                        String key, Drawable def, Drawable pressed) {
        JSONObject props = null;
        try {
            props = json.getJSONObject(key);
        } catch (JSONException ignored) {
        }

        if (props != null) {
            try {
                def = loadThemeDrawable(provider, props.getString("default"));
            } catch (Exception ignored) {
            }
            try {
                pressed = loadThemeDrawable(provider, props.getString("pressed"));
            } catch (Exception ignored) {
            }
        }

        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, def);

        return drawable;
    }

    /**
     * Strict form: both "pressed" and "default" must load, and any failure propagates to the
     * caller.
     */
    private StateListDrawable loadStateDrawable(
            InputStreamProvider provider,
            JSONObject json) throws JSONException, IOException {
        final StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_pressed},
                loadThemeDrawable(provider, json.getString("pressed")));
        drawable.addState(new int[]{},
                loadThemeDrawable(provider, json.getString("default")));

        return drawable;
    }

    /**
     * Each of "default" and "pressed" overrides its fallback on its own; for example
     * {"pressed":"#FF0000"} yields red when pressed and defaultColor otherwise. Only JSONException
     * is caught, so a value that Color.parseColor rejects still throws.
     */
    private ColorStateList loadStateColor(JSONObject json, String key,
                                          int defaultColor, int pressedColor) {
        JSONObject props = null;
        try {
            props = json.getJSONObject(key);
        } catch (JSONException ignored) {
        }

        if (props != null) {
            try {
                defaultColor = Color.parseColor(props.getString("default"));
            } catch (JSONException ignored) {
            }
            try {
                pressedColor = Color.parseColor(props.getString("pressed"));
            } catch (JSONException ignored) {
            }
        }
        final int[] states = new int[]{android.R.attr.state_pressed};
        // Colors line up by index with the state sets below: pressed first, then the empty set
        // that matches all other states.
        final int[] colors = new int[]{pressedColor, defaultColor};

        return new ColorStateList(new int[][]{states, new int[]{}}, colors);
    }

    /**
     * Both colors are required; the pressed spec is listed before the catch-all empty spec so it
     * wins when the key is pressed.
     */
    private ColorStateList loadStateColor(JSONObject json) throws JSONException {
        final int[] states = new int[]{android.R.attr.state_pressed};
        final int pressed = Color.parseColor(json.getString("pressed"));
        final int def = Color.parseColor(json.getString("default"));
        final int[] colors = new int[]{pressed, def};

        return new ColorStateList(new int[][]{states, new int[]{}}, colors);
    }

    /**
     * Three outcomes: a missing or non-object entry gives the built-in emoji icon untinted; a
     * "default" that is JSON null (optString renders it as the text "null") gives the built-in
     * icon tinted with labelColor for both states; otherwise the entry is read as images, and if
     * that fails with JSONException, its "default" and "pressed" values are read as colors for
     * tinting the built-in icon.
     */
    private Drawable createEmojiIcon(
            InputStreamProvider provider,
            JSONObject json, String key, int labelColor) {
        try {
            JSONObject emojiJSON = json.getJSONObject(key);
            String defaultDrawableUri = emojiJSON.optString("default");
            if (defaultDrawableUri == null || defaultDrawableUri.equals("null")) {
                StateListDrawable drawable = new StateListDrawable();
                // mutate() keeps the color filter from spreading to other users of the same
                // built-in drawable; here one tinted instance serves both states.
                final Drawable emojiDrawable = TopBarUtils.applyFilterColorToIcon(
                        Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), labelColor);

                drawable.addState(new int[]{android.R.attr.state_pressed}, emojiDrawable);
                drawable.addState(new int[]{}, emojiDrawable);
                return drawable;
            }
            try {
                return readSymbolDrawable(provider, json, key);
            } catch (JSONException e) {
                // labelColor is passed as both fallbacks, so a missing "pressed" or "default"
                // color keeps the key label color for that state.
                final ColorStateList emojiColor = loadStateColor(json, key, labelColor, labelColor);
                final StateListDrawable drawable = new StateListDrawable();
                final int defaultColor = emojiColor.getColorForState(new int[]{}, labelColor);
                final Drawable defaultEmojiDrawable = TopBarUtils.applyFilterColorToIcon(
                        Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), defaultColor);

                final int pressedColor = emojiColor.getColorForState(new int[]{android.R.attr.state_pressed}, labelColor);
                final Drawable pressedEmojiDrawable = TopBarUtils.applyFilterColorToIcon(
                        Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), pressedColor);

                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedEmojiDrawable);
                drawable.addState(new int[]{}, defaultEmojiDrawable);
                return drawable;
            }
        } catch (JSONException e) {
            return Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate();
        }
    }

    /**
     * Temporarily switches the drawable to the requested state, reads the child it selects through
     * getCurrent, then restores the previous state so the shared key background keeps showing
     * correctly. For a drawable that is not a container, getCurrent returns the drawable itself.
     */
    private Drawable getDrawableForState(Drawable drawable, int[] state) {
        int[] oldSate = drawable.getState();
        drawable.setState(state);

        Drawable currentDrawable = drawable.getCurrent();
        drawable.setState(oldSate);

        return currentDrawable;
    }

    /**
     * Unchecked wrapper, so failures with bundled themes can leave methods that declare no checked
     * exceptions, such as getInstalledThemes.
     */
    private static class AssetsThemeException extends RuntimeException {
        public AssetsThemeException() {
            super();
        }

        public AssetsThemeException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Resolves theme-relative paths inside the APK assets, joined onto the theme root such as
     * "themes/x".
     */
    private static class AssetsInputStreamProvider extends InputStreamProvider {
        private final Context mContext;

        public AssetsInputStreamProvider(Context context, String root) {
            super(root);
            mContext = context;
        }

        @Override
        public boolean exists(String path) {
            try {
                InputStream is = openInputStream(path);
                if (is != null) {
                    is.close();
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public InputStream openInputStream(String path) throws IOException {
            return mContext.getAssets().open(new File(getRoot(), path).getPath());
        }

        @Override
        public Uri getUri(String path) {
            return Uri.parse("file:///android_asset/").buildUpon()
                    .appendEncodedPath(getRoot()).appendEncodedPath(path).build();
        }
    }
}
