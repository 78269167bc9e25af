package app.cards;

import android.content.Context;
import android.text.TextUtils;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * The title line of the details row.
 */
public class TitleFormatter {

    /**
     * The title on one line: runs of white space (line breaks too) become one space, the ends are
     * trimmed. A missing title reads "No data".
     */
    public static String format(Context context, String title) {
        String text = title == null ? "" : title.replaceAll("\\s+", " ").trim();
        return TextUtils.isEmpty(text) ? context.getString(R.string.nodata) : text;
    }
}
