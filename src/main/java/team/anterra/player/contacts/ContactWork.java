/*
 * Background worker that loads a contacts list from the source passed in its input data, parses
 * it, and publishes the result to ContactsLiveData. It then schedules SourceCheckerWork with a
 * recheck interval in seconds. enqueue is the entry point: it cancels earlier contact work and
 * queues one run. The interval comes from the parsed cacheDuration, is replaced by the
 * update-hours preference for the default source, and is clamped before scheduling. Debug mode
 * adds toasts at each stage.
 */
package team.anterra.player.contacts;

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

import app.cards.Prefs;
import app.cards.ContactsData;
import app.cards.ContactsLiveData;
import app.cards.ToastUtils;
import app.cards.DeviceUtils;
import app.cards.DebugFiles;
import app.cards.SourceCache;
import app.cards.LocalSource;
import app.cards.LoadResult;
import app.cards.HttpLoader;
import app.cards.UrlUtils;
import app.cards.WorkRegistry;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.stable.R;

public class ContactWork extends Worker {

    /**
     * Fallback of 86400 seconds, used when nothing was parsed or when the computed interval ends
     * up as 0.
     */
    public static int DEFAULT_INTERVAL = 24 * 3600;   //Значение по умолчанию в секундах
    /**
     * Floor for any non-zero interval, 10800 seconds; for example, a cacheDuration of 3600 is
     * raised to 10800.
     */
    public static int MIN_INTERVAL = 3 * 3600;       //Минимум для работы планировщика
    /**
     * Input-data key that enqueue fills with the source URL and doWork reads back.
     */
    public static String KEY_URL_SOURCE = "url_source";
    /**
     * Used both for the WorkRegistry start and finish calls and to cancel earlier requests in
     * enqueue.
     */
    public static String TAG_CONTACT = "contact";


    public ContactWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Paired with onFinished further down; errors thrown while loading or parsing are caught
        // below, so they do not skip onFinished.
        WorkRegistry.getInstance().onStarted(TAG_CONTACT);

        long interval = DEFAULT_INTERVAL;

        Context context = getApplicationContext();
        // May be null or empty; then loading is skipped, but a checker is still scheduled below
        // with type CNO.
        String url = getInputData().getString(KEY_URL_SOURCE);
        boolean isDebugMode = Prefs.isDebugEnabled(context);

        if (!TextUtils.isEmpty(url)) {
            if (isDebugMode) {
                ToastUtils.showInfo(context, ToastUtils.format(context.getString(R.string.toast_debug_start_loading_contacts), "", url));
            }
            try {
                // Stays null when the HTTP load is not successful, which the debug branch below
                // reports as a load error rather than as an empty response.
                String data = null;
                //Получение списка с источника
                if  (!TextUtils.isEmpty(url) && UrlUtils.isUrl(url)) {
                    //Код с загрузкой с url
                    LoadResult sourceResponse = HttpLoader.load(url);
                    if (sourceResponse.isSuccessful()) {
                        // Cache info is stored only for a successful response, keyed by the URL.
                        SourceCache.put(context, url, sourceResponse.cacheInfo);
                        data = sourceResponse.body;
                    }
                } else {
                    //Загрузка из источника, не являющегося url
                    data = LocalSource.read(url);
                }
                DebugFiles.save("contacts.json", data);

                ContactsData contactsData = null;

                //Парсинг
                if (!TextUtils.isEmpty(data)) {
                    // Sources other than the default parse as CNO, and the default source, matched
                    // case-insensitively, parses as CN; the same choice is made again when
                    // scheduling the checker.
                    String type = "CNO";
                    if (url.equalsIgnoreCase(Prefs.getDefaultSource(context))) {
                        type = "CN";
                    }
                    contactsData = ContactsData.parse(context, data, type);

                } else if (isDebugMode)  {
                    if (data == null) {
                        ToastUtils.showError(context, ToastUtils.format(context.getString(R.string.toast_debug_error_loading_contacts), "", url));
                    } else {
                        ToastUtils.showError(context, ToastUtils.format(context.getString(R.string.toast_debug_empty_loading_contacts), "", url));
                    }
                }

                //Интервал проверки в cacheDuration
                if (contactsData != null) {
                    // A negative cacheDuration becomes 0, which the clamp below turns into
                    // DEFAULT_INTERVAL.
                    interval = Math.max(contactsData.cacheDuration, 0);

                    //Информация о location контактов в DEBUG
                    showLocation(context, contactsData);

                    //Перезапись данных в контейнере
                    ContactsLiveData.getInstance().postValue(contactsData);
                }

                if (isDebugMode)  {
                    ToastUtils.showInfo(context, ToastUtils.format(context.getString(R.string.toast_debug_end_loading_contacts), "", url));
                }
            } catch (Exception e) {
                if (isDebugMode) {
                    ToastUtils.showError(context, ToastUtils.format(context.getString(R.string.toast_debug_error_loading_contacts), "", url));
                }
                e.printStackTrace();
            }
        }

        //Переопределение стандартным источником
        if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(Prefs.getDefaultSource(context))) {
            // For the default source the preference replaces cacheDuration even when parsing
            // failed; 6 gives 21600 seconds, and 0 gives 0, which then becomes DEFAULT_INTERVAL.
            interval = Prefs.getUpdateHours(context) * 3600;
        }

        //Минимальное значение планировщика
        if (interval == 0) {
            // Examples: 0 becomes 86400, 7200 becomes 10800, and 43200 is kept as is.
            interval = DEFAULT_INTERVAL;
        } else if (interval < MIN_INTERVAL) {
            interval = MIN_INTERVAL;
        }

        WorkRegistry.getInstance().onFinished(TAG_CONTACT);

        //Запускаем work проверки обновления списка
        if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(Prefs.getDefaultSource(context))) {
            //Интервал проверки источника для стандартного
            SourceCheckerWork.schedule(interval, new Pair<>(url, "CN"));
        } else {
            //Интервал проверки источника для обоилечных, по умолчанию
            SourceCheckerWork.schedule(interval, new Pair<>(url, "CNO"));
        }

        // Success is returned in every case, including load and parse errors, so failures show
        // only through debug toasts and the printed stack trace.
        return Result.success();
    }

    /**
     * Запуск loading контактов
     */
    public static void enqueue(final String sourceUrl) {
        // Очищаем по тегу все предыдущие работы
        WorkManager.getInstance().cancelAllWorkByTag(TAG_CONTACT);

        // Cancelling by TAG_CONTACT first means a new request replaces any pending or running
        // contact load.
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ContactWork.class);
        builder.addTag(TAG_CONTACT);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        // The URL is the only input doWork reads.
        builder.setInputData(new Data.Builder()
                .putString(KEY_URL_SOURCE, sourceUrl)
                .build());

        //Установка Initial Delay
        builder.setInitialDelay(0, TimeUnit.SECONDS);

        OneTimeWorkRequest request = builder.build();

        WorkManager.getInstance().enqueue(request);
    }

    /**
     * Shows the parsed location only when debug is on and the device is a TV box or a stick, and
     * does nothing otherwise; it falls back to the nodata string when the location is null or
     * empty.
     */
    public final void showLocation(Context context, ContactsData contactsData) {
        if (Prefs.isDebugEnabled(context) && (DeviceUtils.isTvBox() || DeviceUtils.isStickBox())) {
            String msg = context.getString(R.string.nodata);
            if (contactsData != null && !TextUtils.isEmpty(contactsData.location)) {
                msg = contactsData.location;
            }
            ToastUtils.showInfo(context, ToastUtils.format(context.getString(R.string.toast_debug_location_contacts), msg, null));
        }
    }
}
