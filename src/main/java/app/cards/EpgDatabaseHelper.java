package app.cards;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

/**
 * The light programme guide database behind EPGLiteContentProvider: sources, their channels and
 * the programmes of each channel.
 */
public class EpgDatabaseHelper extends SQLiteOpenHelper {

    private static EpgDatabaseHelper instance;

    private final Context context;

    private EpgDatabaseHelper(Context context) {
        super(context, "epglite.db", 1);
        this.context = context;
    }

    /**
     * One helper for the running application.
     */
    public static synchronized EpgDatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new EpgDatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sources (" +
                "id_epgsource INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE channels (" +
                "id_epgsource INTEGER, " +
                "id_channel TEXT)");
        db.execSQL("CREATE TABLE programs (" +
                "id_epgsource INTEGER, " +
                "id_channel TEXT, " +
                "time_start INTEGER, " +
                "time_end INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema: there is nothing to migrate.
    }
}
