/*
 * Loads an events JSON document from a URL or a local source, publishes the parsed result to
 * EventsLiveData, and schedules the next check through SourceCheckerWork. enqueueLoad cancels all
 * work carrying the tag before queueing a new one-time request, so a new request replaces any
 * earlier ones. doWork records its start and finish in WorkRegistry and takes the recheck interval
 * from the parsed data or from preferences. It then clamps that interval and reschedules, even
 * when loading failed.
 */
package team.anterra.player.events;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.cards.ToastUtils;
import app.cards.DebugFiles;
import app.cards.WorkRegistry;
import app.cards.SourceCache;
import app.cards.UrlUtils;
import app.cards.LocalSource;
import app.cards.Prefs;
import app.cards.NetworkUtils;
import app.cards.EventsData;
import app.cards.EventsLiveData;
import app.cards.HttpLoader;
import app.cards.LoadResult;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.stable.R;

public class EventWork extends Worker {

    /**
     * Seconds: 21600, six hours, the shortest recheck interval allowed.
     */
    public static long MIN_INTERVAL = 60 * 60 * 6;
    /**
     * Seconds: 86400, one day, used when no interval is supplied.
     */
    public static int DEFAULT_INTERVAL = 60 * 60 * 24;
    public static String KEY_URL = "url_source";
    public static String TAG = "events";

    public EventWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueLoad(String url) {
        // Cancelling first means a new load replaces any pending or running events work.
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(EventWork.class);
        requestBuilder.addTag(TAG);
        requestBuilder.addTag("work_deleteonexit");
        requestBuilder.addTag("work_loadsource");
        Data.Builder input = new Data.Builder();
        input.putString(KEY_URL, url);
        requestBuilder.setInputData(input.build());
        requestBuilder.setInitialDelay(0, TimeUnit.SECONDS);
        OneTimeWorkRequest request = requestBuilder.build();
        WorkManager.getInstance().enqueue(request);
    }

    @Override
    @NonNull
    public Result doWork() {
        WorkRegistry.getInstance().onStarted(TAG);
        Context context = getApplicationContext();
        long interval = DEFAULT_INTERVAL;
        // A null or empty URL skips loading but still reaches the rescheduling below.
        String url = getInputData().getString(KEY_URL);
        boolean debug = Prefs.isDebugEnabled(context);
        if (NetworkUtils.isOnline() && !TextUtils.isEmpty(url)) {
            url = UrlUtils.normalize(url);
            if (debug) {
                ToastUtils.showInfo(
                    context,
                    ToastUtils.format(
                        context.getString(R.string.toast_debug_start_loading_events),
                        "",
                        url
                    )
                );
            }
            EventsData data = null;
            try {
                String json;
                if (UrlUtils.isUrl(url)) {
                    LoadResult wrapper = HttpLoader.load(url);
                    if (wrapper.isSuccessful()) {
                        // Cache info is stored only for successful responses.
                        SourceCache.put(context, url, wrapper.cacheInfo);
                        json = wrapper.body;
                    } else {
                        // A failed HTTP response is a null body, so no empty copy replaces the saved one.
                        json = null;
                    }
                } else {
                    // Anything that is not a URL is read as a local source.
                    json = LocalSource.read(url);
                }
                DebugFiles.save("events_source.json", json);
                if (!TextUtils.isEmpty(json)) {
                    // The tag is "V" when the URL matches the configured events URL, ignoring
                    // case, and "VO" otherwise.
                    data = EventsData.parse(context, json, url.equalsIgnoreCase(Prefs.getEventsUrl(context)) ? "V" : "VO");
                } else if (debug) {
                    if (json == null) {
                        ToastUtils.showError(
                            context,
                            ToastUtils.format(
                                context.getString(R.string.toast_debug_error_loading_events),
                                "",
                                url
                            )
                        );
                    } else {
                        ToastUtils.showError(
                            context,
                            ToastUtils.format(
                                context.getString(R.string.toast_debug_empty_loading_events),
                                "",
                                url
                            )
                        );
                    }
                }
                if (data != null) {
                    EventsLiveData.getInstance().postValue(data);
                    // A negative update interval becomes 0, which is later replaced by the
                    // default.
                    interval = Math.max(data.updateInterval, 0);
                }
                if (debug) {
                    ToastUtils.showInfo(
                        context,
                        ToastUtils.format(
                            context.getString(R.string.toast_debug_end_loading_events),
                            "",
                            url
                        )
                    );
                }
            } catch (Exception e) {
                if (debug) {
                    ToastUtils.showError(
                        context,
                        ToastUtils.format(
                            context.getString(R.string.toast_debug_error_loading_events),
                            "",
                            url
                        )
                    );
                }
                e.printStackTrace();
            }
        }
        // For the configured events URL, the user's hour setting overrides the feed's interval: 3
        // hours gives 10800 seconds, which is then raised to 21600.
        if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(Prefs.getEventsUrl(context))) {
            interval = Prefs.getEventsUpdateHours(context) * 3600;
        }
        // No interval given: use the default; otherwise never check more often than the minimum
        if (interval == 0) {
            interval = DEFAULT_INTERVAL;
        } else if (interval < MIN_INTERVAL) {
            interval = MIN_INTERVAL;
        }
        WorkRegistry.getInstance().onFinished(TAG);

        // This compares against the verified events URL, not the events URL used above; an empty
        // URL schedules with the "VO" tag.
        if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(Prefs.getVerifiedEventsUrl(context))) {
            SourceCheckerWork.schedule(interval, new Pair<>(url, "V"));
        } else {
            SourceCheckerWork.schedule(interval, new Pair<>(url, "VO"));
        }
        // Success is returned even after a failed load, so WorkManager does not retry; the next
        // attempt comes from the schedule set above.
        return Result.success();
    }
}
