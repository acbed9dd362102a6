/*
 * Reacts to connectivity broadcasts by checking the active network and relaying the result inside
 * the app through LocalBroadcastManager. When connected, it sends ACTION_INTERNET_CONNECTED.
 * Otherwise, while networkState is null, it sends a failure action, shows a long toast and aborts
 * every request tracked by NetworkManager.
 */
package com.velbevel.bulbul.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.http.NetworkManager;

public class NetworkStateReceiver extends BroadcastReceiver {

    private boolean isConnected = false;
    private String action;
    private boolean isWiFi = false;
    private boolean isMobile = false;

    public void onReceive(final Context context, Intent intent) {

        // The result is stored in the field as well, and the type checks inside the helper
        // overwrite isWiFi and isMobile on each broadcast.
        isConnected = checkConnectivityStatus(context);

        if (isConnected) {
            // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
            // process.
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            final Intent broadcast = new Intent(
                    "com.velbevel.bulbul.ACTION_INTERNET_CONNECTED");
            lbm.sendBroadcast(broadcast);
        } else if (networkState==null) {
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            final Intent broadcast = new Intent(
                    "com.velbevel.bulbul.ACTION_GET_NETWORK_FAILUER");
            lbm.sendBroadcast(broadcast);
            Toast.makeText(context, context.getResources().getString(R.string.network_interrupted), Toast.LENGTH_LONG).show();
            // Aborting pending requests stops them from waiting on a connection that has dropped.
            NetworkManager.getInstance().abortAll();
        }
    }

    private NetworkInfo.State networkState;

    /**
     * @return boolean - Returns true if connected to internet successfully, otherwise false.
     */
    private boolean checkConnectivityStatus(final Context context) {
        boolean isConnected = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, in which case the method returns false.
        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            // A network that is still connecting counts as connected, so the connected broadcast
            // can come before traffic actually flows.
            isConnected = ni.isConnectedOrConnecting();
            isWiFi = (ni.getType() == ConnectivityManager.TYPE_WIFI);
            isMobile = (ni.getType() == ConnectivityManager.TYPE_MOBILE);

        }
        return isConnected;
    }

}
