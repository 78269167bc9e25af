/*
 * Checks connectivity through the system ConnectivityManager, using the application context so
 * callers need no Context of their own.
 */
package app.cards;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import team.anterra.player.ApplicationBase;

public class NetworkUtils {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationBase.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
