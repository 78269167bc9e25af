package app.cards;

import android.content.res.Resources;

import team.anterra.player.ApplicationBase;

/**
 * Sizes that depend on the screen.
 */
public class ScreenMetrics {

    /**
     * Height of the expanded details frame: the screen below the blank band above the frame, less
     * the row's bottom margin.
     */
    public static int getExpandedDetailsHeight() {
        Resources res = ApplicationBase.getContext().getResources();
        return res.getDisplayMetrics().heightPixels
                - res.getDimensionPixelSize(androidx.leanback.R.dimen.lb_details_v2_blank_height)
                - res.getDimensionPixelSize(androidx.leanback.R.dimen.lb_details_overview_margin_bottom);
    }
}
