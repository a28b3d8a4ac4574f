/*
 * Holds app-wide settings as mutable static fields: ad unit IDs, API keys for image search
 * services, and switches for which search source to use. Screens read these fields directly each
 * time they need them. For example, StartActivity checks useBing, BING_URL and BING_API_KEY on
 * every search, and shareActivity takes its interstitial unit from here. A value changed later
 * therefore takes effect on its next use.
 */
package oblevan.greetingscards;

// Settings that SplashActivity fills from the remote config.
public class DataConfig {
    // Bing image search endpoint; tests and the start point it at the local stand-in.
    public static String BING_URL = "https://api.bing.microsoft.com/v7.0/images/search";

    /**
     * Ad unit IDs; a unit missing from the remote config ends up as an empty string rather than
     * null.
     */
    public static String admob_native_home;
    public static String facebook_native_home;
    public static String admob_native_view_creations;
    public static String admob_inter_ad_settings;
    public static String admob_native_wallpapers;
    public static String admob_native_quotes;
    public static String admob_native_quotes_edit;
    public static String admob_native_greetings;
    public static String admob_native_greetings_edit;
    public static String admob_native_creations;
    public static String admob_native_settings;
    public static String admob_native_share;
    public static String admob_native_language;
    public static String admob_native_menu;
    public static String admob_native_others;
    public static String admob_native_social;
    public static String admob_inter_greetings_edit;
    public static String admob_inter_quotes_edit;
    public static String admob_inter_wallpaper_download;
    public static String admob_inter_ad_share_preview;
    public static String admob_banner_greetings;
    public static String admob_banner_quotes;
    public static String admob_banner_wallpapgers;
    public static String admob_native_exit;
    public static String admob_app_open_greetings;
    public static String SERPSBOT_API_KEY;
    public static String DATA4SEO_API_KEY;
    public static String BING_API_KEY;
    public static String sdkx_native_settings;

    /**
     * All four start as false, so image search stays off until the config turns it on.
     */
    public static Boolean useScraping = false;
    public static Boolean useSerpsbot = false;
    public static Boolean useDataForSEO = false;
    public static Boolean useBing = false;
}
