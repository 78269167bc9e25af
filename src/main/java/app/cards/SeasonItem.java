/*
 * Immutable season record: all three fields are set once in the constructor, and the getters
 * return them unchanged.
 */
package app.cards;

/**
 * A season of a series.
 */
public class SeasonItem {

    public final String title;
    public final String description;
    public final int seasonNumber;

    public SeasonItem(String title, String description, int seasonNumber) {
        this.title = title;
        this.description = description;
        this.seasonNumber = seasonNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }
}
