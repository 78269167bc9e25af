package app.cards;

import androidx.lifecycle.MutableLiveData;

/**
 * The contacts last loaded, for the screens that show them.
 */
public class ContactsLiveData extends MutableLiveData<ContactsData> {

    private static ContactsLiveData instance;

    public static synchronized ContactsLiveData getInstance() {
        if (instance == null) {
            instance = new ContactsLiveData();
        }
        return instance;
    }
}
