package app.cards;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cache info (ETag or Last-Modified) of each source as last loaded, by URL. The source check
 * compares a source's current cache info with it to tell whether the source changed.
 */
public class SourceCache {

    private static final String PREFS_NAME = "source_cache";

    /**
     * Stores the URL's cache info; null forgets it.
     */
    public static void put(Context context, String url, String cacheInfo) {
        prefs(context).edit().putString(url, cacheInfo).apply();
    }

    /**
     * The URL's stored cache info, null when none is stored.
     */
    public static String get(Context context, String url) {
        return prefs(context).getString(url, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
