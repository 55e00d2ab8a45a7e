/*
 * start registers one callback for the default network and stop unregisters it. The two are meant
 * to be called in pairs, and the callback field prevents a double registration.
 */
package helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.util.NetworkLog;

import jp.co.rallaza.jpokusuri.MainActivity;

/**
 * Runs while the online page is shown and the activity is started: it follows the device's
 * connection and logs each loss and return, so the network log tells what the page went through.
 */
public class LifecycleHelper {

    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback callback;

    public LifecycleHelper(MainActivity activity) {
        connectivityManager = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start() {
        // A second start while registered does nothing, so the log doesn't get each event twice.
        if (callback != null || connectivityManager == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Android also calls this right after registration when a network is already up,
                // so each start logs one return at once.
                NetworkLog.info("通信復帰");
            }

            @Override
            public void onLost(Network network) {
                NetworkLog.error("通信切断");
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public void stop() {
        if (callback == null) {
            return;
        }
        connectivityManager.unregisterNetworkCallback(callback);
        callback = null;
    }
}
