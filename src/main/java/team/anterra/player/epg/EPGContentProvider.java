/*
 * Content provider that exposes the EPG tables of EpgDatabase through content URIs under one
 * authority: sources, channels, programs, multidata and channel cross-references. URI_MATCHER
 * turns each path into an integer code, and every operation switches on that code. query serves
 * plain table reads plus several fixed SQL reports. bulkInsert writes rows to the table chosen by
 * getTableName inside one transaction, delete works on four tables, and insert and update handle
 * only the sources table. The database instance is obtained in onCreate, which must run before any
 * other method uses it.
 */
package team.anterra.player.epg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.cards.EpgDatabase;

public class EPGContentProvider extends ContentProvider {

    /**
     * Public URIs for clients; each path has a matching entry in URI_MATCHER.
     */
    public static final Uri URI_EPG_SOURCES = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/epgsources");
    public static final Uri URI_CHANNELS = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/channels");
    public static final Uri URI_PROGRAMS = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/programs");
    public static final Uri URI_MULTIDATA = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/multidata");
    public static final Uri URI_CROSS_CHANNELS = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/crosschannels");

    public static final Uri URI_EPG = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/epg");

    public static final Uri URI_EPG_CHANNEL = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/epgchannel");

    public static final Uri URI_MULTIDATA_MAX_ID = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/multidatamaxid");
    public static final Uri URI_PROGRAMS_PERIOD = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/programsperiod");

    private static final Uri URI_EPG_MAX_ID = Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/epgsourcemaxid");

    /**
     * Codes: 1 and 2 are the sources list and one source row, 3 and 4 channels, 5 and 6 programs,
     * 7 multidata, 9 crosschannels, and 100 to 104 the derived queries in query. A # segment
     * matches only digits, so a path like epgsources/abc gets NO_MATCH.
     */
    public static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "epgsources", 1);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "epgsources/#", 2);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "channels", 3);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "channels/#", 4);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "programs", 5);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "programs/#", 6);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "multidata", 7);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "multidatamaxid", 100);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "crosschannels", 9);
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "multidatamaxid", 100);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "epgsourcemaxid", 101);
        // Path form epg/{time}/{limit}; query reads both numeric segments back as bind arguments.
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "epg/#/#", 102);

        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "epgchannel", 103);

        // Path form programsperiod/{source id}.
        URI_MATCHER.addURI("team.halvatv.android.stb.atvcenter.stable.epg", "programsperiod/#", 104);
    }

    /**
     * Set in onCreate; every operation reads and writes through it.
     */
    public EpgDatabase database;


    public EPGContentProvider() {
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        // Only codes 3, 5, 7 and 9 map to a table; any other URI returns 0 without opening the
        // database.
        String tableName = getTableName(uri);
        if (tableName != null) {
            int result = 0;
            SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
            // All rows share one transaction, so the batch is committed together rather than once
            // per row.
            sqLiteDatabase.beginTransactionNonExclusive();
            try {
                for (ContentValues contentValue: contentValues) {
                    sqLiteDatabase.insert(tableName, null, contentValue);
                }
                // Reached only when no insert threw; otherwise endTransaction rolls the batch back
                // and 0 is returned.
                sqLiteDatabase.setTransactionSuccessful();
                // Reports how many values were passed in, for example 250 for a 250-element array.
                result = contentValues.length;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            return result;
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        try {
            // Only the table URIs 1, 3, 5 and 9 delete anything; row URIs and other codes leave
            // result at 0, and errors are printed and also give 0.
            switch (URI_MATCHER.match(uri)) {
                case 1: {
                    result = database.getWritableDatabase().delete("epgsources", selection, selectionArgs);
                    break;
                }
                case 3: {
                    result = database.getWritableDatabase().delete("channels", selection, selectionArgs);
                    break;
                }
                case 5: {
                    result = database.getWritableDatabase().delete("programs", selection, selectionArgs);
                    break;
                }
                case 9: {
                    result = database.getWritableDatabase().delete("crosschannels", selection, selectionArgs);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String result = null;
        // Codes without a case, such as 101, and unmatched URIs return null; programsperiod shares
        // the programs list type.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/epgsources";
                break;
            }
            case 2: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/epgsources";
                break;
            }
            case 3: {
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/channels";
                break;
            }
            case 4: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/channels";
                break;
            }
            case 5:
            case 104: {
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/programs";
                break;
            }
            case 6: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/programs";
                break;
            }
            case 7: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/multidata";
                break;
            }
            case 9: {
                result = "vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/crosschannels";
                break;
            }
            case 100: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/multidata";
                break;
            }
            case 102: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/epg";
                break;
            }
            case 103: {
                result = "vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/epgchannel";
                break;
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id = 0;
        // Only the sources table accepts single-row inserts.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                id = database.getWritableDatabase().insert("epgsources", null, contentValues);
                break;
            }
        }
        // A new row id of 12 yields the request URI with /12 appended, and -1 from a failed insert
        // yields null.
        return id == -1 ? null : Uri.parse(uri + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded.
        database = EpgDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        List<String> segments = uri.getPathSegments(); //for 1(EPG_SOURCES), 3(CHANNELS), 5(PROGRAMS) segments.get(0) is table name

        switch (URI_MATCHER.match(uri)) {
            case 1: {
                cursor = sqLiteDatabase.query("epgsources", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case 2: {
                // For epgsources/7 the segments are [epgsources, 7], so this selects the source
                // with id_epgsource 7; the matcher's # ensures the segment is digits.
                String query = "SELECT * FROM epgsources WHERE id_epgsource=" + segments.get(1);
                cursor = sqLiteDatabase.rawQuery(query, null);
                break;
            }
            case 3:
            case 5: {
                // Here segment 0 is exactly channels or programs, so it serves directly as the
                // table name.
                cursor = sqLiteDatabase.query(segments.get(0), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case 9: {
                cursor = sqLiteDatabase.query("crosschannels", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }

            case 100: {
                // One-row cursor holding the highest id_multidata, or NULL when the table is
                // empty.
                cursor = sqLiteDatabase.rawQuery("SELECT max(id_multidata) FROM multidata", null);
                break;
            }
            case 101: {
                // The row whose id equals Integer.MAX_VALUE is left out of the maximum.
                cursor = sqLiteDatabase.rawQuery("SELECT max(id_epgsource) FROM epgsources WHERE id_epgsource<>" + Integer.MAX_VALUE, null);
                break;
            }

            case 102:{
                // For epg/500/3, both time_end checks use 500. The correlated subquery keeps at
                // most 3 programs for each source channel reached through a crosschannels row, so
                // each channel gets up to 3 programs per source. selection must be a
                // comma-separated list of channel uids for the IN clause. Channel uids link to
                // source channels through crosschannels rows with field_type '*', then to programs
                // and their multidata values. Rows are sorted by channel, start time and source
                // priority.
                cursor = sqLiteDatabase.rawQuery("SELECT cr.uid_channel, cr.id_epgsource, s.id_visual, s.priority, p.time_start, p.time_end, mp.field_type, mp.language, mp.value" +
                        " FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp" +
                        " WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel in (" + selection + ")" +
                        " AND cr.id_epgsource=c.id_epgsource AND cr.field_type='*' AND cr.value=c.id_epgchannel" +
                        " AND c.id_epgchannel = p.id_epgchannel AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata" +
                        " AND p.time_end>=? AND p._id IN (SELECT p1._id FROM programs p1 WHERE p1.time_end>=? AND p1.id_epgsource=cr.id_epgsource AND p1.id_epgchannel=cr.value LIMIT ?)" +
                        " ORDER BY cr.uid_channel, p.time_start, s.priority", new String[]{segments.get(1), segments.get(1), segments.get(2)});
                break;
            }

            case 103:{
                // selectionArgs must hold two values in order: the channel uid and the minimum
                // time_end. Only enabled sources are used. For source types CHQ, CHQO and CHQB,
                // programs need not share the channel row's source. id_epgsource is the last
                // column here, unlike in code 102.
                cursor = sqLiteDatabase.rawQuery("SELECT cr.uid_channel, s.id_visual, s.priority, p.time_start, p.time_end, mp.field_type, mp.language, mp.value, cr.id_epgsource" +
                        " FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp" +
                        " WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel=? AND cr.id_epgsource=c.id_epgsource AND cr.field_type='*'" +
                        " AND cr.value=c.id_epgchannel AND c.id_epgchannel = p.id_epgchannel" +
                        " AND (c.id_epgsource=p.id_epgsource OR s.type='CHQ' OR s.type='CHQO' OR s.type='CHQB') AND p.id_multidata=mp.id_multidata AND s.enable=1 AND p.time_end>=?" +
                        "ORDER BY p.time_start, s.priority", selectionArgs);
                break;
            }
            case 104: {
                // Gives, for each channel of one source, its earliest start and latest end;
                // segment 1 is the numeric source id.
                cursor = sqLiteDatabase.rawQuery("SELECT id_epgchannel, min(time_start) min_time, max(time_end) max_time FROM programs WHERE id_epgsource=" + segments.get(1) + " GROUP BY id_epgchannel", null);
                break;
            }
            default:
                // Codes 4, 6 and 7 are matched by URI_MATCHER but have no query here, so they also
                // throw.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int result = 0;
        // Only the sources table can be updated; other URIs return 0 rows.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                result = database.getWritableDatabase().update("epgsources", contentValues, selection, selectionArgs);
                break;
            }
        }
        return result;
    }

    /**
     * Maps table-level codes to names for bulkInsert; any code other than 3, 5, 7 and 9, including
     * the sources list, gives null.
     */
    public String getTableName(Uri uri) {
        String result;
        switch (URI_MATCHER.match(uri)) {
            case 3: {
                result = "channels";
                break;
            }
            case 5: {
                result = "programs";
                break;
            }
            case 7: {
                result = "multidata";
                break;
            }
            case 9: {
                result = "crosschannels";
                break;
            }
            default:
                result = null;
        }
        return result;
    }
}
