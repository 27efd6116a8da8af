/*
 * Feeds the theme picker list: positions 0 and 1 are fixed action buttons, open store and create
 * theme, and each later position shows one entry of mThemes, offset by THEMES_START. Clicks on the
 * action buttons and on non-online themes go to every listener in mPageView.mListeners. Clicking
 * an online theme whose package is not installed logs an analytics event and opens its store page.
 * setKeyboardTheme, setThemeList and setSelectedTheme each replace state and rebind every item,
 * and binding reads mKeyboardTheme, so a theme must be set before the list is shown.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.common.StringUtils;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.OnlineThemeDescription;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_OPEN_STORE_BUTTON = 0;
    public static final int ITEM_TYPE_CREATE_THEME_BUTTON = 1;
    public static final int ITEM_TYPE_THEME = 2;

    /**
     * Number of fixed items before the first theme; adapter position p shows mThemes.get(p - 2),
     * e.g. position 5 shows theme index 3.
     */
    public static final int THEMES_START = 2;

    private final MenuThemesPageView mPageView;
    private Context mContext;
    private List<InstalledThemeDescription> mThemes;
    private KeyboardThemeResources mKeyboardTheme;
    /**
     * Index into mThemes, not an adapter position, of the theme shown with the check marker; -1
     * matches no index, so by default no marker shows.
     */
    private int mSelectedTheme = -1;

    public ThemesAdapter(@NonNull MenuThemesPageView pageView, Context context) {
        mPageView = pageView;
        mContext = context;
    }

    /**
     * Every item is rebound because each binding reads the palette colors.
     */
    public void setKeyboardTheme(@NonNull KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;
        notifyDataSetChanged();
    }

    /**
     * The list is held, not copied, so outside changes show only after the next notify.
     */
    public void setThemeList(@NonNull List<InstalledThemeDescription> themes) {
        mThemes = themes;
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, e.g. 0 marks the item at adapter position 2.
     */
    public void setSelectedTheme(int index) {
        mSelectedTheme = index;
        notifyDataSetChanged();
    }

    public List<InstalledThemeDescription> getThemes() {
        return mThemes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPE_OPEN_STORE_BUTTON) {
            final View thumbnailView = inflater.inflate(R.layout.kbd_menu_open_store_thumbnail, parent, false);
            viewHolder = new ActionThumbnailViewsHolder(thumbnailView);
        } else if (viewType == ITEM_TYPE_CREATE_THEME_BUTTON) {
            final View thumbnailView = inflater.inflate(R.layout.kbd_menu_open_creator_thumbnail, parent, false);
            viewHolder = new ActionThumbnailViewsHolder(thumbnailView);
        } else {
            final View thumbnailView = inflater.inflate(R.layout.kbd_menu_theme_thumbnail, parent, false);
            viewHolder = new ThemeThumbnailViewsHolder(thumbnailView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast below matches the holder that
        // onCreateViewHolder made for that type.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case ITEM_TYPE_OPEN_STORE_BUTTON:
                bindOpenStoreThumbnail((ActionThumbnailViewsHolder) holder);
                break;
            case ITEM_TYPE_CREATE_THEME_BUTTON:
                bindCreateThemeThumbnail((ActionThumbnailViewsHolder) holder);
                break;
            case ITEM_TYPE_THEME:
                // The position being bound is passed on. It is also the "pos" value in the
                // analytics event.
                bindThemeThumbnail((ThemeThumbnailViewsHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list still gives 2 items, so both action buttons show before any themes are
        // loaded.
        int itemCount = (mThemes != null ? mThemes.size() : 0);
        itemCount += THEMES_START;
        return itemCount;
    }

    private static class ThemeThumbnailViewsHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageView selectedMarker;
        public final ImageView playStoreImg;

        public ThemeThumbnailViewsHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedMarker = itemView.findViewById(R.id.selected_marker);
            playStoreImg = itemView.findViewById(R.id.play_store_img);
        }
    }

    private static class ActionThumbnailViewsHolder extends RecyclerView.ViewHolder {
        public final Button button;

        public ActionThumbnailViewsHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }

    /**
     * The listener list is read at click time, so listeners added after binding are still
     * notified.
     */
    private void bindCreateThemeThumbnail(final ActionThumbnailViewsHolder holder) {
        bindActionThumbnail(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MenuThemesPageView.Listener l : mPageView.mListeners) {
                    l.onCreateThemeClicked();
                }
            }
        });
    }

    private void bindOpenStoreThumbnail(final ActionThumbnailViewsHolder holder) {
        bindActionThumbnail(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MenuThemesPageView.Listener l : mPageView.mListeners) {
                    l.onOpenThemeStoreClicked();
                }
            }
        });
    }

    /**
     * Colors are applied again on every bind so that a theme change reaches recycled holders;
     * mKeyboardTheme must already be set or this throws.
     */
    private void bindActionThumbnail(ActionThumbnailViewsHolder holder, View.OnClickListener onClickListener) {
        holder.button.setTextColor(mKeyboardTheme.colorPalette.textAccent);
        Compat.setViewBackgroundDrawable(holder.button, loadTintedDrawable(
                holder.button.getContext(),
                R.drawable.button_daily_reward,
                mKeyboardTheme.colorPalette.accent));

        holder.button.setOnClickListener(onClickListener);
    }

    private void bindThemeThumbnail(final ThemeThumbnailViewsHolder holder, final int position) {
        // Adapter position to list index, e.g. position 2 gives mThemes index 0.
        final int themePosition = position - THEMES_START;

        final InstalledThemeDescription theme = mThemes.get(themePosition);
        // The listener captures this bind's theme and positions; a rebind replaces it with one
        // holding the new values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theme instanceof OnlineThemeDescription) {
                    final OnlineThemeDescription onlineTheme = (OnlineThemeDescription) theme;

                    // Only online themes with a non-empty package name that is not installed open
                    // a store page; any other online theme does nothing on click and never reaches
                    // onThemeClicked.
                    if (!StringUtils.isEmpty(onlineTheme.packageName) && !ContextUtils.isPackageInstalled(mContext, onlineTheme.packageName)) {
                        try {
                            Bundle params = new Bundle();
                            // Concatenation with "" turns the id and the position into strings;
                            // the position is two more than the list index.
                            params.putString("themeId", "" + onlineTheme.id);
                            params.putString("pos", "" + position);
                            // Any exception while logging is caught here, so the store page still
                            // opens.
                            params.putString("From", mPageView.getAmazonSourceName());
                            Analytics.getInstance().logEvent("DownloadPromotedTheme", params);
                        } catch (Exception e) {

                        }

                        final Uri marketUri = parseMarketUriFromTheme(onlineTheme);

                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                            // NEW_TASK is needed because mContext is not required to be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // No app handled the market URI, so the same package is opened as a
                            // Play Store web page, which a browser can handle.
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + onlineTheme.packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                } else {
                    // Listeners receive the list index, not the adapter position.
                    for (MenuThemesPageView.Listener l : mPageView.mListeners) {
                        l.onThemeClicked(theme, themePosition);
                    }
                }
            }
        });

        // The load is skipped for a null theme or a missing thumbnail URI; a recycled holder then
        // drops the previous theme's load and thumbnail.
        if (theme != null && theme.getThumbnailUri() != null) {
            Picasso.get().load(theme.getThumbnailUri()).into(holder.thumbnail);
        } else {
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        // The store badge shows for online themes with a non-empty package name that is not both
        // installed and enabled.
        boolean showPlayStoreIcon = (theme instanceof OnlineThemeDescription
                && !StringUtils.isEmpty(((OnlineThemeDescription) theme).packageName)) && !ContextUtils.isPackageInstalledAndEnabled(mContext, ((OnlineThemeDescription) theme).packageName);

        holder.playStoreImg.setVisibility(showPlayStoreIcon ? View.VISIBLE : View.GONE);


        // The marker is tinted on every bind but shown only for the selected index; INVISIBLE
        // keeps its space in the layout.
        holder.selectedMarker.setVisibility(themePosition == mSelectedTheme ? View.VISIBLE : View.INVISIBLE);
        holder.selectedMarker.setImageDrawable(loadTintedDrawable(
                holder.selectedMarker.getContext(),
                R.drawable.ic_check_circle_white_48dp,
                mKeyboardTheme.colorPalette.accent));
    }

    public Uri parseMarketUriFromTheme(OnlineThemeDescription onlineTheme) {
        return !TextUtils.isEmpty(onlineTheme.marketUrl)
                ? Uri.parse(onlineTheme.marketUrl)
                : Uri.parse("market://details?id=" + onlineTheme.packageName);
    }

    /**
     * SRC_IN keeps only the drawable's alpha and fills it with color, so the whole shape becomes
     * that color, unlike the MULTIPLY used for the menu's tab icons.
     */
    private Drawable loadTintedDrawable(Context context, @DrawableRes int drawableRes, int color) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position above 1 is treated as a theme; getItemCount keeps positions within the
        // list.
        switch (position) {
            case 0:
                return ITEM_TYPE_OPEN_STORE_BUTTON;
            case 1:
                return ITEM_TYPE_CREATE_THEME_BUTTON;
            default:
                return ITEM_TYPE_THEME;
        }
    }
}
