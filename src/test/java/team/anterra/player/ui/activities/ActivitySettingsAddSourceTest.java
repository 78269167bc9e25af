package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.cards.AppStorage;
import app.cards.BaseActivity;
import app.cards.ChoiceStepFragment;
import app.cards.DatabaseHelper;
import app.cards.FileBrowserFragment;
import app.cards.Prefs;
import app.cards.SourceCache;
import team.anterra.player.ActivityMain;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.anterra.player.ui.activities.ActivitySettingsAddSource.PlaylistSourceFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsAddSourceTest {

    private static final int NAME = 1, URL = 2, ENABLED = 3, USELOGO = 4, TVGID = 5, TYPE_API = 6, LOGIN = 7,
            PASSWORD = 8, APPLY = 9, FILE_LOAD = 11, FILE_COPY = 12, REFRESH = 13, USER_AGENT = 15;

    private Application app;
    private ActivityController<? extends BaseActivity> controller;
    private PlaylistSourceFragment fragment;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        dir = Files.createTempDirectory("lists").toFile();
    }

    private void openNew(String path) {
        controller = Robolectric.buildActivity(ActivitySettingsAddSource.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))).setup();
        fragment = ((ActivitySettingsAddSource) controller.get()).fragment;
        idle();
    }

    private void openEdit(long id, String logoUrl) {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        fragment = PlaylistSourceFragment.newInstance(id, "Stored", null, logoUrl);
        GuidedStepSupportFragment.addAsRoot(controller.get(), fragment, team.halvatv.android.stb.atvcenter.stable.R.id.content);
        idle();
    }

    private static void store(long id, String type, String name, String url, long lastModified) {
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", type);
        values.put("name", name);
        values.put("url", url);
        values.put("typeapi", "tolkun");
        values.put("enable", 1);
        values.put("isuse_logo", 0);
        values.put("refreshDescription", 7200);
        values.put("mode_tvgid", "name");
        values.put("useragent_items_fromsource", "Agent/1.0");
        values.put("last_modifed", lastModified);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("sources", null, values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(long id) {
        fragment.onGuidedActionClicked(id == APPLY ? fragment.findButtonActionById(id) : fragment.findActionById(id));
        idle();
    }

    private String description(long id) {
        CharSequence text = fragment.findActionById(id).getDescription();
        return text == null ? null : text.toString();
    }

    /** Types the text into the latest input dialog and presses its positive button. */
    private static AlertDialog enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private <T> T currentStep() {
        @SuppressWarnings("unchecked")
        T step = (T) controller.get().getCurrentFragment();
        return step;
    }

    private void back() {
        controller.get().getSupportFragmentManager().popBackStack();
        idle();
    }

    private static boolean reloadRequested() throws Exception {
        java.lang.reflect.Field field = ActivityMain.class.getDeclaredField("reloadRequested");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private Cursor row(long id) {
        Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT * FROM sources WHERE id_source=?", new String[]{String.valueOf(id)});
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** Waits for the save thread, which ends by restarting the app through the splash screen. */
    private void awaitRestart() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // the storage permission request has none
                assertEquals(ActivitySplash.class.getName(), next.getComponent().getClassName());
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app was not restarted");
    }

    @Test
    public void opensWithGuidanceAndRowsCountingStoredPlaylists() {
        store(5, "P", "a", "http://h/a.m3u", 0);
        store(6, "PO", "b", "http://h/b.m3u", 0);
        store(7, "CN", "c", "http://h/c.json", 0);
        openNew("/root/tv/list.m3u");

        assertEquals("Add playlist", fragment.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("Playlists", fragment.getGuidanceStylist().getBreadcrumbView().getText().toString());
        assertEquals("A new channel list from a URL or a file", fragment.getGuidanceStylist().getDescriptionView().getText().toString());
        assertEquals("Set the playlist address and press Apply", fragment.guidanceContentView.getText().toString());
        List<Long> ids = new ArrayList<>();
        for (GuidedAction action : fragment.getActions()) ids.add(action.getId());
        assertEquals("[11, 12, 3, 4, 15, 13, -9223372036854775807, 6, 1, 2, -9223372036854775807, 0, 7, 8, 0]", ids.toString());
        assertEquals("/tv/list.m3u", description(URL));
        assertEquals("My playlist #3", description(NAME));
        assertFalse(fragment.findActionById(NAME).isEnabled());
        assertEquals("Apply", fragment.getButtonActions().get(0).getTitle().toString());

        ActivitySettingsAddSource empty = Robolectric.buildActivity(ActivitySettingsAddSource.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(3333, shadowOf(empty).getResultCode());
    }

    @Test
    public void enableAndLogoTogglesGoThroughTheChoiceStep() {
        openNew(dir + "/list.m3u");

        click(ENABLED);
        ChoiceStepFragment choice = currentStep();
        assertTrue(choice.findActionById(0).isChecked());
        choice.onGuidedActionClicked(choice.findActionById(1));
        idle();
        assertTrue(controller.get().getCurrentFragment() instanceof PlaylistSourceFragment);
        assertEquals("Off", description(ENABLED));
        for (long id : new long[]{USELOGO, NAME, URL, FILE_COPY, FILE_LOAD, REFRESH, LOGIN, PASSWORD, USER_AGENT}) {
            assertFalse("row " + id, fragment.findActionById(id).isEnabled());
        }
        assertTrue(fragment.findActionById(TYPE_API).isEnabled());

        click(USELOGO);
        choice = currentStep();
        assertTrue(choice.findActionById(0).isChecked());
        choice.onGuidedActionClicked(choice.findActionById(1));
        idle();
        assertEquals("Off", description(USELOGO));
    }

    @Test
    public void nameDialogKeepsAnInvalidNameOut() {
        store(5, "P", "Stored", "http://h/a.m3u", 1000);
        openEdit(5, null);
        assertTrue(fragment.findActionById(NAME).isEnabled());

        click(NAME);
        AlertDialog dialog = enter("  ");
        assertEquals("The name is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter("News");
        assertFalse(dialog.isShowing());
        assertEquals("News", description(NAME));
    }

    @Test
    public void urlDialogValidatesAppliesCredentialsAndOffersACopy() throws Exception {
        File list = new File(dir, "list.m3u");
        Files.write(list.toPath(), "#EXTM3U\n".getBytes());
        openNew(dir + "/start.m3u");

        click(URL);
        AlertDialog dialog = enter(dir + "/missing.m3u");
        assertEquals("Not a valid URL or file", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter(list.getPath());
        assertEquals(list.getPath(), description(URL));
        // The save-a-copy offer: confirming saves the playlist under the row's name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#EXTM3U\n", new String(Files.readAllBytes(AppStorage.getFile("My playlist #1.m3u").toPath())));

        // The URL's credentials fill the empty login and password and lock them.
        click(URL);
        enter("http://user:pass@127.0.0.1/list.m3u");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("user", description(LOGIN));
        assertFalse(fragment.findActionById(LOGIN).isEnabled());

        // A URL without them opens the rows again; credentials in a URL replace entered ones.
        click(URL);
        enter("http://127.0.0.1/list.m3u");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(fragment.findActionById(LOGIN).isEnabled());

        click(LOGIN);
        enter("me");
        click(PASSWORD);
        enter("secret");
        assertEquals("me", description(LOGIN));
        assertEquals("secret", description(PASSWORD));
        click(URL);
        enter("http://user:pass@127.0.0.1/list.m3u#debug");
        assertTrue(Prefs.isDebugEnabled(app));
        assertEquals("user", description(LOGIN));
        assertEquals("pass", description(PASSWORD));
        assertFalse(fragment.findActionById(LOGIN).isEnabled());
        assertFalse(fragment.findActionById(PASSWORD).isEnabled());
    }

    @Test
    public void refreshUserAgentAndApiTypeRows() {
        store(5, "P", "Stored", "http://h/a.m3u", 0);
        openEdit(5, null);

        click(REFRESH);
        enter("3");
        assertEquals("3", description(REFRESH));
        click(REFRESH);
        enter("abc");
        assertEquals("0", description(REFRESH));

        click(USER_AGENT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Agent/1.0", ((EditText) shadowOf(dialog).getView()).getText().toString());
        enter("Agent/1.0");
        assertEquals("Agent/1.0", description(USER_AGENT));
        click(USER_AGENT);
        enter("");
        assertEquals("Default", description(USER_AGENT));

        click(TYPE_API);
        ChoiceStepFragment choice = currentStep();
        assertEquals("m3u", choice.getActions().get(0).getTitle().toString());
        assertEquals("tolkun", choice.getActions().get(1).getTitle().toString());
        assertTrue(choice.getActions().get(1).isChecked());
        choice.onGuidedActionClicked(choice.getActions().get(0));
        idle();
        assertEquals("m3u", description(TYPE_API));
    }

    @Test
    public void fileBrowserListsPlaylistsAndLoadsOrCopiesOne() throws Exception {
        new File(dir, "sub").mkdir();
        for (String name : new String[]{"a.m3u", "b.M3U8", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        openNew(dir + "/a.m3u");

        click(FILE_LOAD);
        assertEquals("Choose a playlist file", ShadowToast.getTextOfLatestToast());
        FileBrowserFragment browser = currentStep();
        List<String> titles = new ArrayList<>();
        for (GuidedAction action : browser.getActions()) titles.add(action.getTitle().toString());
        assertEquals("[.., sub/, a.m3u, b.M3U8]", titles.toString());
        browser.onGuidedActionClicked(browser.getActions().get(3));
        idle();
        assertTrue(controller.get().getCurrentFragment() instanceof PlaylistSourceFragment);
        assertEquals(dir + "/b.M3U8", description(URL));

        for (int copy = 1; copy <= 2; copy++) {
            fragment.setUrl(dir + "/a.m3u");
            click(FILE_COPY);
            browser = currentStep();
            browser.onGuidedActionClicked(browser.getActions().get(2));
            idle();
            File target = AppStorage.getFile("a-copy" + copy + ".m3u");
            assertEquals("a.m3u", new String(Files.readAllBytes(target.toPath())));
            assertEquals(target.getAbsolutePath(), description(URL));
        }
    }

    @Test
    public void applyRefusesMissingOrDuplicateValues() throws Exception {
        openEdit(42, null);
        click(APPLY);
        assertEquals("Enter the playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(fragment.findActionPositionById(NAME), fragment.getSelectedActionPosition());

        store(5, "P", "Stored", "", 0);
        openEdit(5, null);
        click(APPLY);
        assertEquals("Enter the playlist URL", ShadowToast.getTextOfLatestToast());
        assertEquals(fragment.findActionPositionById(URL), fragment.getSelectedActionPosition());

        store(6, "P", "Other", dir + "/taken.m3u", 0);
        openNew(dir + "/taken.m3u");
        click(APPLY);
        assertEquals("A playlist with this URL already exists", ShadowToast.getTextOfLatestToast());
        Cursor count = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT count(*) FROM sources", null);
        count.moveToFirst();
        assertEquals(2, count.getInt(0));
    }

    @Test
    public void applyStoresANewSourceAndRestartsTheApp() throws Exception {
        store(5, "PB", "Base", "http://h/base.m3u", 0);
        openNew(dir + "/new.m3u");
        click(REFRESH);
        enter("3");

        click(APPLY);
        awaitRestart();
        Cursor cursor = row(6);
        assertEquals("My playlist #2", text(cursor, "name"));
        assertEquals(dir + "/new.m3u", text(cursor, "url"));
        assertEquals("P", text(cursor, "type"));
        assertEquals("2", text(cursor, "id_visual"));
        assertEquals("1006", text(cursor, "priority"));
        assertEquals("10800", text(cursor, "refreshDescription"));
        assertEquals("1", text(cursor, "enable"));
        assertEquals("tvgid", text(cursor, "mode_tvgid"));
        assertTrue(reloadRequested());
        List<WorkInfo> checks = WorkManager.getInstance(app).getWorkInfosByTag(SourceCheckerWork.TAG_PLAYLIST).get();
        assertEquals(2, checks.size()); // the stored PB playlist and the new one
        for (WorkInfo check : checks) assertEquals(WorkInfo.State.ENQUEUED, check.getState());
    }

    @Test
    public void editShowsTheStoredRowAndUpdatesIt() throws Exception {
        store(5, "P", "Stored", "http://h/a.m3u", 0);
        SourceCache.put(app, "http://h/a.m3u", "\"v1\"");
        openEdit(5, null);
        assertEquals("Stored", fragment.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("2", description(REFRESH));
        assertEquals("tolkun", description(TYPE_API));
        assertEquals("Off", description(USELOGO));
        assertEquals("By channel name", description(TVGID));

        click(TVGID);
        ChoiceStepFragment choice = currentStep();
        assertTrue(choice.findActionById(1).isChecked());
        choice.onGuidedActionClicked(choice.findActionById(0));
        idle();
        assertEquals("By tvg-id", description(TVGID));
        assertNotNull(fragment.findActionById(TVGID).getIcon());

        click(APPLY);
        awaitRestart();
        Cursor cursor = row(5);
        assertEquals(1, cursor.getCount());
        assertEquals("tvgid", text(cursor, "mode_tvgid"));
        assertEquals("7200", text(cursor, "refreshDescription"));
        assertEquals("Stored", text(cursor, "name"));
        assertNull(SourceCache.get(app, "http://h/a.m3u"));
    }

    @Test
    public void keysCloseTheScreenOrMoveFocusIntoTheActions() throws Exception {
        openNew(dir + "/list.m3u");
        ActivitySettingsAddSource activity = (ActivitySettingsAddSource) controller.get();
        android.view.View actions = fragment.getView().findViewById(androidx.leanback.R.id.action_fragment);

        fragment.getGuidedButtonActionsStylist().getActionsGridView().requestFocus();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(actions.hasFocus());
        assertFalse(activity.isFinishing());

        fragment.footerViews.getHintView().setFocusable(true);
        assertTrue(fragment.footerViews.getHintView().requestFocus());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(actions.hasFocus());

        click(ENABLED);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertEquals(3333, shadowOf(activity).getResultCode());
        assertTrue(reloadRequested());

        openNew(dir + "/list.m3u");
        fragment.getGuidedActionsStylist().getActionsGridView().requestFocus();
        assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void logoArgumentLoadsIntoTheGuidanceIcon() throws Exception {
        store(5, "P", "Stored", "http://h/a.m3u", 0);
        File logo = new File(dir, "logo.png");
        try (java.io.InputStream png = app.getResources().openRawResource(team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_movie_empty)) {
            Files.copy(png, logo.toPath());
        }
        openEdit(5, logo.getPath());
        // The placeholder is 96 px wide, the logo 64 px.
        for (int i = 0; i < 100 && iconWidth() != 64; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(64, iconWidth());
    }

    private int iconWidth() {
        return ((android.graphics.drawable.BitmapDrawable) fragment.getGuidanceStylist().getIconView().getDrawable()).getBitmap().getWidth();
    }
}
