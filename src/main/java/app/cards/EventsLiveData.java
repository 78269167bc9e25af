package app.cards;

import androidx.lifecycle.MutableLiveData;

/**
 * The events last loaded, for the screens that show them.
 */
public class EventsLiveData extends MutableLiveData<EventsData> {

    private static EventsLiveData instance;

    public static synchronized EventsLiveData getInstance() {
        if (instance == null) {
            instance = new EventsLiveData();
        }
        return instance;
    }
}
