package app.cards;

import android.content.Context;
import android.preference.PreferenceManager;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * The parental filter: while it is on, the details row censors texts.
 */
public class ContentFilter {

    /**
     * The user's parental filter setting (off by default).
     */
    public boolean isActive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_parental_filter), false);
    }
}
