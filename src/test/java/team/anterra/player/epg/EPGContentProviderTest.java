/*
 * Fills EPGContentProvider through the app's ContentResolver with EPG sources, channels and
 * cross-channel mappings. It also adds programs and their title texts. The tests then check the
 * guide queries that join these tables by channel uid, time, limit and whether a source is
 * enabled. fill builds a shared fixture of two sources and seven programs, whose titles "p0" to
 * "p6" name each program by its insert position. Other tests cover the max source id, the program
 * period per channel, bulk-insert counting, MIME types and a refused URI.
 */
package team.anterra.player.epg;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPGContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Keys and values pair by index, and every value is stored as a string; values must have at
     * least as many entries as keys.
     */
    static ContentValues row(String[] keys, Object... values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keys.length; i++) cv.put(keys[i], String.valueOf(values[i]));
        return cv;
    }

    /**
     * Reads the named column from each row, in cursor order, starting from before the first row,
     * then closes the cursor.
     */
    static List<String> column(Cursor c, String name) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return out;
    }

    /** Sources 1 (priority 0) and 2 (priority 1); uidA is channel a of 1 and a2 of 2, uidB is b of 1. */
    private void fill() {
        String[] src = {"id_epgsource", "id_visual", "priority", "type", "enable"};
        resolver.insert(EPGContentProvider.URI_EPG_SOURCES, row(src, 1, 5, 0, "XMLTV", 1));
        resolver.insert(EPGContentProvider.URI_EPG_SOURCES, row(src, 2, 6, 1, "XMLTV", 1));
        String[] ch = {"id_epgsource", "id_epgchannel"};
        resolver.bulkInsert(EPGContentProvider.URI_CHANNELS, new ContentValues[]{row(ch, 1, "a"), row(ch, 1, "b"), row(ch, 2, "a2")});
        String[] cr = {"uid_channel", "id_epgsource", "field_type", "value"};
        resolver.bulkInsert(EPGContentProvider.URI_CROSS_CHANNELS, new ContentValues[]{
                row(cr, "uidA", 1, "*", "a"), row(cr, "uidA", 2, "*", "a2"), row(cr, "uidB", 1, "*", "b")});
        // Each entry holds a source, a channel, a start time and an end time. Its index becomes
        // id_multidata and the title "p" plus the index, so p0 is source 1, channel a, from 0 to
        // 100.
        Object[][] p = {{1, "a", 0, 100}, {1, "a", 100, 200}, {1, "a", 200, 300}, {1, "a", 300, 400},
                {1, "b", 100, 200}, {2, "a2", 100, 200}, {2, "a2", 200, 300}};
        String[] pk = {"id_epgsource", "id_epgchannel", "time_start", "time_end", "id_multidata"};
        String[] mk = {"id_multidata", "field_type", "language", "value"};
        ContentValues[] programs = new ContentValues[p.length], texts = new ContentValues[p.length];
        for (int i = 0; i < p.length; i++) {
            programs[i] = row(pk, p[i][0], p[i][1], p[i][2], p[i][3], i);
            texts[i] = row(mk, i, "title", "en", "p" + i);
        }
        assertEquals(7, resolver.bulkInsert(EPGContentProvider.URI_PROGRAMS, programs));
        resolver.bulkInsert(EPGContentProvider.URI_MULTIDATA, texts);
    }

    @Test
    public void channelGuideFromEnabledSourcesRoundTrip() {
        fill();
        // The channel uid and a time of 150.
        String[] args = {"uidA", "150"};
        // Programs of uidA, meaning a in source 1 and a2 in source 2, that end after 150; p0 ends
        // at 100 and is left out. At equal start times, source 1 (priority 0) comes before source
        // 2, giving p1, p5, p2, p6, p3.
        assertEquals(Arrays.asList("p1", "p5", "p2", "p6", "p3"),
                column(resolver.query(EPGContentProvider.URI_EPG_CHANNEL, null, null, args, null), "value"));
        ContentValues off = new ContentValues();
        off.put("enable", 0);
        // Disabling source 2 drops its programs p5 and p6 from the guide.
        assertEquals(1, resolver.update(EPGContentProvider.URI_EPG_SOURCES, off, "id_epgsource=?", new String[]{"2"}));
        assertEquals(Arrays.asList("p1", "p2", "p3"),
                column(resolver.query(EPGContentProvider.URI_EPG_CHANNEL, null, null, args, null), "value"));
        // With all three mappings gone, uidA resolves to no channel, and the guide is empty.
        assertEquals(3, resolver.delete(EPGContentProvider.URI_CROSS_CHANNELS, null, null));
        assertEquals(0, resolver.query(EPGContentProvider.URI_EPG_CHANNEL, null, null, args, null).getCount());
    }

    @Test
    public void epgKeepsProgramsEndingAfterTimeUpToLimitPerChannelAndSource() {
        fill();
        // The path gives time 150 and a limit of 2, and the selection is a quoted uid list.
        Cursor c = resolver.query(Uri.withAppendedPath(EPGContentProvider.URI_EPG, "150/2"), null, "'uidA','uidB'", null, null);
        // Each channel and source keeps at most two programs ending after 150: source 1 a gives p1
        // and p2, dropping p3; source 2 a2 gives p5 and p6; source 1 b gives p4.
        assertEquals(Arrays.asList("p1", "p5", "p2", "p6", "p4"), column(c, "value"));
    }

    @Test
    public void maxSourceIdSkipsMaxValueAndPeriodSpansPrograms() {
        fill();
        // A source with id Integer.MAX_VALUE is added; the max-id query is expected to skip it and
        // still report 2.
        resolver.insert(EPGContentProvider.URI_EPG_SOURCES, row(new String[]{"id_epgsource"}, Integer.MAX_VALUE));
        Cursor max = resolver.query(Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/epgsourcemaxid"), null, null, null, null);
        assertTrue(max.moveToFirst());
        assertEquals(2, max.getInt(0));
        String[] pk = {"id_epgsource", "id_epgchannel", "time_start", "time_end"};
        // Source 3's channel x gets overlapping programs 10–20 and 15–30, which the period query
        // folds into one row from 10 to 30.
        resolver.bulkInsert(EPGContentProvider.URI_PROGRAMS, new ContentValues[]{row(pk, 3, "x", 10, 20), row(pk, 3, "x", 15, 30)});
        Cursor period = resolver.query(Uri.withAppendedPath(EPGContentProvider.URI_PROGRAMS_PERIOD, "3"), null, null, null, null);
        assertEquals(1, period.getCount());
        period.moveToFirst();
        assertEquals("x", period.getString(0));
        assertEquals(10, period.getLong(period.getColumnIndexOrThrow("min_time")));
        assertEquals(30, period.getLong(period.getColumnIndexOrThrow("max_time")));
    }

    @Test
    public void bulkInsertCountsTheBatchAndOtherUrisAreRefused() {
        String[] pk = {"id_epgsource", "id_epgchannel", "time_start", "time_end"};
        ContentValues ok = row(pk, 1, "a", 0, 10);
        // The same values given twice are stored twice, so the count is 2.
        assertEquals(2, resolver.bulkInsert(EPGContentProvider.URI_PROGRAMS, new ContentValues[]{ok, ok}));
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // a row insert rejects is counted but not stored
        assertEquals(2, resolver.bulkInsert(EPGContentProvider.URI_PROGRAMS, new ContentValues[]{ok, bad}));
        // Bulk insert is not taken for the sources URI and returns 0. Channel a then holds three
        // programs: two from the first batch and one from the second.
        assertEquals(0, resolver.bulkInsert(EPGContentProvider.URI_EPG_SOURCES, new ContentValues[]{ok}));
        assertEquals(3, resolver.query(EPGContentProvider.URI_PROGRAMS, null, "id_epgchannel=?", new String[]{"a"}, null).getCount());
        assertEquals(3, resolver.delete(EPGContentProvider.URI_PROGRAMS, null, null));

        // A period URI reports the programs directory type, a source id reports the item type, and
        // an unknown path has no type.
        assertEquals("vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/programs",
                resolver.getType(Uri.withAppendedPath(EPGContentProvider.URI_PROGRAMS_PERIOD, "1")));
        assertEquals("vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epg/epgsources",
                resolver.getType(Uri.withAppendedPath(EPGContentProvider.URI_EPG_SOURCES, "1")));
        assertNull(resolver.getType(Uri.parse("content://team.halvatv.android.stb.atvcenter.stable.epg/other")));
        // A query on a channel URI with an id is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.withAppendedPath(EPGContentProvider.URI_CHANNELS, "4"), null, null, null, null));
    }
}
