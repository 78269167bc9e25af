package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import team.anterra.player.ActivityMain;

/**
 * The launcher screen: it goes straight on to the main screen.
 */
public class ActivitySplash extends Activity {

    /**
     * Restarts the app through the launcher screen, closing the caller's task.
     */
    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }
}
