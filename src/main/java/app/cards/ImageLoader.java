package app.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Loads pictures (logos, posters) into ImageViews off the main thread.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the placeholder at once, then loads the picture at url (an http(s) URL or a file path)
     * on a worker thread and shows it on the main thread. The placeholder stays when the picture
     * cannot be loaded, and a picture is dropped if the view was given another url meanwhile.
     */
    public void load(ImageView view, int placeholderRes, String url) {
        view.setImageResource(placeholderRes);
        view.setTag(R.id.image_loader_url, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bitmap = decode(url);
            if (bitmap != null) {
                main.post(() -> {
                    if (url.equals(view.getTag(R.id.image_loader_url))) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try (InputStream in = new FileInputStream(url)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
