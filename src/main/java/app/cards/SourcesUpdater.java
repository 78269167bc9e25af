package app.cards;

import android.database.Cursor;
import android.util.Pair;

import androidx.work.WorkManager;

import team.anterra.player.ApplicationBase;
import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Keeps the enabled playlist sources checked for changes.
 */
public class SourcesUpdater {

    private static final SourcesUpdater instance = new SourcesUpdater();

    public static SourcesUpdater getInstance() {
        return instance;
    }

    /**
     * Replaces the playlist checks with one per enabled playlist source (types P, PO, PB), each
     * after its own refresh interval (refreshDescription, in seconds). A source with 0 there is
     * not refreshed automatically.
     */
    public void scheduleUpdate() {
        WorkManager.getInstance().cancelAllWorkByTag(SourceCheckerWork.TAG_PLAYLIST);
        Cursor cursor = DatabaseHelper.getInstance(ApplicationBase.getContext()).getReadableDatabase().rawQuery(
                "SELECT url, type, refreshDescription FROM sources WHERE type IN (?, ?, ?) AND enable=?",
                new String[]{"P", "PO", "PB", "1"});
        try {
            while (cursor.moveToNext()) {
                long seconds = cursor.getLong(2);
                if (seconds > 0) {
                    SourceCheckerWork.schedule(seconds, new Pair<>(cursor.getString(0), cursor.getString(1)));
                }
            }
        } finally {
            cursor.close();
        }
    }
}
