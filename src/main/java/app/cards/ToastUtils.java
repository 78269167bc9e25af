package app.cards;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toasts. They may be asked for from worker threads, so each is shown on the main thread.
 */
public class ToastUtils {

    public static void show(Context context, int textRes) {
        show(context, context.getString(textRes), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int textRes) {
        show(context, context.getString(textRes), Toast.LENGTH_LONG);
    }

    public static void showInfo(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Fills a message template's two places with the message and the URL; a missing one is empty.
     */
    public static String format(String template, String message, String url) {
        return String.format(template, message == null ? "" : message, url == null ? "" : url).trim();
    }

    private static void show(Context context, String text, int duration) {
        Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, duration).show());
    }
}
