package app.cards;

import team.anterra.player.ApplicationBase;

/**
 * A source URL that ends in "#debug" switches on the debug mode, in which the loaders report
 * their progress in toasts.
 */
public class SpecialUrls {

    public static final String DEBUG_FRAGMENT = "debug";

    public static void handle() {
        Prefs.setDebugEnabled(ApplicationBase.getContext(), true);
    }
}
