package team.anterra.player.works.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.cards.HttpLoader;
import app.cards.LoadResult;
import app.cards.SourceCache;
import app.cards.WorkRegistry;
import team.anterra.player.ActivityMain;
import team.anterra.player.contacts.ContactWork;
import team.anterra.player.events.EventWork;

/**
 * Checks after a delay whether a source changed: its current cache info (ETag or Last-Modified)
 * against the one stored in SourceCache. A changed source is loaded again by the loader for its
 * type, which then schedules the next check; an unchanged one is checked again after the same delay.
 */
public class SourceCheckerWork extends Worker {

    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SECONDS = "seconds";
    private static final String TAG = "source_check";
    /**
     * Carried by the checks of playlist sources, which SourcesUpdater replaces as a whole.
     */
    public static final String TAG_PLAYLIST = "source_check_playlist";

    public SourceCheckerWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Checks the source (url, type) after the given seconds, replacing an earlier check of the
     * same URL. Without a URL there is nothing to check.
     */
    public static void schedule(long seconds, Pair<String, String> source) {
        if (TextUtils.isEmpty(source.first)) return;
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SourceCheckerWork.class)
                .addTag(TAG)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .setInputData(new Data.Builder()
                        .putString(KEY_URL, source.first)
                        .putString(KEY_TYPE, source.second)
                        .putLong(KEY_SECONDS, seconds)
                        .build());
        if (isPlaylist(source.second)) {
            builder.addTag(TAG_PLAYLIST);
        }
        WorkManager.getInstance().enqueueUniqueWork(uniqueName(source.first), ExistingWorkPolicy.REPLACE, builder.build());
    }

    /**
     * The name under which the check of a URL is queued.
     */
    public static String uniqueName(String url) {
        return TAG + ":" + url;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = getInputData().getString(KEY_URL);
        String type = getInputData().getString(KEY_TYPE);
        long seconds = getInputData().getLong(KEY_SECONDS, 0);
        Pair<String, String> source = new Pair<>(url, type);

        String cacheInfo;
        try {
            LoadResult result = HttpLoader.load(url);
            if (!result.isSuccessful()) {
                // The source can't be read now: check again after the same delay.
                schedule(seconds, source);
                return Result.success();
            }
            cacheInfo = result.cacheInfo;
        } catch (IOException e) {
            // Unreachable, or a file path, which has no cache info to compare: the same.
            e.printStackTrace();
            schedule(seconds, source);
            return Result.success();
        }

        // A source that sends neither ETag nor Last-Modified can't be compared: it counts as changed.
        if (cacheInfo != null && cacheInfo.equals(SourceCache.get(context, url))) {
            schedule(seconds, source);
        } else if ("CN".equals(type) || "CNO".equals(type)) {
            // A loader that is running already schedules the next check itself.
            if (!WorkRegistry.getInstance().isRunning(ContactWork.TAG_CONTACT)) {
                ContactWork.enqueue(url);
            }
        } else if ("V".equals(type) || "VO".equals(type)) {
            if (!WorkRegistry.getInstance().isRunning(EventWork.TAG)) {
                EventWork.enqueueLoad(url);
            }
        } else if (isPlaylist(type)) {
            // Playlists are loaded by the main screen, so the check keeps their cache info and its
            // own schedule.
            SourceCache.put(context, url, cacheInfo);
            ActivityMain.requestReload();
            schedule(seconds, source);
        }
        return Result.success();
    }

    private static boolean isPlaylist(String type) {
        return "P".equals(type) || "PO".equals(type) || "PB".equals(type);
    }
}
