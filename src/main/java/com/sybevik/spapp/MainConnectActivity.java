/*
 * Reports whether the device has a connected active network, asking the connectivity service
 * afresh on each call; with no active network it answers false instead of failing.
 */
package com.sybevik.spapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper that tells whether the device's active network is connected.
 */
class MainConnectActivity {

    private final Context context;

    MainConnectActivity(Context context) {
        this.context = context;
    }

    boolean connectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
