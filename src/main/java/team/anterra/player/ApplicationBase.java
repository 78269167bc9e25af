package team.anterra.player;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.leanback.widget.GuidedAction;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.cards.Prefs;
import team.anterra.player.contacts.ContactWork;
import team.anterra.player.events.EventWork;
import team.halvatv.android.stb.atvcenter.stable.R;

public class ApplicationBase extends Application {

    public static final int ACTION_FILE_LOAD = 11;
    public static final int ACTION_FILE_COPY = 12;

    private static Context appContext;

    /**
     * The application context, for helpers that are called without one.
     */
    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The app's manifest carries no WorkManager initializer, so the app starts it itself.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // Load the configured contacts and events sources; each load schedules its own next check.
        String contactsSource = Prefs.getDefaultSource(this);
        if (!TextUtils.isEmpty(contactsSource)) {
            ContactWork.enqueue(contactsSource);
        }
        String eventsUrl = Prefs.getEventsUrl(this);
        if (!TextUtils.isEmpty(eventsUrl)) {
            EventWork.enqueueLoad(eventsUrl);
        }
    }

    public static GuidedAction createLoadFileAction(Context context) {
        return new GuidedAction.Builder(context)
                .id(ACTION_FILE_LOAD)
                .title(context.getString(R.string.setting_sources_playlist_sourceselectfile_title))
                .description(context.getString(R.string.setting_sources_playlist_sourceselectfile_title_description))
                .build();
    }

    public static GuidedAction createCopyFileAction(Context context) {
        return new GuidedAction.Builder(context)
                .id(ACTION_FILE_COPY)
                .title(context.getString(R.string.setting_sources_playlist_sourcecopyfile_title))
                .description(context.getString(R.string.setting_sources_playlist_sourcecopyfile_title_description))
                .build();
    }
}
