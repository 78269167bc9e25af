package app.cards;

/**
 * An episode of a series; the subtitle names it, e.g. "S1 E4".
 */
public class EpisodeItem {

    public final String title;
    public final String subtitle;
    public final String description;

    public EpisodeItem(String title, String subtitle, String description) {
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
