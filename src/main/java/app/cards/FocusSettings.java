package app.cards;

import android.preference.PreferenceManager;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * The user's focus settings.
 */
public class FocusSettings {

    /**
     * Whether a cut-off description moves the focus to its "more" button by itself (on by default).
     */
    public static boolean isAutoFocusEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getContext())
                .getBoolean(ApplicationBase.getContext().getString(R.string.pref_more_autofocus), true);
    }
}
