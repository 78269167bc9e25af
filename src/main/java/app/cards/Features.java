package app.cards;

/**
 * This build's feature switches. Every row and action of the settings screens is on.
 */
public class Features {

    public static boolean isUrlVisible() {
        return true;
    }

    public static boolean isEnableSwitchVisible() {
        return true;
    }

    public static boolean isEnableSwitchEditable() {
        return true;
    }

    public static boolean isUserAgentEditable() {
        return true;
    }

    public static boolean isAuthVisible() {
        return true;
    }

    public static boolean isSourceSaveEnabled() {
        return true;
    }

    /**
     * Source API types this build does not offer.
     */
    public static String[] getHiddenApiTypes() {
        return new String[0];
    }
}
