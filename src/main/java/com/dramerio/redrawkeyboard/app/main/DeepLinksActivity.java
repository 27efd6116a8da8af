package com.dramerio.redrawkeyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import bolts.AppLinks;

import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;

import java.util.List;

/**
 * This activity is responsible for handling custom URI schemes and our web links properly and
 * forwarding them to {@link MainActivity}.
 */
public class DeepLinksActivity extends AppCompatActivity {
    /**
     * Only http links whose authority equals this value are treated as web links.
     */
    private static final String REDRAW_URI_AUTHORITY = "keyboard.example";

    // Path segments
    private static final String WEB_PATH_SEGMENT_SOUNDS = "sounds";
    private static final String WEB_PATH_SEGMENT_FONTS = "fonts";
    private static final String WEB_PATH_SEGMENT_ACHIEVEMENTS = "achievements";
    private static final String WEB_PATH_SEGMENT_LEADERBOARDS = "leader-boards";
    private static final String WEB_PATH_SEGMENT_STICKERS = "keyboard-chat-stickers";
    private static final String WEB_PATH_SEGMENT_THEMES = "keyboard-themes";
    private static final String WEB_PATH_SEGMENT_WALLPAPERS = "phone-wallpapers";
    private static final String WEB_PATH_SEGMENT_PERSONALIZATION = "fonts-and-sounds";
    private static final String WEB_PATH_SEGMENT_PLAY_GAMES = "games-and-prizes";

    // New Deep Links Uris
    private static final Uri REDRAW_URI_INVITE = makeRedrawUriWithPath("invite");
    private static final Uri REDRAW_URI_CASHIER = makeRedrawUriWithPath("cashier");
    private static final Uri REDRAW_URI_MAIN = makeRedrawUriWithPath("main");
    private static final Uri REDRAW_URI_THEME = makeRedrawUriWithPath("theme");
    private static final Uri REDRAW_URI_STICKER = makeRedrawUriWithPath("sticker");

    // Deep Links Uris
    private static final Uri REDRAW_URI_DEEP_LINK_MAIN =
            makeRedrawUriWithPath("main");
    private static final Uri REDRAW_URI_DEEP_LINK_THEMES =
            makeRedrawUriWithPath("keyboard-themes");
    private static final Uri REDRAW_URI_DEEP_LINK_STICKERS =
            makeRedrawUriWithPath("keyboard-chat-stickers");
    private static final Uri REDRAW_URI_DEEP_LINK_WALLPAPERS =
            makeRedrawUriWithPath("phone-wallpapers");
    private static final Uri REDRAW_URI_DEEP_LINK_PERSONALIZATION =
            makeRedrawUriWithPath("fonts-and-sounds");
    private static final Uri REDRAW_URI_DEEP_LINK_GAMES =
            makeRedrawUriWithPath("games-and-prizes");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after starting the target removes this routing activity, so Back from
        // the target does not return here.
        getDeepLinkFromIntent(getIntent()).startActivity(this);
        finish();
    }

    /**
     * The order of checks decides which reading wins: the app link target URL comes first, and the
     * raw intent data is tried as a redraw link before it is tried as a web link.
     */
    private ParsedDeepLink getDeepLinkFromIntent(Intent intent) {
        // FB links
        final ParsedDeepLink fbLink = parseRedrawLink(
                AppLinks.getTargetUrlFromInboundIntent(this, intent));
        // parseRedrawLink returns null for a null or unrecognised URL, which lets the later checks
        // run.
        if (fbLink != null) {
            return fbLink;
        }

        // Custom URI scheme links
        final ParsedDeepLink uriLink = parseRedrawLink(intent.getData());
        if (uriLink != null) {
            return uriLink;
        }

        // Web hyperlinks
        final ParsedDeepLink webLink = parseWebLink(intent.getData());
        if (webLink != null) {
            return webLink;
        }

        // Any unrecognised link, or an intent without data, still opens the main screen with no
        // extras.
        return ParsedDeepLink.mainActivity();
    }

    /**
     * Runs two groups of checks in order and returns null when a URI matches none of them.
     */
    private ParsedDeepLink parseRedrawLink(Uri uri) {
        if (uri == null) {
            return null;
        }
        // New Deep Links
        if (uri.equals(REDRAW_URI_INVITE)) {
            return ParsedDeepLink.mainActivitySecondaryScreen
                    ("show_share_dialog");
        } else if (uri.equals(REDRAW_URI_CASHIER)) {
            return ParsedDeepLink.mainActivitySecondaryScreen("show_chest");
        } else if (uri.equals(REDRAW_URI_MAIN)) {
            return ParsedDeepLink.mainActivity();
        } else if (uri.toString().startsWith(REDRAW_URI_THEME.toString()) &&
                uri.getPathSegments().size() == 1) {
            try {
                return ParsedDeepLink.detailsActivity(Integer.parseInt(uri.getPathSegments().get(0)), 0);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (uri.toString().startsWith(REDRAW_URI_STICKER.toString()) &&
                uri.getPathSegments().size() == 1) {
            try {
                return ParsedDeepLink.detailsActivity(Integer.parseInt(uri.getPathSegments().get(0)), 1);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        // Deep Links
        if (uri.toString().equals(REDRAW_URI_DEEP_LINK_WALLPAPERS.toString())) {
            return ParsedDeepLink.mainActivitySecondaryScreen(
                    "extra_go_to_wallpapers");
        } else if (uri.toString().equals(REDRAW_URI_DEEP_LINK_THEMES.toString())) {
            return ParsedDeepLink.mainActivitySecondaryScreen(
                        "extra_go_to_trending_themes");
        } else if (uri.toString().equals(REDRAW_URI_DEEP_LINK_STICKERS.toString())) {
            return ParsedDeepLink.mainActivitySecondaryScreen(
                        "extra_go_to_trending_stickers");
        } else if (uri.toString().startsWith(REDRAW_URI_DEEP_LINK_PERSONALIZATION.toString())
                && uri.getPathSegments().size() == 1) {
            String selectedWebPathPersonalization = uri.getPathSegments().get(0);
            if (selectedWebPathPersonalization != null) {
                switch (selectedWebPathPersonalization) {
                    case WEB_PATH_SEGMENT_SOUNDS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_go_to_sounds");

                    case WEB_PATH_SEGMENT_FONTS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_go_to_fonts");
                }
            }
        } else if (uri.toString().startsWith(REDRAW_URI_DEEP_LINK_GAMES.toString())
                && uri.getPathSegments().size() == 1) {
            String selectedWebPathGames = uri.getPathSegments().get(0);
            if (selectedWebPathGames != null) {
                switch (selectedWebPathGames) {
                    case WEB_PATH_SEGMENT_ACHIEVEMENTS:
                        return ParsedDeepLink.mainActivityFragment(
                                "achievements");

                    case WEB_PATH_SEGMENT_LEADERBOARDS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_leaderboards");
                }
            }
        }

        return null;
    }

    /**
     * Accepts only http URIs on the web authority with a non-empty first path segment. https, any
     * other host, or an empty path returns null and so ends at the main-screen fallback.
     */
    private ParsedDeepLink parseWebLink(Uri uri) {
        if (uri == null) {
            return null;
        }

        if (!"http".equals(uri.getScheme())) {
            return null;
        }

        if (!REDRAW_URI_AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty() ||
                TextUtils.isEmpty(pathSegments.get(0))) {
            return null;
        }

        // A single segment must name trending stickers, trending themes or wallpapers; anything
        // else, including a lone games-and-prizes or fonts-and-sounds, returns null.
        if (pathSegments.size() == 1) {
            switch (pathSegments.get(0)) {
                case WEB_PATH_SEGMENT_STICKERS:
                    return ParsedDeepLink.mainActivitySecondaryScreen(
                            "extra_go_to_trending_stickers");

                case WEB_PATH_SEGMENT_THEMES:
                    return ParsedDeepLink.mainActivitySecondaryScreen(
                            "extra_go_to_trending_themes");

                case WEB_PATH_SEGMENT_WALLPAPERS:
                    return ParsedDeepLink.mainActivitySecondaryScreen(
                            "extra_go_to_wallpapers");

                default:
                    return null;
            }
        } else if (pathSegments.get(0).equals(WEB_PATH_SEGMENT_PLAY_GAMES)) {
            // At least two segments exist here, so index 1 is valid.
            // /games-and-prizes/leader-boards gives the leaderboards extra, and any segments after
            // the second are ignored.
            String selectedWebPathGames = pathSegments.get(1);
            if (selectedWebPathGames != null) {
                switch (selectedWebPathGames) {
                    case WEB_PATH_SEGMENT_ACHIEVEMENTS:
                        return ParsedDeepLink.mainActivityFragment(
                                "achievements");

                    case WEB_PATH_SEGMENT_LEADERBOARDS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_leaderboards");
                }
            }

            // An unknown second segment under games-and-prizes still opens the wallpapers screen
            // rather than returning null.
            return ParsedDeepLink.mainActivitySecondaryScreen(
                    "extra_go_to_wallpapers");
        } else if (pathSegments.get(0).equals(WEB_PATH_SEGMENT_PERSONALIZATION)) {
            // Same shape for fonts-and-sounds: /fonts-and-sounds/fonts gives the fonts extra, and
            // any other second segment falls through to the wallpapers screen below.
            String selectedWebPathPersonalization = pathSegments.get(1);
            if (selectedWebPathPersonalization != null) {
                switch (selectedWebPathPersonalization) {
                    case WEB_PATH_SEGMENT_SOUNDS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_go_to_sounds");

                    case WEB_PATH_SEGMENT_FONTS:
                        return ParsedDeepLink.mainActivitySecondaryScreen(
                                "extra_go_to_fonts");
                }
            }

            return ParsedDeepLink.mainActivitySecondaryScreen(
                    "extra_go_to_wallpapers");
        }

        // Two or more segments under any other first segment are not recognised.
        return null;
    }

    private static Uri makeRedrawUriWithPath(String path) {
        return Uri.parse("redraw://" + path);
    }

    /**
     * Holds the activity class to launch and optional extras, and is built only through the static
     * factories.
     */
    private static class ParsedDeepLink {
        private final Class<?> mActivityClass;
        private final Bundle mExtras;

        static ParsedDeepLink mainActivity() {
            return new ParsedDeepLink(MainActivity.class, null);
        }

        static ParsedDeepLink mainActivitySecondaryScreen(String extra) {
            Bundle extras = new Bundle();
            // The screen is chosen by which key is present, and the value is always true; the
            // cashier link, for example, sets show_chest.
            extras.putBoolean(extra, true);
            return new ParsedDeepLink(MainActivity.class, extras);
        }

        static ParsedDeepLink mainActivityFragment(String fragment) {
            Bundle extras = new Bundle();
            // Achievements links put "achievements" under show_fragment.
            extras.putString("show_fragment", fragment);
            return new ParsedDeepLink(MainActivity.class, extras);
        }

        static ParsedDeepLink detailsActivity(int itemId, int itemType) {
            Bundle extras = new Bundle();
            // Callers pass item type 0 for themes and 1 for stickers.
            extras.putInt("item-id", itemId);
            extras.putInt("item-type", itemType);
            return new ParsedDeepLink(PreDetailsActivity.class, extras);
        }

        private ParsedDeepLink(Class<?> cls, Bundle extras) {
            mActivityClass = cls;
            mExtras = extras;
        }

        public void startActivity(Activity activity) {
            Intent intent = new Intent(activity, mActivityClass);
            // mainActivity() carries no extras, so in that case the intent is started bare.
            if (mExtras != null) {
                intent.putExtras(mExtras);
            }
            activity.startActivity(intent);
        }
    }
}
