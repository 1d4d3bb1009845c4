package com.mirotia.aermatic.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network before a request is sent.
 */
public class AppConnectivity {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when no network is active.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both no active network and a network that is still connecting count as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
