package app.cards;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Build-time look of the details row.
 */
public class AppConfig {

    /**
     * Whether the down arrow of the details row shows even when the description needs no "more".
     */
    public static boolean isArrowAlwaysVisible() {
        return ApplicationBase.getContext().getResources().getBoolean(R.bool.arrow_always_visible);
    }
}
