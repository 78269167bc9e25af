package app.cards;

import androidx.leanback.widget.GuidedActionsStylist;

/**
 * The button column of a settings step.
 */
public class ButtonActionsStylist extends GuidedActionsStylist {

    public ButtonActionsStylist() {
        setAsButtonActions();
    }
}
