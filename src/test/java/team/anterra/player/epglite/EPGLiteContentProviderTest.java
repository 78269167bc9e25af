package team.anterra.player.epglite;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPGLiteContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues program(int source, String channel, long start, long end) {
        ContentValues cv = new ContentValues();
        cv.put("id_epgsource", source);
        cv.put("id_channel", channel);
        cv.put("time_start", start);
        cv.put("time_end", end);
        return cv;
    }

    private Uri addSource(int id) {
        ContentValues cv = new ContentValues();
        cv.put("id_epgsource", id);
        return resolver.insert(EPGLiteContentProvider.SOURCES_CONTENT_URI, cv);
    }

    @Test
    public void sourcesAndProgramsRoundTrip() {
        assertEquals(Uri.withAppendedPath(EPGLiteContentProvider.SOURCES_CONTENT_URI, "3"), addSource(3));
        addSource(Integer.MAX_VALUE);
        assertEquals(1, resolver.query(Uri.withAppendedPath(EPGLiteContentProvider.SOURCES_CONTENT_URI, "3"), null, null, null, null).getCount());
        Cursor max = resolver.query(EPGLiteContentProvider.SOURCE_MAX_ID_CONTENT_URL, null, null, null, null);
        assertTrue(max.moveToFirst());
        assertEquals(3, max.getInt(0));

        assertEquals(3, resolver.bulkInsert(EPGLiteContentProvider.PROGRAMS_CONTENT_URL,
                new ContentValues[]{program(3, "c", 10, 20), program(3, "c", 15, 30), program(4, "d", 1, 2)}));
        Cursor period = resolver.query(Uri.withAppendedPath(EPGLiteContentProvider.SOURCE_PERIODS_CONTENT_URL, "3"), null, null, null, null);
        assertEquals(1, period.getCount());
        period.moveToFirst();
        assertEquals("c", period.getString(0));
        assertEquals(10, period.getLong(period.getColumnIndexOrThrow("min_time")));
        assertEquals(30, period.getLong(period.getColumnIndexOrThrow("max_time")));
    }

    @Test
    public void bulkInsertCountsTheBatchOnChannelsAndProgramsOnly() {
        ContentValues ok = program(1, "c", 0, 10);
        assertEquals(2, resolver.bulkInsert(EPGLiteContentProvider.PROGRAMS_CONTENT_URL, new ContentValues[]{ok, ok}));
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // a row insert rejects is counted but not stored
        assertEquals(2, resolver.bulkInsert(EPGLiteContentProvider.PROGRAMS_CONTENT_URL, new ContentValues[]{ok, bad}));
        assertEquals(3, resolver.query(EPGLiteContentProvider.PROGRAMS_CONTENT_URL, null, null, null, null).getCount());
        assertEquals(3, resolver.delete(EPGLiteContentProvider.PROGRAMS_CONTENT_URL, null, null));
        ContentValues channel = new ContentValues();
        channel.put("id_epgsource", 1);
        channel.put("id_channel", "c");
        assertEquals(1, resolver.bulkInsert(EPGLiteContentProvider.CHANNELS_CONTENT_URI, new ContentValues[]{channel}));
        assertEquals(1, resolver.query(EPGLiteContentProvider.CHANNELS_CONTENT_URI, null, "id_channel=?", new String[]{"c"}, null).getCount());
        assertEquals(1, resolver.delete(EPGLiteContentProvider.CHANNELS_CONTENT_URI, "id_channel=?", new String[]{"c"}));
        assertEquals(0, resolver.bulkInsert(EPGLiteContentProvider.SOURCES_CONTENT_URI, new ContentValues[]{channel}));
    }

    @Test
    public void updateDeleteOnCollectionsTypesAndUnknownUris() {
        addSource(3);
        Uri item = Uri.withAppendedPath(EPGLiteContentProvider.SOURCES_CONTENT_URI, "3");
        ContentValues cv = new ContentValues();
        cv.put("id_epgsource", 5);
        assertEquals(0, resolver.update(item, cv, null, null));
        assertEquals(1, resolver.update(EPGLiteContentProvider.SOURCES_CONTENT_URI, cv, "id_epgsource=?", new String[]{"3"}));
        assertEquals(0, resolver.delete(Uri.withAppendedPath(EPGLiteContentProvider.SOURCES_CONTENT_URI, "5"), null, null));
        assertEquals(1, resolver.delete(EPGLiteContentProvider.SOURCES_CONTENT_URI, null, null));

        assertEquals("vnd.android.cursor.dir/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/programs",
                resolver.getType(Uri.withAppendedPath(EPGLiteContentProvider.SOURCE_PERIODS_CONTENT_URL, "3")));
        assertEquals("vnd.android.cursor.item/vnd.content://team.halvatv.android.stb.atvcenter.stable.epglite/sources",
                resolver.getType(item));
        assertNull(resolver.getType(EPGLiteContentProvider.PROGRAMS_IDS_OF_SOURCE_CONTENT_URL));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.withAppendedPath(EPGLiteContentProvider.CHANNELS_CONTENT_URI, "4"), null, null, null, null));
    }
}
