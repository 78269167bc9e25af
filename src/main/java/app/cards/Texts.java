package app.cards;

import android.content.Context;

public class Texts {

    /**
     * The string resource's text; empty when there is no context to read it from.
     */
    public static String get(Context context, int textRes) {
        return context == null ? "" : context.getString(textRes);
    }
}
