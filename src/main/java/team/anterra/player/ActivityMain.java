package team.anterra.player;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * The main screen. Its own content is not part of this project; it holds what the settings screens
 * and the source checks call: a reload request that is carried out when the screen is next shown.
 */
public class ActivityMain extends FragmentActivity {

    private static volatile boolean reloadRequested;

    public static void requestReload() {
        reloadRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh screen shows the current sources, so a pending request is already served.
        reloadRequested = false;
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        setContentView(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadRequested) {
            recreate();
        }
    }
}
