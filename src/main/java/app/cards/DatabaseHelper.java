/*
 * Opens and creates the sources database through one shared helper. getInstance builds a new
 * helper only for a different application context. onCreate lays out the single sources table, and
 * nextSourceId reads that table to number the next source.
 */
package app.cards;

import android.content.Context;
import android.database.Cursor;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the channel sources (playlists, contacts, events) the user has set up.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * Kept so getInstance can tell whether the cached helper belongs to the current application
     * context.
     */
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "player.db", 1);
        this.context = context;
    }

    /**
     * One helper for the running application.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Taking the application context means the helper never holds on to an activity passed in.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row key that SQLite assigns, while id_source is the source's own number from
        // nextSourceId; other code, such as AppManager, queries by id_source.
        db.execSQL("CREATE TABLE sources (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_source INTEGER NOT NULL, " +
                "id_visual INTEGER, " +
                "type TEXT NOT NULL, " +
                "name TEXT, " +
                "url TEXT, " +
                "login TEXT DEFAULT '', " +
                "password TEXT DEFAULT '', " +
                "typeapi TEXT, " +
                "enable INTEGER DEFAULT 1, " +
                "visible INTEGER DEFAULT 1, " +
                "priority INTEGER DEFAULT 0, " +
                "isuse_logo INTEGER DEFAULT 1, " +
                "refreshDescription INTEGER DEFAULT 0, " +
                "catchup_type TEXT, " +
                "catchup_time INTEGER DEFAULT 0, " +
                "catchup_template TEXT, " +
                "mode_tvgid TEXT, " +
                "useragent_items TEXT, " +
                "useragent_items_fromsource TEXT, " +
                "last_modifed INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema: there is nothing to migrate.
    }

    /**
     * The id after the highest one stored, 1 for an empty table.
     */
    public static long nextSourceId(Context context) {
        // max() over an empty table still yields one row, holding NULL, so that row is present
        // either way.
        Cursor cursor = getInstance(context).getReadableDatabase().rawQuery("SELECT max(id_source) FROM sources", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) + 1 : 1;
        } finally {
            cursor.close();
        }
    }
}
