package app.cards;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loaded contacts list, from JSON such as {"cacheDuration": 43200, "location": "Berlin"}.
 */
public class ContactsData {

    /**
     * "CN" for the configured contacts source, "CNO" for another one.
     */
    public String type;
    /**
     * Seconds until the source should be checked again; 0 when the JSON gives none.
     */
    public long cacheDuration;
    /**
     * Where the contacts are for; empty when the JSON gives none.
     */
    public String location;

    public static ContactsData parse(Context context, String json, String type) throws JSONException {
        JSONObject root = new JSONObject(json);
        ContactsData data = new ContactsData();
        data.type = type;
        data.cacheDuration = root.optLong("cacheDuration", 0);
        data.location = root.optString("location", "");
        return data;
    }
}
