package app.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * How a playlist's channels are matched to the guide: by their tvg-id attribute or by their name.
 */
public enum TvgIdMode {
    TVG_ID("tvgid", R.string.tvgid_mode_id, R.drawable.ic_tvgid_mode_id),
    NAME("name", R.string.tvgid_mode_name, R.drawable.ic_tvgid_mode_name);

    private final String key;
    private final int nameRes;
    private final int iconRes;

    TvgIdMode(String key, int nameRes, int iconRes) {
        this.key = key;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    public static TvgIdMode getDefault() {
        return TVG_ID;
    }

    /**
     * The mode stored under the key; the default for an unknown or missing key.
     */
    public static TvgIdMode getInstance(String key) {
        for (TvgIdMode mode : values()) {
            if (mode.key.equals(key)) return mode;
        }
        return getDefault();
    }

    public static TvgIdMode getInstanceByIndex(int index) {
        return values()[index];
    }

    public static int[] getIconsRes() {
        int[] icons = new int[values().length];
        for (TvgIdMode mode : values()) {
            icons[mode.ordinal()] = mode.iconRes;
        }
        return icons;
    }

    /**
     * The modes' names in ordinal order.
     */
    public static String[] getArrNames(Context context) {
        String[] names = new String[values().length];
        for (TvgIdMode mode : values()) {
            names[mode.ordinal()] = mode.getName(context);
        }
        return names;
    }

    public Drawable getIconDrawable(Context context) {
        return AppCompatResources.getDrawable(context, iconRes);
    }

    public String getName(Context context) {
        return context.getString(nameRes);
    }

    public String getKey() {
        return key;
    }
}
