/*
 * Follows the splash screen's started intent into the main activity. It then opens the add-source
 * screen for a file playlist and checks the URL and the default name it fills in.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.leanback.widget.GuidedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.ui.activities.ActivitySettingsAddSource;
import team.anterra.player.ui.activities.ActivitySplash;

/**
 * Starts the app as Android would: the launcher, then the add-source screen on a VIEW intent for
 * the playlist path in -Dplaylist (default /root/lists/demo.m3u), and prints the screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherThenAddSourceScreen() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the main activity is
        // built by hand from that same intent.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMain.class, main).setup();

        String playlist = System.getProperty("playlist", "/root/lists/demo.m3u");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(playlist)));
        // setup drives the activity through create, start and resume, so its fragment exists and
        // has built its actions before they are read.
        ActivitySettingsAddSource screen = Robolectric.buildActivity(ActivitySettingsAddSource.class, view).setup().get();

        ActivitySettingsAddSource.PlaylistSourceFragment fragment = screen.fragment;
        // The printed rows only help when reading the test output; the assertions below do not
        // depend on them.
        System.out.println("== " + fragment.getGuidanceStylist().getTitleView().getText());
        for (GuidedAction action : fragment.getActions()) {
            System.out.println(action.getTitle() + (action.getDescription() != null ? ": " + action.getDescription() : ""));
        }
        for (GuidedAction action : fragment.getButtonActions()) {
            System.out.println("[" + action.getTitle() + "]");
        }

        // A path under /root/ is expected without that prefix; for example, /root/lists/demo.m3u
        // becomes /lists/demo.m3u. Any other path is expected unchanged.
        String expectedUrl = playlist.startsWith("/root/") ? playlist.substring("/root".length()) : playlist;
        // Action id 2 holds the source URL, and action id 1 holds the name, which defaults to "My
        // playlist #1".
        assertEquals(expectedUrl, fragment.findActionById(2).getDescription().toString());
        assertEquals("My playlist #1", fragment.findActionById(1).getDescription().toString());
    }
}
