/*
 * Shows a one-of-many choice as a guided step built entirely from its arguments bundle. The three
 * factories differ only in what they fill in: the toggle maps a boolean onto the on/off titles,
 * and the others pass choices with or without descriptions and icons. onCreateActions makes one
 * checkable action per choice, using the choice's index as the action id. onCreateView moves the
 * selection to the checked choice. A click hands that index and the extras to the listener, then
 * pops the back stack.
 */
package app.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

/**
 * A step that lists choices, one of them checked. Choosing one tells the listener and returns to
 * the previous step.
 */
public class ChoiceStepFragment extends BaseGuidedStepFragment {

    /**
     * The second argument receives the extras bundle given to the factory, not saved fragment
     * state.
     */
    public interface OnChoiceListener {
        void onChoice(int selectedIndex, Bundle savedInstanceState);
    }

    /**
     * Set by the caller after construction; it is held only in this field, not in the arguments.
     */
    private OnChoiceListener onChoiceListener;

    /**
     * On (index 0) and Off (index 1), the current value checked.
     */
    public static ChoiceStepFragment newToggleInstance(String breadcrumb, String title, String titleDescription,
                                                       String contentDescription, int iconRes, String hint,
                                                       boolean value, Bundle extras) {
        // true checks index 0, which is on, and false checks index 1, which is off.
        return newIconChoiceInstance(breadcrumb, title, titleDescription, contentDescription, iconRes, hint,
                AppConstants.getOnOffTitles(), null, null, value ? 0 : 1, extras);
    }

    public static ChoiceStepFragment newChoiceInstance(String breadcrumb, String title, String titleDescription,
                                                       String contentDescription, int iconRes, String hint,
                                                       String[] choices, Integer selectedIndex, Bundle extras) {
        return newIconChoiceInstance(breadcrumb, title, titleDescription, contentDescription, iconRes, hint,
                choices, null, null, selectedIndex, extras);
    }

    /**
     * Choices with optional descriptions and icons, one per choice. The hint, when given, replaces
     * the footer hint; the extras are handed to the listener.
     */
    public static ChoiceStepFragment newIconChoiceInstance(String breadcrumb, String title, String titleDescription,
                                                           String contentDescription, int iconRes, String hint,
                                                           String[] choices, String[] descriptions, int[] iconsRes,
                                                           Integer selectedIndex, Bundle extras) {
        Bundle args = guidanceArgs(breadcrumb, title, titleDescription, contentDescription);
        args.putInt("icon", iconRes);
        args.putString("hint", hint);
        args.putStringArray("choices", choices);
        args.putStringArray("descriptions", descriptions);
        args.putIntArray("icons", iconsRes);
        // A null index checks the first choice.
        args.putInt("selected", selectedIndex == null ? 0 : selectedIndex);
        args.putBundle("extras", extras);

        ChoiceStepFragment fragment = new ChoiceStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.onChoiceListener = listener;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The icon argument is read as a drawable resource id.
        return guidanceFromArgs(AppCompatResources.getDrawable(getActivity(), getArguments().getInt("icon")));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String[] choices = args.getStringArray("choices");
        String[] descriptions = args.getStringArray("descriptions");
        int[] icons = args.getIntArray("icons");
        // When descriptions or icons are given, they need at least as many entries as there are
        // choices, or indexing them fails.
        for (int i = 0; i < choices.length; i++) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(i)
                    .title(choices[i])
                    .description(descriptions != null ? descriptions[i] : null)
                    .icon(icons != null ? AppCompatResources.getDrawable(getActivity(), icons[i]) : null)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == args.getInt("selected"))
                    .build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String hint = getArguments().getString("hint");
        if (hint != null) {
            footerViews.getHintView().setText(hint);
        }
        // This is called after super so the action list exists; focus then starts on the checked
        // choice. For example, an on/off toggle created with false starts on Off, at index 1.
        setSelectedActionPosition(getArguments().getInt("selected"));
        return view;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (onChoiceListener != null) {
            // The action id is the choice index set in onCreateActions, so the int cast gives that
            // index back.
            onChoiceListener.onChoice((int) action.getId(), getArguments().getBundle("extras"));
        }
        // Returns to the previous step whether or not a listener is set.
        getFragmentManager().popBackStack();
    }
}
