/*
 * Edits a custom keyboard theme with a live preview. onCreateView inflates the layout, and
 * initViews finds the views and builds a preview keyboard from user preferences, the selected
 * languages and the current theme. The two add-functionality methods then attach the colour, shape
 * and transparency pickers. Each picker writes its choice into CustomThemeManager's preview state
 * and calls updateKeyboardTheme, which rebuilds resources from that preview scheme and pushes them
 * into the preview views. A background picture goes through a permission check, a gallery pick and
 * a uCrop step into the manager's background file. The done button commits the preview, while
 * onCancel restores the current theme.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.BackgroundColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.KeyColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.KeyLabelColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.KeysAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeLoader;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class CustomKeyboardFragment extends Fragment {

    /**
     * These codes tell onActivityResult whether the result is the gallery pick or the crop. Both
     * results return to this fragment because it calls startActivityForResult itself.
     */
    public static final int REQUEST_CODE_IMAGE_LOAD = 91;
    public static final int REQUEST_CODE_CROP = 92;
    /**
     * Matched in onRequestPermissionsResult to tell the storage request apart from any other
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION_READ_STORAGE = 2;
    private RecyclerView mRecyclerBackgroundColors;
    private RecyclerView mRecyclerKeyColors;
    private RecyclerView mRecyclerLabelColors;
    private RecyclerView mRecyclerKeyShapes;
    private TextView mTextKeyTransparencyValue;
    private SeekBar mSeekBarKeyTransparency;
    private View mRoot;
    private ImageView mImageBackgroundPictureAdd;
    private FloatingActionButton mFabDone;
    private LinearLayout mKeyboardPreview;
    private ImageView mImageUse;
    /**
     * The visibility of this view doubles as state. VISIBLE means the picture background is in
     * use. The use and remove handlers check it so that each acts only when the state actually
     * changes.
     */
    private View mViewSelectorUse;
    private ImageView mImageRemove;

    // -- preview views references ---
    private RedrawKeyboardView mTestKeyboardView;
    /**
     * The preview keyboard views below receive the preview theme from updateKeyboardTheme each
     * time a picker changes.
     */
    private RedrawNumbersView mTestNumbersView;
    private RedrawKeyboardContainer mTestKeyboardContainer;
    private RedrawSuggestionStripView mTestStripView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mRoot = inflater.inflate(R.layout.fragment_custom_keyboard, container, false);

        // initializing views from root
        initViews();

        // These calls must come after initViews because they read fields it fills, such as the
        // recyclers, mImageUse and mViewSelectorUse.
        addBackgroundFunctionality();
        addKeyFunctionality();

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation, so returning from the gallery or the
        // crop screen logs the screen again.
        Analytics.getInstance().logScreen("create-theme");
    }

    private void initViews() {
        // Despite its id, this is a LinearLayout. Its background colour follows the preview
        // scheme, and it is the view that confirmNewTheme receives when the theme is saved.
        mKeyboardPreview = mRoot.findViewById(R.id.image_keyboard_preview);
        mFabDone = mRoot.findViewById(R.id.fab_done);

        mRecyclerBackgroundColors = mRoot.findViewById(R.id.recycler_background_color);

        mRecyclerKeyColors = mRoot.findViewById(R.id.recycler_key_color);
        mRecyclerLabelColors = mRoot.findViewById(R.id.recycler_label_color);
        mRecyclerKeyShapes = mRoot.findViewById(R.id.recycler_key_shape);

        mTextKeyTransparencyValue = mRoot.findViewById(R.id.text_key_transparency_value);
        mSeekBarKeyTransparency = mRoot.findViewById(R.id.seekbar_key_transparency);

        mImageBackgroundPictureAdd = mRoot.findViewById(R.id.image_background);
        mViewSelectorUse = mRoot.findViewById(R.id.selector_use);
        mImageRemove = mRoot.findViewById(R.id.image_remove);
        mImageUse = mRoot.findViewById(R.id.image_use);

        mFabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The achievement is reported before the theme is saved and the screen closes.
                GoogleApiHelper.getInstance().createThemeAchievement();

                // Turns the preview state into the saved custom theme, passing along the preview
                // layout.
                CustomThemeManager.getInstance().confirmNewTheme(mKeyboardPreview);

                Intent output = new Intent();
                // The caller receives RESULT_OK with CUSTOM_THEME_ID under the "extra_theme" key,
                // so it can switch to the theme just created.
                output.putExtra("extra_theme", CustomThemeManager.CUSTOM_THEME_ID);
                getActivity().setResult(Activity.RESULT_OK, output);

                // closing activity
                getActivity().finish();
            }
        });

        mImageBackgroundPictureAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageFromGallery();
            }
        });

        // There are three starting states. With no stored picture, the thumbnail and selector are
        // hidden and the remove button is shown. With a stored picture, the thumbnail is shown and
        // loaded, and the selector is visible only if the manager records the image as in use.
        if (!CustomThemeManager.getInstance().existsPicture()) {
            mViewSelectorUse.setVisibility(View.GONE);
            mImageUse.setVisibility(View.GONE);
            mImageRemove.setVisibility(View.VISIBLE);
        } else {
            mImageUse.setVisibility(View.VISIBLE);
            loadImageOnSelector();

            if (CustomThemeManager.getInstance().isImageLoaded()) {
                mViewSelectorUse.setVisibility(View.VISIBLE);
            } else {
                mViewSelectorUse.setVisibility(View.GONE);
            }
        }

        mTestStripView = mRoot.findViewById(R.id.suggestion_strip_view);

        mTestKeyboardContainer = mRoot.findViewById(R.id.keyboard_container);

        mTestNumbersView = mRoot.findViewById(R.id.kbd_numbers_view);

        // init keyboard preview
        mTestKeyboardView = mRoot.findViewById(R.id.keyboard);

        // The preview keyboard is laid out with no EditorInfo and a subtype from LegacyComponent.
        // Voice, language-switch and split layout are all off, so the preview shows only the plain
        // keys.
        mTestKeyboardView.setKeyboardLayoutParams(
                new KeyboardLayoutParams.Builder()
                        .setEditorInfo(null)
                        .setSubtype(new RichInputMethodSubtype(LegacyComponent.createSubtype(getActivity())))
                        .setVoiceInputKeyEnabled(false)
                        .setLanguageSwitchKeyEnabled(false)
                        .setSplitLayoutEnabledByUser(false)
                        .build()
        );

        // Font sizes come from the user's preferences, so the preview's key labels match the real
        // keyboard.
        mTestKeyboardView.setKeyboardTextSizes(new KeyboardTextSizes(
                RedrawPreferences.getInstance().getCharKeyFontSize(),
                RedrawPreferences.getInstance().getLabelKeyFontSize(),
                RedrawPreferences.getInstance().getHintFontSize(),
                RedrawPreferences.getInstance().getKeyPreviewFontSize()
        ));

        // hide numbers view
        mTestNumbersView.setVisibility(View.GONE);

        List<Language> langs = LanguageManager.getInstance().getSelectedLanguages();
        Language current = LanguageManager.getInstance().getSelectedLanguage();
        // indexOf returns -1 when the current language is not among the selected ones, and that
        // value is passed on as is.
        int index = langs.indexOf(current);
        mTestKeyboardView.setLanguages(langs, index);

        // All four views first get the current theme so each has one. updateKeyboardTheme below
        // then overrides the strip, keyboard and container with the preview scheme.
        mTestKeyboardContainer.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestKeyboardView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestStripView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestNumbersView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());

        // apply preview theme
        updateKeyboardTheme();
    }

    private void addBackgroundFunctionality() {
        // Set adapter to the colors recycler view
        final BackgroundColorsAdapter backgroundColorsAdapter =
                new BackgroundColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomBacks());
        // The tapped position is stored as the preview background index, and the preview is
        // redrawn at once.
        backgroundColorsAdapter.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                // updating theme for preview
                CustomThemeManager.getInstance().setPreviewCustomBackgroundIndex(position);
                updateKeyboardTheme();
            }
        });
        mRecyclerBackgroundColors.setAdapter(backgroundColorsAdapter);
        mRecyclerBackgroundColors.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        );

        // The spacing comes from the circle-item dimension. The decoration also receives the item
        // count and the tablet flag from resources.
        int spacingInPixels = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        boolean tabletDevice = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        mRecyclerBackgroundColors.addItemDecoration(new GridSpacingItemDecoration(backgroundColorsAdapter.getItemCount(), spacingInPixels, false, tabletDevice));

        mImageUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching from solid to picture, so repeated taps while the
                // picture is already in use change nothing.
                if (mViewSelectorUse.getVisibility() != View.VISIBLE) {
                    mViewSelectorUse.setVisibility(View.VISIBLE);
                    // The flag is set before loading so the manager knows the picture is in use
                    // when loadThemeBackground runs.
                    CustomThemeManager.getInstance().putIsImageLoaded(true);
                    loadImageBackground();
                    updateKeyboardTheme();
                }
            }
        });

        mImageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the picture is currently in use. It hides the selector, clears
                // the flag and switches the preview scheme's background to solid.
                if (mViewSelectorUse.getVisibility() == View.VISIBLE) {
                    mViewSelectorUse.setVisibility(View.GONE);
                    CustomThemeManager.getInstance().putIsImageLoaded(false);
                    loadSolidBackground();
                    updateKeyboardTheme();
                }
            }
        });
    }

    private void addKeyFunctionality() {
        mSeekBarKeyTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress value, which is the same number handed to the
                // painter and the preview scheme.
                mTextKeyTransparencyValue.setText(Integer.toString(progress));

                // The value goes to two places: the static transparency in KeyShapePainter used
                // for drawing key shapes, and the preview scheme that updateKeyboardTheme reads.
                KeyShapePainter.setTransparency(progress);
                CustomThemeManager.getInstance().setPreviewCustomTransparency(progress);
                updateKeyboardTheme();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Load last transparency
        int currentTransparency = CustomThemeManager.getInstance().getCurrentTransparency();
        // The listener was attached before this call, so setProgress pushes the stored value
        // through onProgressChanged and updates the label, painter and preview. If the stored
        // value equals the bar's existing progress, SeekBar fires no callback and none of that
        // happens here.
        mSeekBarKeyTransparency.setProgress(currentTransparency);

        // Set adapter to the shapes recycler view
        final KeysAdapter keysAdapter = new KeysAdapter(getContext(), CustomThemeManager.getInstance().getKeys(),
                CustomThemeManager.getInstance().getSelectedCustomTheme());
        keysAdapter.setListener(new KeysAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                // updating theme for preview
                CustomThemeManager.getInstance().setPreviewCustomKeyShapeIndex(position);
                updateKeyboardTheme();
            }
        });

        // Set adapter to the colors recycler view
        final KeyColorsAdapter keyColorsAdapter =
                new KeyColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomKeys());
        // Each colour adapter writes its own preview index, such as the key colour here or the
        // label colour below, and then triggers a redraw.
        keyColorsAdapter.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                // updating theme for preview
                CustomThemeManager.getInstance().setPreviewCustomKeyColorIndex(position);
                updateKeyboardTheme();
            }
        });

        final KeyLabelColorsAdapter keyLabelColorsAdapter =
                new KeyLabelColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomKeysLabel());
        keyLabelColorsAdapter.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                // updating theme for preview
                CustomThemeManager.getInstance().setPreviewCustomKeyLabelColorIndex(position);
                updateKeyboardTheme();
            }
        });

        // setup adapter key colors
        mRecyclerKeyColors.setAdapter(keyColorsAdapter);
        mRecyclerKeyColors.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        );

        // Spacing is computed from the same circle dimension as the background row, since both
        // rows show colour circles.
        int spacingInPixels = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        boolean tabletDevice = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        mRecyclerKeyColors.addItemDecoration(new GridSpacingItemDecoration(keyColorsAdapter.getItemCount(), spacingInPixels, false, tabletDevice));

        // setup adapter label colors
        mRecyclerLabelColors.setAdapter(keyLabelColorsAdapter);
        mRecyclerLabelColors.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        spacingInPixels = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        mRecyclerLabelColors.addItemDecoration(new GridSpacingItemDecoration(keyLabelColorsAdapter.getItemCount(), spacingInPixels, false, tabletDevice));

        // setup adapter key shapes
        mRecyclerKeyShapes.setAdapter(keysAdapter);
        mRecyclerKeyShapes.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Key shapes use the key-item dimension rather than the circle one, because their items
        // are key previews, not colour circles.
        spacingInPixels = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_key);
        mRecyclerKeyShapes.addItemDecoration(new GridSpacingItemDecoration(keysAdapter.getItemCount(), spacingInPixels, false, tabletDevice));
    }

    /**
     * On Android M and later without read permission, this requests it and returns. The picker is
     * opened later from onRequestPermissionsResult. Below M, or when permission is already
     * granted, the picker opens immediately.
     */
    public void addImageFromGallery() {
        // Check if the READ permission has been granted...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the permission has not been granted, go ahead and apply for it.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show our own explanation dialog before requesting the permission
                    showMessageOKCancel(getString(R.string.personalize_dialog_request_permission),
                            new MaterialDialog.SingleButtonCallback() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_CODE_PERMISSION_READ_STORAGE);
                                }
                            }
                    );

                    // Returns without opening the picker. Opening waits for the permission result.
                    return;
                }

                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION_READ_STORAGE);
                return;
            }
        }

        startAddImageActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request is handled here. Any other code is passed to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_READ_STORAGE:
                // Received permission result for read permission.
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // read permission has been granted, the image picker can be opened
                    startAddImageActivity();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.personalize_snack_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result for either code is ignored, so backing out of the gallery
        // or crop screen leaves the theme unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CROP:
                // After a successful crop, the background file holds the new picture. The image is
                // marked as in use, the selector and thumbnail are shown, and the thumbnail and
                // preview background are loaded from the file.
                CustomThemeManager.getInstance().putIsImageLoaded(true);
                mViewSelectorUse.setVisibility(View.VISIBLE);

                mImageUse.setVisibility(View.VISIBLE);
                loadImageOnSelector();
                loadImageBackground();
                break;

            case REQUEST_CODE_IMAGE_LOAD:
                // Without a picked image URI there is nothing to crop, so the result is dropped.
                if (data == null || data.getData() == null) {
                    return;
                }

                // The crop output goes to the manager's background file. Without that file the
                // flow stops before uCrop is started.
                File backgroundFile = CustomThemeManager.getInstance().getBackgroundFile();
                if (backgroundFile == null) {
                    return;
                }

                Uri destinationUri = Uri.fromFile(backgroundFile);
                if (destinationUri == null) {
                    return;
                }

                // Colours the crop screen with the app's primary, dark and accent colours.
                UCrop.Options options = new UCrop.Options();
                options.setStatusBarColor(getColor(R.color.colorPrimaryDark));
                options.setToolbarColor(getColor(R.color.colorPrimary));
                options.setActiveWidgetColor(getColor(R.color.colorAccent));
                options.setToolbarTitle(getString(R.string.activity_ucrop_keyboard_title));

                // The crop uses a fixed 8:5 aspect ratio, and the output is capped at 600 by 375,
                // which is itself 8:5 because 600 divided by 375 is 1.6. The result comes back
                // under REQUEST_CODE_CROP.
                startActivityForResult(
                        UCrop.of(data.getData(), destinationUri)
                                .withAspectRatio(8.0f, 5.0f)
                                .withMaxResultSize(600, 375)
                                .withOptions(options)
                                .getIntent(getContext()), REQUEST_CODE_CROP);
                break;
        }
    }

    private void loadImageBackground() {
        // The manager loads the picture into the theme before the preview is redrawn from the
        // preview scheme.
        CustomThemeManager.getInstance().loadThemeBackground();
        updateKeyboardTheme();
    }

    private void loadSolidBackground() {
        CustomThemeScheme theme = CustomThemeManager.getInstance().getPreviewCustomTheme();
        // Changes the background of the preview scheme object in place, so the redraw that follows
        // picks up the solid background.
        theme.background.setBackgroundSolid();
        updateKeyboardTheme();
    }

    private void loadImageOnSelector() {
        Drawable drawable = CustomThemeManager.getInstance().getBackgroundDrawable();
        // If the manager has no drawable, the thumbnail keeps whatever image it showed before.
        if (drawable != null) {
            mImageUse.setImageDrawable(drawable);
        }
    }

    private void startAddImageActivity() {
        // ACTION_PICK on external images, limited to image types and wrapped in a chooser. The
        // result comes back under REQUEST_CODE_IMAGE_LOAD.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.personalize_image_app_chooser_title)), REQUEST_CODE_IMAGE_LOAD);
    }

    private void showMessageOKCancel(String message, MaterialDialog.SingleButtonCallback onPositive) {
        // OK runs the caller's callback. Cancel only dismisses the dialog, so no permission
        // request is made.
        new MaterialDialog.Builder(getActivity())
                .content(message)
                .negativeText(R.string.generic_cancel)
                .positiveText(R.string.generic_ok)
                .onPositive(onPositive)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Updates keyboard using the CustomThemeManager preview selected theme
     */
    private void updateKeyboardTheme() {
        // Resources are rebuilt from the preview scheme on every change. Only the keyboard, strip
        // and container get them, so the hidden numbers view keeps the theme set in initViews. The
        // outer preview layout takes the background's light colour.
        CustomThemeScheme previewTheme = CustomThemeManager.getInstance().getPreviewCustomTheme();

        KeyboardThemeResources resources = CustomThemeLoader.getThemeResourses(getContext(), previewTheme);
        mTestKeyboardView.setKeyboardTheme(resources);
        mTestStripView.setKeyboardTheme(resources);
        mTestKeyboardContainer.setKeyboardTheme(resources);
        mKeyboardPreview.setBackgroundColor(previewTheme.background.lightColor);
    }

    /**
     * When user cancels the activity, the current theme is re applied
     */
    public void onCancel() {
        // Discards the preview choices by resetting the manager to the current theme. The caller
        // is expected to close the screen afterwards.
        CustomThemeManager.getInstance().resetToCurrentTheme();
    }

    private int getColor(int colorRes) {
        // Resolves the colour with the fragment's context, so this must only run while the
        // fragment is attached.
        return ContextCompat.getColor(getContext(), colorRes);
    }
}
