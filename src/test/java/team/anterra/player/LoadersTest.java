/*
 * Runs the contact, event, source-check and source-copy workers and the playlist updater through a
 * test WorkManager, against responses served from a local HTTP server. Each test registers a
 * status, ETag and body per path with serve, enqueues work, and then inspects four results. These
 * are the shared LiveData singletons, the ETag kept in SourceCache, files under AppStorage, and
 * the delay of the pending unique check for a URL. The synchronous executor runs work that has no
 * delay on the enqueuing thread. Delayed checks stay ENQUEUED until runCheck marks their delay as
 * met. The singletons outlive each test, so setUp clears them and tearDown drains the main looper.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.util.Pair;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cards.AppStorage;
import app.cards.ContactsLiveData;
import app.cards.DatabaseHelper;
import app.cards.EventsLiveData;
import app.cards.SourceCache;
import app.cards.SourcesUpdater;
import team.anterra.player.contacts.ContactWork;
import team.anterra.player.events.EventWork;
import team.anterra.player.works.SourceSaverWork;
import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * The background loaders, the source check and the saved copy, run through WorkManager against
 * sources served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /**
     * cacheDuration is 43200 s (12 h); a successful load of this body is expected to schedule its
     * next check that far ahead.
     */
    private static final String CONTACTS = "{\"cacheDuration\": 43200, \"location\": \"Berlin\"}";
    /**
     * 28800 s is 8 h, which stays above the 6 h floor for events and is used unchanged as the
     * check delay.
     */
    private static final String EVENTS = "{\"updateInterval\": 28800}";

    private ApplicationBase app;
    private HttpServer server;
    /** path -> {status, etag, body} */
    private final Map<String, String[]> routes = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = (ApplicationBase) RuntimeEnvironment.getApplication();
        // With SynchronousExecutor, enqueue returns after the work has run, so assertions on
        // files, the cache and scheduled checks can follow directly; only LiveData posts still
        // need the looper idled.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path with no route gets status 404, no ETag and an empty body.
            String[] route = routes.getOrDefault(exchange.getRequestURI().getPath(), new String[]{"404", null, ""});
            if (route[1] != null) exchange.getResponseHeaders().add("ETag", route[1]);
            byte[] body = route[2].getBytes(StandardCharsets.UTF_8);
            // For this HTTP server a length of -1 means no body at all, while 0 would mean a
            // chunked body of unknown length, so empty bodies must use -1.
            exchange.sendResponseHeaders(Integer.parseInt(route[0]), body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Clearing the values lets a null check tell whether this test's work published anything.
        ContactsLiveData.getInstance().setValue(null);
        EventsLiveData.getInstance().setValue(null);
    }

    @After
    public void tearDown() {
        // A LiveData post left undelivered would hold back the singletons' posts in later tests.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
    }

    /**
     * Calling it again for the same path replaces the response that later requests get, which lets
     * a test change a source between loads.
     */
    private String serve(String path, String status, String etag, String body) {
        routes.put(path, new String[]{status, etag, body});
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The pending check of the URL: its delay in seconds, or -1 when there is none. */
    private long checkDelay(String url) throws Exception {
        // Returns the initial delay, in seconds, of the first ENQUEUED work under the URL's unique
        // check name.
        for (WorkInfo info : pendingCheck(url)) {
            return info.getInitialDelayMillis() / 1000;
        }
        return -1;
    }

    private List<WorkInfo> pendingCheck(String url) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(SourceCheckerWork.uniqueName(url)).get();
        // Finished or cancelled runs stay listed under the unique name; only ENQUEUED entries
        // count as the pending check.
        infos.removeIf(info -> info.getState() != WorkInfo.State.ENQUEUED);
        return infos;
    }

    /** Runs the pending check of the URL now. */
    private void runCheck(String url) throws Exception {
        // Marking the delay as met lets the synchronous executor run the check now. It throws when
        // no check is pending for the URL.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(pendingCheck(url).get(0).getId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Integers are stored as ints, and every other value is cast to String. commit writes at once,
     * so work enqueued next reads the new value.
     */
    private void setPrefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    @Test
    public void contactWorkPublishesContactsCachesEtagAndSchedulesCheck() throws Exception {
        String url = serve("/contacts.json", "200", "\"c1\"", CONTACTS);
        ContactWork.enqueue(url);
        // Idling delivers the value the work posted to the LiveData.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Berlin", ContactsLiveData.getInstance().getValue().location);
        // A source given directly to ContactWork.enqueue is published with type "CNO", while the
        // app-start load publishes "CN".
        assertEquals("CNO", ContactsLiveData.getInstance().getValue().type);
        assertEquals("\"c1\"", SourceCache.get(app, url));
        assertEquals(CONTACTS, new String(Files.readAllBytes(AppStorage.getFile("contacts.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(43200, checkDelay(url));
    }

    @Test
    public void eventWorkPublishesEventsCachesEtagAndSchedulesCheck() throws Exception {
        String url = serve("/events.json", "200", "\"e1\"", EVENTS);
        EventWork.enqueueLoad(url);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(28800, EventsLiveData.getInstance().getValue().updateInterval);
        assertEquals("VO", EventsLiveData.getInstance().getValue().type);
        assertEquals("\"e1\"", SourceCache.get(app, url));
        assertEquals(28800, checkDelay(url));
    }

    @Test
    public void contactsWithoutCacheDurationArePublishedAndAFailedReloadKeepsTheirCopy() throws Exception {
        String body = "{\"location\": \"Paris\"}";
        String url = serve("/plain.json", "200", null, body);
        ContactWork.enqueue(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", ContactsLiveData.getInstance().getValue().location);
        // With no cacheDuration and no user setting, the check falls back to 24 h, that is 86400
        // s.
        assertEquals(24 * 3600, checkDelay(url));

        // The route now answers 500 with no body; the reload fails, and the file saved by the
        // first load must keep its content.
        serve("/plain.json", "500", null, "");
        ContactWork.enqueue(url);
        assertEquals(body, new String(Files.readAllBytes(AppStorage.getFile("contacts.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void eventWorkReadsAFileSource() throws Exception {
        File file = AppStorage.getFile("events-file.json");
        Files.write(file.toPath(), EVENTS.getBytes(StandardCharsets.UTF_8));
        // A plain file path works as an event source, just as a URL does.
        EventWork.enqueueLoad(file.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28800, EventsLiveData.getInstance().getValue().updateInterval);
    }

    @Test
    public void checkIntervalRules() throws Exception {
        // Contacts: a cacheDuration under 3 h is raised to 3 h.
        String shortContacts = serve("/short.json", "200", null, "{\"cacheDuration\": 600}");
        ContactWork.enqueue(shortContacts);
        // 600 s is raised to the 3 h floor: 10800 s.
        assertEquals(3 * 3600, checkDelay(shortContacts));

        // The default contacts source takes the user's hours over the cacheDuration; 0 hours: 24 h.
        String defaultContacts = serve("/default.json", "200", null, CONTACTS);
        // Making this URL the contacts_url preference marks it as the default source, so
        // contacts_update_hours replaces cacheDuration. Five hours gives 18000 instead of 43200;
        // zero hours gives 86400.
        setPrefs("contacts_url", defaultContacts);
        setPrefs("contacts_update_hours", 5);
        ContactWork.enqueue(defaultContacts);
        assertEquals(5 * 3600, checkDelay(defaultContacts));
        setPrefs("contacts_update_hours", 0);
        ContactWork.enqueue(defaultContacts);
        assertEquals(24 * 3600, checkDelay(defaultContacts));

        // Events: an updateInterval under 6 h is raised to 6 h.
        String shortEvents = serve("/short-events.json", "200", null, "{\"updateInterval\": 600}");
        EventWork.enqueueLoad(shortEvents);
        // 600 s is raised to the 6 h floor: 21600 s.
        assertEquals(6 * 3600, checkDelay(shortEvents));

        // The configured events URL takes the user's hours over the feed's interval.
        String configuredEvents = serve("/configured-events.json", "200", null, EVENTS);
        setPrefs("events_url", configuredEvents);
        setPrefs("events_update_hours", 12);
        EventWork.enqueueLoad(configuredEvents);
        // Twelve hours gives 43200 s, replacing the feed's 28800.
        assertEquals(12 * 3600, checkDelay(configuredEvents));
    }

    @Test
    public void failedLoadPublishesNothingAndStillSchedulesCheck() throws Exception {
        String missing = serve("/missing.json", "404", null, "");
        // A 404 publishes nothing and stores no ETag, and so does a 200 carrying text that is not
        // JSON; both still get a 24 h check.
        ContactWork.enqueue(missing);
        String broken = serve("/broken.json", "200", null, "not json");
        EventWork.enqueueLoad(broken);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ContactsLiveData.getInstance().getValue());
        assertNull(EventsLiveData.getInstance().getValue());
        assertNull(SourceCache.get(app, missing));
        assertEquals(24 * 3600, checkDelay(missing));
        assertEquals(24 * 3600, checkDelay(broken));
    }

    @Test
    public void sourceCheckReloadsOnlyChangedSources() throws Exception {
        // Unchanged: no load, the same check again after the same delay.
        String contacts = serve("/contacts.json", "200", "\"c1\"", CONTACTS);
        // Caching the same ETag the server returns makes the check see the source as unchanged.
        SourceCache.put(app, contacts, "\"c1\"");
        // Takes the delay in seconds and a pair of URL and source type code; here 7200 s with type
        // "CNO".
        SourceCheckerWork.schedule(7200, new Pair<>(contacts, "CNO"));
        java.util.UUID first = pendingCheck(contacts).get(0).getId();
        runCheck(contacts);
        assertNull(ContactsLiveData.getInstance().getValue());
        // A new work id with the same 7200 s delay shows the unchanged check enqueued a fresh run
        // of itself.
        assertNotEquals(first, pendingCheck(contacts).get(0).getId());
        assertEquals(7200, checkDelay(contacts));

        // Changed contacts: ContactWork loads them and schedules the next check itself.
        SourceCache.put(app, contacts, "\"old\"");
        runCheck(contacts);
        assertEquals("Berlin", ContactsLiveData.getInstance().getValue().location);
        assertEquals("\"c1\"", SourceCache.get(app, contacts));
        // The next check now comes from ContactWork at the feed's 43200 s, not from the checker's
        // 7200 s.
        assertEquals(43200, checkDelay(contacts));

        // Changed events: EventWork loads them.
        String events = serve("/events.json", "200", "\"e2\"", EVENTS);
        // No ETag is cached for this URL, so the served "e2" counts as a change.
        SourceCheckerWork.schedule(7200, new Pair<>(events, "V"));
        runCheck(events);
        assertEquals(28800, EventsLiveData.getInstance().getValue().updateInterval);

        // Changed playlist: the main screen is asked to reload, and the check goes on.
        String playlist = serve("/list.m3u", "200", "\"p2\"", "#EXTM3U");
        SourceCheckerWork.schedule(7200, new Pair<>(playlist, "P"));
        runCheck(playlist);
        // The flag is read by reflection as a static field, hence getBoolean(null).
        Field reload = ActivityMain.class.getDeclaredField("reloadRequested");
        reload.setAccessible(true);
        assertTrue(reload.getBoolean(null));
        assertEquals("\"p2\"", SourceCache.get(app, playlist));
        // A playlist change asks for a reload and keeps the checker's own 7200 s delay.
        assertEquals(7200, checkDelay(playlist));
    }

    @Test
    public void sourceSaverWorkSavesCopy() throws Exception {
        String url = serve("/lists/tv.m3u8", "200", null, "#EXTM3U first");
        // The copy is named after the title plus the URL's extension: "My TV" and ".m3u8" give "My
        // TV.m3u8".
        SourceSaverWork.enqueue(url, "My TV", SourceSaverWork.MODE_REPLACE);
        File copy = AppStorage.getFile("My TV.m3u8");
        assertEquals("#EXTM3U first", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // Another mode keeps an existing copy.
        serve("/lists/tv.m3u8", "200", null, "#EXTM3U second");
        // Mode 1 is not MODE_REPLACE, so the existing copy keeps its first content even though the
        // server now sends other text.
        SourceSaverWork.enqueue(url, "My TV", 1);
        assertEquals("#EXTM3U first", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sourcesUpdaterSchedulesEnabledPlaylistSources() throws Exception {
        String stale = "http://127.0.0.1:1/removed.m3u";
        // This check's URL is not in the sources table, so the update is expected to cancel it.
        SourceCheckerWork.schedule(3600, new Pair<>(stale, "P"));
        // Each row holds a type, a URL, an enable flag and a refresh interval in seconds. Only
        // enabled playlist rows with a nonzero interval, the first two, are expected to get a
        // check at their own interval. The disabled row, the zero row and the contacts row get
        // none.
        String[][] rows = {
                {"P", "http://127.0.0.1:1/a.m3u", "1", "7200"},
                {"PB", "http://127.0.0.1:1/b.m3u", "1", "3600"},
                {"PO", "http://127.0.0.1:1/off.m3u", "0", "3600"},
                {"P", "http://127.0.0.1:1/never.m3u", "1", "0"},
                {"CN", "http://127.0.0.1:1/contacts.json", "1", "3600"},
        };
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("id_source", i + 1);
            values.put("type", rows[i][0]);
            values.put("url", rows[i][1]);
            values.put("enable", Integer.parseInt(rows[i][2]));
            values.put("refreshDescription", Integer.parseInt(rows[i][3]));
            // Rows go straight into the sources table, which scheduleUpdate then reads.
            DatabaseHelper.getInstance(app).getWritableDatabase().insert("sources", null, values);
        }
        SourcesUpdater.getInstance().scheduleUpdate();

        assertEquals(7200, checkDelay(rows[0][1]));
        assertEquals(3600, checkDelay(rows[1][1]));
        assertEquals(-1, checkDelay(rows[2][1]));
        assertEquals(-1, checkDelay(rows[3][1]));
        assertEquals(-1, checkDelay(rows[4][1]));
        assertEquals(-1, checkDelay(stale));
    }

    @Test
    public void appStartLoadsConfiguredSources() throws Exception {
        setPrefs("contacts_url", serve("/contacts.json", "200", null, CONTACTS));
        setPrefs("events_url", serve("/events.json", "200", null, EVENTS));
        // Calling onCreate again with both URLs in the preferences makes startup load them; these
        // loads publish types "CN" and "V".
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("CN", ContactsLiveData.getInstance().getValue().type);
        assertEquals("V", EventsLiveData.getInstance().getValue().type);
    }
}
