package app.cards;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import team.halvatv.android.stb.atvcenter.stable.R;

public class GuidedSteps {

    /**
     * Shows the step over the current one in the screen's content container; Back returns.
     */
    public static int add(FragmentManager fragmentManager, GuidedStepSupportFragment fragment) {
        return GuidedStepSupportFragment.add(fragmentManager, fragment, R.id.content);
    }
}
