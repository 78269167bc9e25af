package app.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A guide programme as the details row shows it.
 */
public class ProgramItem {

    public String title;
    public String description;
    /** Start and end, in ms; a start of 0 leaves the time line out. */
    public long start;
    public long end;
    public String genre;
    /** 0 for none. */
    public int ageLimit;
    /** 0 for none. */
    public float rating;
    /** Audio languages. */
    public List<String> languages = new ArrayList<>();
    public String channelName;
    public boolean live;
    public boolean newProgram;
    /** Available for a limited time only (archive). */
    public boolean period;
    /** Left as it is by the parental filter. */
    public boolean unfiltered;

    public ProgramItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The air time, "18:00 – 19:30" in the device's time format; empty without a start.
     */
    public String getSubtitle(Context context) {
        if (start <= 0) {
            return "";
        }
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        return end > start ? format.format(start) + " – " + format.format(end) : format.format(start);
    }

    public String getSubtitle2() {
        return genre;
    }

    /**
     * The channel, named by the down arrow that leads to its programmes.
     */
    public String getArrowText() {
        return channelName;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public View getAgeLimitView(Context context, ViewGroup container, int textSize) {
        return DetailsViews.createAgeLimitView(context, container, textSize, ageLimit);
    }

    public View createRatingView(Context context) {
        return DetailsViews.createRatingView(context, rating);
    }

    public boolean isLive() {
        return live;
    }

    public boolean isNew() {
        return newProgram;
    }

    public boolean isPeriod() {
        return period;
    }

    public boolean isUnfiltered() {
        return unfiltered;
    }
}
