package app.cards;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loaded events list, from JSON such as {"updateInterval": 21600}.
 */
public class EventsData {

    /**
     * "V" for the configured events source, "VO" for another one.
     */
    public String type;
    /**
     * Seconds until the source should be checked again; 0 when the JSON gives none.
     */
    public long updateInterval;

    public static EventsData parse(Context context, String json, String type) throws JSONException {
        JSONObject root = new JSONObject(json);
        EventsData data = new EventsData();
        data.type = type;
        data.updateInterval = root.optLong("updateInterval", 0);
        return data;
    }
}
