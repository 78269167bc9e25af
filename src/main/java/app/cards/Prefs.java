package app.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings for the contacts and events sources, kept in the default SharedPreferences.
 */
public class Prefs {

    private static final String KEY_DEBUG = "debug_mode";
    private static final String KEY_CONTACTS_URL = "contacts_url";
    private static final String KEY_CONTACTS_UPDATE_HOURS = "contacts_update_hours";
    private static final String KEY_EVENTS_URL = "events_url";
    private static final String KEY_EVENTS_UPDATE_HOURS = "events_update_hours";

    public static boolean isDebugEnabled(Context context) {
        return prefs(context).getBoolean(KEY_DEBUG, false);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_DEBUG, enabled).apply();
    }

    /**
     * The contacts source (a URL or a file path); empty when none is set.
     */
    public static String getDefaultSource(Context context) {
        return prefs(context).getString(KEY_CONTACTS_URL, "");
    }

    /**
     * How often the contacts source is checked, in hours; 0 leaves it to the loader's default.
     */
    public static int getUpdateHours(Context context) {
        return prefs(context).getInt(KEY_CONTACTS_UPDATE_HOURS, 0);
    }

    /**
     * The events source URL; empty when none is set.
     */
    public static String getEventsUrl(Context context) {
        return prefs(context).getString(KEY_EVENTS_URL, "");
    }

    /**
     * How often the events source is checked, in hours; 0 leaves it to the loader's default.
     */
    public static int getEventsUpdateHours(Context context) {
        return prefs(context).getInt(KEY_EVENTS_UPDATE_HOURS, 0);
    }

    /**
     * The configured events URL in normalized form when it is a URL, else "".
     */
    public static String getVerifiedEventsUrl(Context context) {
        String url = getEventsUrl(context);
        return UrlUtils.isUrl(url) ? UrlUtils.normalize(url) : "";
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
