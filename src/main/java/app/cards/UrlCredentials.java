package app.cards;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

public class UrlCredentials {

    /**
     * The login and password in the URL's user info ("http://login:password@host/..."), or null
     * when the URL carries none.
     */
    public static Pair<String, String> extract(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String userInfo = Uri.parse(url).getUserInfo();
        if (TextUtils.isEmpty(userInfo)) return null;
        int colon = userInfo.indexOf(':');
        if (colon < 0) return new Pair<>(userInfo, "");
        return new Pair<>(userInfo.substring(0, colon), userInfo.substring(colon + 1));
    }
}
