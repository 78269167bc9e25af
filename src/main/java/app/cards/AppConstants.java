package app.cards;

import team.anterra.player.ApplicationBase;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.stable.R;

public class AppConstants {

    /**
     * How a saved copy of a playlist treats an earlier copy of the same name.
     */
    public static int sourceSaveMode = SourceSaverWork.MODE_REPLACE;

    /**
     * Index 0 is "on", index 1 is "off".
     */
    public static String[] getOnOffTitles() {
        return new String[]{
                ApplicationBase.getContext().getString(R.string.on),
                ApplicationBase.getContext().getString(R.string.off)
        };
    }
}
