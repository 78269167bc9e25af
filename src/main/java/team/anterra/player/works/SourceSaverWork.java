package team.anterra.player.works;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.cards.AppStorage;
import app.cards.HttpLoader;
import app.cards.LoadResult;
import app.cards.LocalSource;
import app.cards.StringUtils;
import app.cards.UrlUtils;

/**
 * Saves a copy of a playlist, from a URL or a file, into the app's storage under a given name.
 */
public class SourceSaverWork extends Worker {

    /**
     * An earlier copy of the same name is overwritten; in any other mode it is kept.
     */
    public static final int MODE_REPLACE = 0;

    public static final String KEY_URL = "url";
    public static final String KEY_NAME = "name";
    public static final String KEY_MODE = "mode";

    public SourceSaverWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(String url, String name, int mode) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SourceSaverWork.class)
                .setInputData(new Data.Builder()
                        .putString(KEY_URL, url)
                        .putString(KEY_NAME, name)
                        .putInt(KEY_MODE, mode)
                        .build())
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = getInputData().getString(KEY_URL);
        String name = getInputData().getString(KEY_NAME);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) return Result.failure();

        String segment = Uri.parse(url).getLastPathSegment();
        String ext = segment == null ? "" : StringUtils.getExtension(segment);
        File target = AppStorage.getFile(name.replace('/', '_') + "." + (TextUtils.isEmpty(ext) ? "m3u" : ext));
        if (target.exists() && getInputData().getInt(KEY_MODE, MODE_REPLACE) != MODE_REPLACE) {
            return Result.success();
        }

        try {
            String content;
            if (UrlUtils.isUrl(url)) {
                LoadResult result = HttpLoader.load(url);
                content = result.isSuccessful() ? result.body : null;
            } else {
                content = LocalSource.read(url);
            }
            if (content == null) return Result.failure();
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            return Result.success();
        } catch (IOException e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
