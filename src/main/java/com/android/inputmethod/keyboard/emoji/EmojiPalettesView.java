/*
 * Wires the palette's pager, category bar and buttons together; nothing page-related works until
 * setInputMethodService has supplied the service, because that first call also builds the adapter.
 * From then on, page changes from swiping, tab buttons or bar icons all end in
 * updateCategoriesBar. That method rebuilds the bar only when the kind of page changes, and
 * otherwise just re-marks which icon belongs to the current page. Each bar icon carries its target
 * page as its tag, and selection is decided by matching that tag against the current page number.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.ImageSender;

import java.util.List;

/**
 * The emoji palette that takes the keyboard's place: the pages of EmojiAdapter (recents, the
 * emoji categories of the emoticon asset, the sticker packs) in a pager, a bar with the icons of
 * the current kind of page, and buttons for letters, emoji, stickers and GIF search. A tapped
 * emoji is typed through the keyboard action listener and goes to the recents; a tapped sticker
 * is shared to the edited app.
 */
public class EmojiPalettesView extends LinearLayout implements EmojiAdapter.OnEmojiListener,
        EmojiAdapter.OnStickerListener, ViewPager.OnPageChangeListener {

    public interface GifClickListener {
        void onGifClick();
    }

    /**
     * ARGB value: black at alpha 0x33 out of 0xFF.
     */
    private static final int SELECTED_ICON_BACKGROUND = 0x33000000;

    private final ViewPager mPager;
    private final LinearLayout mCategoriesBar;
    private final View mGiphyButton;
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private RedrawInputMethodService mService;
    private GifClickListener mGifClickListener;
    private EmojiAdapter mAdapter;
    /**
     * Starts at -1 so that the first update rebuilds the bar, provided no page reports -1 as its
     * type.
     */
    private int mCategoryType = -1;
    /**
     * The icons now in the bar; null until the first update.
     */
    private List<ImageView> mIcons;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.emoji_palettes_view, this);
        mPager = findViewById(R.id.emoji_pager);
        mCategoriesBar = findViewById(R.id.emoji_categories);
        mGiphyButton = findViewById(R.id.emoji_gif_button);
        mPager.addOnPageChangeListener(this);

        mGiphyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the GIF button does nothing.
                if (mGifClickListener != null) {
                    mGifClickListener.onGifClick();
                }
            }
        });
        findViewById(R.id.emoji_keyboard_alphabet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.getKeyboardSwitcher().setAlphabetKeyboard();
                }
            }
        });
        findViewById(R.id.emoji_tab_emoji).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryType(EmojiAdapter.EMOJI_PAGE);
            }
        });
        findViewById(R.id.emoji_tab_stickers).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryType(EmojiAdapter.STICKER_PAGE);
            }
        });

        // The categories are read from the asset in the background; starting now lets them be
        // ready before the palette is first shown.
        EmoticonLoader.getInstance(context.getApplicationContext());
    }

    public void setInputMethodService(RedrawInputMethodService service) {
        mService = service;
        // The adapter is built only once; later calls just replace the service. The bar is filled
        // here for the starting page.
        if (mAdapter == null) {
            mAdapter = new EmojiAdapter(getContext(), this, this);
            mPager.setAdapter(mAdapter);
            updateCategoriesBar(mPager.getCurrentItem());
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public void setGifClickListener(GifClickListener listener) {
        mGifClickListener = listener;
    }

    public View getGiphyButton() {
        return mGiphyButton;
    }

    @Override
    public void onEmojiClick(String emoji) {
        mKeyboardActionListener.onTextInput(emoji);
        // The emoji is typed first and only then recorded among the recents.
        EmoticonLoader.getInstance(getContext()).addRecent(emoji);
    }

    @Override
    public void onStickerClick(StickerPack stickerPack, int position) {
        // With a negative position or no service yet, nothing is shared.
        if (position < 0 || mService == null) {
            return;
        }
        final EditorInfo editorInfo = mService.getCurrentInputEditorInfo();
        // Falls back to an empty package name when there is no editor info or it carries no
        // package.
        final String packageName = editorInfo != null && editorInfo.packageName != null ?
                editorInfo.packageName : "";
        ImageSender.share(getContext(), packageName, stickerPack, position);
    }

    @Override
    public void onPageSelected(int position) {
        updateCategoriesBar(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showCategoryType(int categoryType) {
        if (mAdapter != null) {
            // ViewPager calls onPageSelected only when the page actually changes, so the bar is
            // also updated directly here; if the page did change, the second pass only re-marks
            // the icons.
            mPager.setCurrentItem(mAdapter.getPage(categoryType));
            updateCategoriesBar(mPager.getCurrentItem());
        }
    }

    /**
     * Shows the icons of the page's kind (emoji or stickers) and marks the page's own icon. An
     * icon that already has a click action (the sticker store's add icon) leads to no page.
     */
    private void updateCategoriesBar(int page) {
        // The rebuild happens only when the kind changes, so moving between pages of one kind
        // keeps the same icon views.
        final int categoryType = mAdapter.getCategoryType(page);
        if (categoryType != mCategoryType) {
            mCategoryType = categoryType;
            mCategoriesBar.removeAllViews();
            mIcons = mAdapter.getIcons(categoryType, R.layout.emoji_category_icon);
            int subpage = 0;
            for (final ImageView icon : mIcons) {
                // Only icons without their own click action advance subpage, so an add icon does
                // not shift the targets: for icons [A, add, B], A gets subpage 0 and B gets
                // subpage 1.
                if (!icon.hasOnClickListeners()) {
                    final int target = mAdapter.getToBeSelected(categoryType, subpage++);
                    // This tag is what the selection loop below compares with the current page.
                    icon.setTag(target);
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPager.setCurrentItem(target);
                        }
                    });
                }
                mCategoriesBar.addView(icon);
            }
        }
        for (final ImageView icon : mIcons) {
            // An icon whose tag is not an Integer equal to the page, such as the untagged add
            // icon, is always shown as unselected.
            final boolean selected = Integer.valueOf(page).equals(icon.getTag());
            icon.setSelected(selected);
            icon.setBackgroundColor(selected ? SELECTED_ICON_BACKGROUND : Color.TRANSPARENT);
        }
    }
}
