/*
 * Builds the leanback guided step that the settings screens extend. guidanceArgs packs the
 * guidance texts into an arguments bundle, and guidanceFromArgs turns them back into the step's
 * header. onCreateView adds two views: a content text below the title description, which onStart
 * fills, and a centred hint at the bottom of the action column, which subclasses reach through
 * footerViews. isModal decides, through the two focus-out checks, whether focus may leave the
 * action lists. The action helpers look actions up by id and then notify the action's position so
 * its row is bound again.
 */
package app.cards;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * A settings step: guidance with an extra content text, actions styled by a SettingsActionsStylist
 * and a hint line under the actions.
 */
public class BaseGuidedStepFragment extends GuidedStepSupportFragment {

    /**
     * Both fields are set in onCreateView and stay null until the view has been created.
     */
    public FooterViews footerViews;
    public TextView guidanceContentView;

    /**
     * The views under the action list.
     */
    public static class FooterViews {
        private final TextView hintView;

        FooterViews(TextView hintView) {
            this.hintView = hintView;
        }

        public TextView getHintView() {
            return hintView;
        }
    }

    /**
     * Arguments that give a step its guidance: breadcrumb, title, title description and the
     * content text under them.
     */
    public static Bundle guidanceArgs(String breadcrumb, String title, String titleDescription, String contentDescription) {
        Bundle args = new Bundle();
        args.putString("breadcrumb", breadcrumb);
        args.putString("title", title);
        args.putString("title_description", titleDescription);
        args.putString("content_description", contentDescription);
        return args;
    }

    /**
     * The guidance that guidanceArgs gave, with the icon.
     */
    public GuidanceStylist.Guidance guidanceFromArgs(Drawable icon) {
        // Expects arguments built by guidanceArgs; a key that is missing reads as null.
        Bundle args = getArguments();
        return new GuidanceStylist.Guidance(args.getString("title"), args.getString("title_description"),
                args.getString("breadcrumb"), icon);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so guidanceContentView exists by now; a step whose
        // arguments lack the key keeps an empty content view.
        if (getArguments() != null && getArguments().containsKey("content_description")) {
            setGuidanceContent(getArguments().getString("content_description"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The hint starts with the cancel text; ChoiceStepFragment overwrites it after this super
        // call when it has its own hint.
        TextView hint = new TextView(view.getContext());
        hint.setGravity(Gravity.CENTER);
        hint.setText(R.string.cancel);
        ((ViewGroup) view.findViewById(R.id.action_fragment_root)).addView(hint,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        footerViews = new FooterViews(hint);

        // The RelativeLayout rules place the text below the title description and line it up with
        // that description's start edge inside guidance_container.
        guidanceContentView = new TextView(view.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.guidance_description);
        params.addRule(RelativeLayout.ALIGN_START, R.id.guidance_description);
        ((ViewGroup) view.findViewById(R.id.guidance_container)).addView(guidanceContentView, params);
        return view;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new SettingsActionsStylist();
    }

    /**
     * A modal step keeps the focus inside its lists.
     */
    public boolean isModal() {
        // Subclasses return true to keep focus inside the lists; isFocusOutStartAllowed and
        // isFocusOutEndAllowed both read this value.
        return false;
    }

    @Override
    public boolean isFocusOutStartAllowed() {
        return !isModal();
    }

    @Override
    public boolean isFocusOutEndAllowed() {
        return !isModal();
    }

    public void setGuidanceContent(String text) {
        // A call made before onCreateView does nothing, because the view does not exist yet.
        if (guidanceContentView != null) {
            guidanceContentView.setText(text);
        }
    }

    public boolean isActionsFocused() {
        // The grid view is null until the actions are laid out, so the method returns false then.
        return getGuidedActionsStylist().getActionsGridView() != null
                && getGuidedActionsStylist().getActionsGridView().hasFocus();
    }

    public boolean isButtonsFocused() {
        return getGuidedButtonActionsStylist().getActionsGridView() != null
                && getGuidedButtonActionsStylist().getActionsGridView().hasFocus();
    }

    /**
     * Enables or disables an action; an id that was not built is skipped.
     */
    public void setActionEnabled(long id, boolean enabled) {
        GuidedAction action = findActionById(id);
        if (action != null) {
            action.setEnabled(enabled);
            // notifyActionChanged binds the row again, so the enabled or disabled look shows at
            // once.
            notifyActionChanged(findActionPositionById(id));
        }
    }

    /**
     * Binds the listed actions again, so their views show their current state.
     */
    public void refreshActionStates(int[] ids) {
        for (int id : ids) {
            int position = findActionPositionById(id);
            // An id with no action gives a negative position, such as -1, and is skipped instead
            // of being notified.
            if (position >= 0) {
                notifyActionChanged(position);
            }
        }
    }
}
