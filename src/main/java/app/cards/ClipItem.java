package app.cards;

/**
 * A short video (trailer, clip); the subtitle tells its source or length.
 */
public class ClipItem {

    public final String title;
    public final String subtitle;
    public final String description;

    public ClipItem(String title, String subtitle, String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null: the details row reads it without a null check.
     */
    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getDescription() {
        return description;
    }
}
