/*
 * Turns connectivity broadcasts into connection events. Each time the receiver fires, it asks the
 * ConnectivityManager for the active network, maps that network's type to a ConnectionType and
 * dispatches it on the WebViewBridge. It then passes the raw type to an optional
 * NetworkTypeListener. The bridge is fixed at construction, while the listener can be set or
 * replaced at any time through setNetworkTypeListener.
 */
package com.brasano.webview.BroadcastListeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import events.ConnectionType;

import contract.WebViewBridge;

import logging.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";

    private WebViewBridge connectionListener;

    public interface NetworkTypeListener {
        /**
         * Receives the ConnectivityManager type constant of the connected network, or -1 when no
         * network is connected.
         */
        void onNetworkTypeChanged(int mode);
    }

    private NetworkTypeListener networkTypeListener;

    public NetworkChangeReceiver(WebViewBridge connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setNetworkTypeListener(NetworkTypeListener networkTypeListener) {
        this.networkTypeListener = networkTypeListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stays -1 when there is no connected network, and that value is what the type listener
        // then receives.
        int currentNetworkType = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork && activeNetwork.isConnected()) {
            currentNetworkType = activeNetwork.getType();
            Logger.getInstance().debug(LOG_TAG, Integer.toString(currentNetworkType));
            // Only wifi, mobile and ethernet map to a ConnectionType; any other connected type
            // dispatches nothing to the bridge but still reaches the type listener below.
            switch (currentNetworkType) {
                case ConnectivityManager.TYPE_WIFI:
                    connectionListener.dispatchEvent(ConnectionType.WIFI);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    connectionListener.dispatchEvent(ConnectionType.MOBILE);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    connectionListener.dispatchEvent(ConnectionType.ETHERNET);
                    break;
            }
        } else {
            Logger.getInstance().debug(LOG_TAG, "Connection lost.");
            connectionListener.dispatchEvent(ConnectionType.NONE);
        }

        // The type listener is optional; when set, it is called after the bridge on every
        // broadcast, whether connected or not.
        if (null != networkTypeListener) {
            networkTypeListener.onNetworkTypeChanged(currentNetworkType);
        }
    }

}
