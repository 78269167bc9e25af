package app.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A film or show of the media library as the details row shows it.
 */
public class MediaItem {

    public String title;
    /** Never null: the details row reads it without a null check. */
    public String subtitle = "";
    public String subtitle2;
    public String description;
    /** A label next to the title ("4K") with its colors as "#RRGGBB" or a color name. */
    public String label;
    public String labelBackground;
    public String labelTextColor;
    /** Available for a limited time only (rental). */
    public boolean period;
    public int ageLimit;
    public float rating;
    public List<String> languages = new ArrayList<>();
    /** The caption of the down arrow, e.g. what the rows below hold. */
    public String arrowText;
    /** A line under the description, e.g. the cast. */
    public String bottomText;

    public MediaItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getArrowText() {
        return arrowText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public View getAgeLimitView(Context context, ViewGroup container, int textSize) {
        return DetailsViews.createAgeLimitView(context, container, textSize, ageLimit);
    }

    public View createRatingView(Context context) {
        return DetailsViews.createRatingView(context, rating);
    }
}
