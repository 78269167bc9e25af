/*
 * Exposes the EPG database tables for sources, channels and programs through a ContentProvider. A
 * static UriMatcher maps each path to an integer code, and every method switches on that code.
 * onCreate fetches the shared EpgDatabaseHelper that all other methods use, so it must run before
 * any of them. Each operation accepts only some codes: query covers table lists, single sources,
 * the highest source id and per-channel time ranges. Insert, update and delete act on whole tables
 * filtered by the caller's selection, and bulkInsert resolves its table through tableForUri. An
 * unmatched URI gives 0 or null, except in query, which throws.
 */
package team.anterra.player.epglite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.cards.EpgDatabaseHelper;

public class EPGLiteContentProvider extends ContentProvider {
public static final Uri SOURCES_CONTENT_URI = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/sources");
public static final Uri CHANNELS_CONTENT_URI = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/channels");
public static final Uri PROGRAMS_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/programs");
public static final Uri PROGRAMS_OF_CHANNEL_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/epg");
public static final Uri CHANNELS_OF_SOURCE_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/epgchannel");
public static final Uri PROGRAMS_IDS_OF_SOURCE_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/multidatamaxid");
public static final Uri SOURCE_MAX_ID_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/epgsourcemaxid");
public static final Uri SOURCE_PERIODS_CONTENT_URL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epglite/programsperiod");
public EpgDatabaseHelper dbHelper;
/**
 * Every path sits under one authority; a "#" segment matches only digits, and each method below
 * switches on the codes registered here.
 */
public static final UriMatcher uriMatcher;

static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "sources", 1);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "sources/#", 2);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "channels", 3);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "channels/#", 4);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "programs", 5);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "programs/#", 6);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "epgsourcemaxid", 101);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "epg/#/#", 102);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "epgchannel", 103);
        uriMatcher.addURI("team.halvatv.android.stb.atvcenter.stable.epglite", "programsperiod/#", 104);
}

@Override
public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = this.tableForUri(uri);
        int cnt = 0;
        if (table != null) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransactionNonExclusive();
                Log.w("db", "START TRANSACTION size: " + values.length);
                try {
                        for (ContentValues value : values) {
                                db.insert(table, null, value);
                        }
                        db.setTransactionSuccessful();
                        cnt = values.length;
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        // Commits only if setTransactionSuccessful was reached; otherwise the
                        // batch is rolled back.
                        db.endTransaction();
                        Log.w("db", "END TRANSACTION end");
                }
                Log.w("db", "Bulk " + table + " items: " + values.length);
        }
        return cnt;
}

@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        // Only the table-list codes delete rows; an item URI such as sources/5 matches code 2 and
        // deletes nothing, returning 0. The caller's selection alone decides which rows go, and a
        // null selection empties the table.
        switch (uriMatcher.match(uri)) {
        case 1:
                rows = dbHelper.getWritableDatabase().delete("sources", selection, selectionArgs);
                break;
        case 3:
                rows = dbHelper.getWritableDatabase().delete("channels", selection, selectionArgs);
                break;
        case 5:
                rows = dbHelper.getWritableDatabase().delete("programs", selection, selectionArgs);
                break;
        }
        return rows;
}

@Nullable
@Override
public String getType(Uri uri) {
        // List paths get the dir type and single-row paths get the item type; code 104 reports the
        // programs dir type because it returns one row per channel. Code 101 has no entry and
        // yields null.
        switch (uriMatcher.match(uri)) {
        case 1:
                return "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/sources";
        case 2:
                return "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/sources";
        case 3:
                return "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/channels";
        case 4:
                return "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/channels";
        case 5:
                return "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/programs";
        case 6:
                return "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/programs";
        case 102:
                return "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/epg";
        case 103:
                return "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/epgchannel";
        case 104:
                return "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/programs";
        default:
                return null;
        }
}

@Override
public Uri insert(Uri uri, ContentValues contentValues) {
        long newPos = 0;
        // Only sources and programs accept inserts.
        switch (uriMatcher.match(uri)) {
        case 1:
                newPos = dbHelper.getWritableDatabase().insert("sources", null, contentValues);
                break;
        case 5:
                newPos = dbHelper.getWritableDatabase().insert("programs", null, contentValues);
                break;
        }
        // A failed insert (-1) gives null.
        return newPos == -1 ? null : Uri.parse(uri + "/" + newPos);
}

@Override
public boolean onCreate() {
        // The helper is a shared singleton; returning true tells the system the provider loaded.
        dbHelper = EpgDatabaseHelper.getInstance(getContext());
        return true;
}

@Nullable
@Override
public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> pathParts = uri.getPathSegments();
        switch (uriMatcher.match(uri)) {
        case 1:
                cursor = db.query("sources", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        case 2:
                // For sources/12 the segments are ["sources", "12"], so index 1 is the id, and the
                // matcher's "#" means it holds only digits.
                String id = pathParts.get(1);
                cursor = db.rawQuery("SELECT * FROM sources WHERE id_epgsource=" + id, null);
                break;
        case 3:
                cursor = db.query("channels", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        case 5:
                cursor = db.query("programs", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        case 101:
                // Leaves out any source whose id is Integer.MAX_VALUE (2147483647), so it never
                // counts as the maximum. SQL max returns one row, with a null value when no other
                // sources exist.
                cursor = db.rawQuery("SELECT max(id_epgsource) FROM sources WHERE id_epgsource<>" + Integer.MAX_VALUE, null);
                break;
        // Codes 102 and 103 match but leave the cursor null, so callers get null rather than an
        // exception.
        case 102:
                break;
        case 103:
                break;
        case 104:
                String idsource = pathParts.get(1);
                // One row per channel with the earliest start and latest end of that source's
                // programs; programs 10–20 and 20–35 on channel 4 give (4, 10, 35).
                cursor = db.rawQuery("SELECT id_channel, min(time_start) min_time, max(time_end) max_time FROM programs WHERE id_epgsource=" + idsource + " GROUP BY id_channel", null);
                break;
        default:
                // Only query throws on an unmatched URI; the other methods return 0 or null.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
}

/**
 * bulkInsert depends on this; only the channels and programs list URIs resolve, so a bulk insert
 * into sources returns 0 without opening the database.
 */
public String tableForUri(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 3:
                return "channels";
        case 5:
                return "programs";
        default:
                return null;
        }
}

@Override
public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = 0;
        // Only the sources list URI is updatable; any other URI returns 0.
        switch (uriMatcher.match(uri)) {
        case 1:
                rows = dbHelper.getWritableDatabase().update("sources", values, selection, selectionArgs);
                break;
        }
        return rows;
}
}
