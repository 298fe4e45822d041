/*
 * Reports whether the device's active network is connected, asking the system ConnectivityManager.
 */
package tv.galderel.vod.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state. */
public final class Connectivity {

    private Connectivity() {
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, and the answer is false.
        return null != info && info.isConnected();
    }
}
