/*
 * Defines the programme guide database file and its five tables, shared through one helper per
 * application context. Rows are tied together by id_epgsource across the tables, by id_epgchannel
 * between channels and programs, and by id_multidata between a programme and its text rows.
 */
package app.cards;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

/**
 * The programme guide database behind EPGContentProvider: guide sources, their channels and
 * programmes, the programmes' texts (multidata) and the links from playlist channels to guide
 * channels (crosschannels).
 */
public class EpgDatabase extends SQLiteOpenHelper {

    private static EpgDatabase instance;

    /**
     * Compared in getInstance, so the cached database is rebuilt only for a different application
     * context.
     */
    private final Context context;

    private EpgDatabase(Context context) {
        // The file is named epg.db, at version 1; onCreate runs only when the file does not yet
        // exist, so a table changed here reaches existing installs only through onUpgrade.
        super(context, "epg.db", 1);
        this.context = context;
    }

    /**
     * One database for the running application.
     */
    public static synchronized EpgDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new EpgDatabase(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epgsources (" +
                "id_epgsource INTEGER PRIMARY KEY, " +
                "id_visual INTEGER, " +
                "priority INTEGER DEFAULT 0, " +
                "type TEXT, " +
                "enable INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE channels (" +
                "id_epgsource INTEGER, " +
                "id_epgchannel TEXT)");
        db.execSQL("CREATE TABLE programs (" +
                "_id INTEGER PRIMARY KEY, " +
                "id_epgsource INTEGER, " +
                "id_epgchannel TEXT, " +
                "time_start INTEGER, " +
                "time_end INTEGER, " +
                "id_multidata INTEGER)");
        // This table has no key, so several rows can share one id_multidata, told apart by
        // field_type and language.
        db.execSQL("CREATE TABLE multidata (" +
                "id_multidata INTEGER, " +
                "field_type TEXT, " +
                "language TEXT, " +
                "value TEXT)");
        // Links a playlist channel's uid to a guide source through a field type and a value.
        db.execSQL("CREATE TABLE crosschannels (" +
                "uid_channel TEXT, " +
                "id_epgsource INTEGER, " +
                "field_type TEXT, " +
                "value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema: there is nothing to migrate.
    }
}
