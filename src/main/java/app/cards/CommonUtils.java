/*
 * Small helpers for clipboard text, checking source input, copying files and debug logging.
 */
package app.cards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CommonUtils {

    public static boolean hasClipboardText(Context context) {
        return !TextUtils.isEmpty(getClipboardText(context));
    }

    /**
     * The text of the clipboard's first item, or null.
     */
    public static String getClipboardText(Context context) {
        // A missing clipboard service and an empty clip both give null, and hasClipboardText
        // treats null as no text.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // coerceToText also turns an item that holds a URI or an intent into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static boolean isValidSourceName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    /**
     * An http(s) URL with a host, or the path of an existing file.
     */
    public static boolean isValidUrlOrFile(String value) {
        if (TextUtils.isEmpty(value)) return false;
        if (UrlUtils.isUrl(value)) {
            // The value is trimmed before it is parsed, so surrounding spaces pass; a URL without
            // a host fails.
            return !TextUtils.isEmpty(Uri.parse(value.trim()).getHost());
        }
        return new File(value).isFile();
    }

    public static boolean copyFile(File source, File target) {
        try {
            // An existing target is overwritten; a failure is logged and reported as false.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            log("CommonUtils", "copy failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean isSpecialUrl(String url) {
        // Only the part after '#' is compared with SpecialUrls.DEBUG_FRAGMENT; a URL with no
        // fragment gives null there and is not special.
        return !TextUtils.isEmpty(url) && SpecialUrls.DEBUG_FRAGMENT.equals(Uri.parse(url).getFragment());
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
