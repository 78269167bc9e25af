package app.cards;

import android.content.Context;
import android.database.Cursor;

public class SourceLookup {

    /**
     * Whether a stored source already has this URL.
     */
    public static boolean containsUrl(Context context, String url) {
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM sources WHERE url=?", new String[]{url});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
