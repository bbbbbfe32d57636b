/*
 * Reports whether the active network is connected or connecting, and returns false when there is
 * no ConnectivityManager or no active network.
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isDataConnectionEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null)
            info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
