/*
 * onReceive works out the state afresh through isConnected rather than reading it from the
 * broadcast, and does nothing when no listener is set.
 */
package com.lorvilix.recharge.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvilix.recharge.Controller.AppController;

/**
 * Told of connectivity changes by the system; passes the new state to the one listener that the
 * screen in front registered through AppController.setConnectivityListener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One static slot: each registration replaces the previous listener, so only the latest screen
     * hears changes.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and no active network counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
