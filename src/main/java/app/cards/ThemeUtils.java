package app.cards;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    /**
     * The style the current theme names in the attribute, else the default style.
     */
    public static int resolveTheme(Context context, int attr, int defaultStyle) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultStyle;
    }
}
