/*
 * Names the active network for request parameters, or returns NONE when there is none.
 */
package cc.sylerel.openapi.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * 当前网络类型，如WIFI、MOBILE，无网络时为NONE
     */
    public static String getNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager, no active network, or a network that exists but is not connected all
        // lead to NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // getTypeName returns the platform's label for the network type, such as WIFI.
        return info.getTypeName();
    }
}
