package app.cards;

/**
 * A team shown on a TeamCardView: picture, name and a few words about it.
 */
public class Team {

    public final String title;
    public final String description;
    /** An http(s) URL or a file path. */
    public final String imageUrl;

    public Team(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
