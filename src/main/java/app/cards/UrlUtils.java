package app.cards;

import java.util.Locale;

public class UrlUtils {

    /**
     * Whether the text is an http(s) address rather than a file path.
     */
    public static boolean isUrl(String text) {
        if (text == null) return false;
        String lower = text.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The address without surrounding blanks and with its scheme in lower case.
     */
    public static String normalize(String url) {
        String trimmed = url.trim();
        int colon = trimmed.indexOf("://");
        return colon < 0 ? trimmed : trimmed.substring(0, colon).toLowerCase(Locale.ROOT) + trimmed.substring(colon);
    }
}
