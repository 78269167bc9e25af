package app.cards;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Colors of the details row and the cards: the theme's attribute where the theme sets it, else the
 * app's color.
 */
public class ThemeColors {

    public static int getCardBackgroundColor(Context context) {
        return resolveColor(context, R.attr.colorCardBackground, R.color.card_background);
    }

    public static int getFocusColor(Context context) {
        return resolveColor(context, R.attr.colorFocusBackground, R.color.base_brand);
    }

    public static int getArrowBackgroundColor(Context context) {
        return resolveColor(context, R.attr.colorArrowBackground, R.color.arrow_background);
    }

    public static int getFrameBackgroundColor(Context context) {
        return resolveColor(context, R.attr.defaultBrandColor, R.color.details_frame_background);
    }

    public static int getActionsBackgroundColor(Context context) {
        return resolveColor(context, R.attr.defaultBrandColorDark, R.color.details_actions_background);
    }

    /**
     * The color the context's theme gives the attribute (a color value or a color resource), or
     * the color resource colorRes when the theme does not set it.
     */
    public static int resolveColor(Context context, int attr, int colorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
        }
        return ContextCompat.getColor(context, colorRes);
    }
}
