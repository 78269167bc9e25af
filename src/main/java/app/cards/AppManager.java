package app.cards;

import android.content.Context;
import android.database.Cursor;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;

/**
 * The app-wide manager that the parts depending on the sources are told through.
 */
public class AppManager {

    private static AppManager instance;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * The main screen shows the sources, so it reloads when next shown.
     */
    public void onSourcesChanged() {
        ActivityMain.requestReload();
    }

    /**
     * The saved source's cached validator is dropped, so its next check loads it anew.
     */
    public void onSourceSaved(long sourceId) {
        Context context = ApplicationBase.getContext();
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT url FROM sources WHERE id_source=?", new String[]{String.valueOf(sourceId)});
        try {
            if (cursor.moveToFirst()) {
                SourceCache.put(context, cursor.getString(0), null);
            }
        } finally {
            cursor.close();
        }
    }
}
