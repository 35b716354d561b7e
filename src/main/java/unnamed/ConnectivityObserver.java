package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Stands in for the Tovuti entry point of the network-manager library (served by no registry):
 * one app-wide observer that tells its listener about each connectivity change. The system sends
 * the current state as soon as a listener is added.
 */
public final class ConnectivityObserver {

    private static ConnectivityObserver instance;

    private final Context context;
    private BroadcastReceiver receiver;

    private ConnectivityObserver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectivityObserver getMonitor(Context context) {
        if (instance == null) {
            instance = new ConnectivityObserver(context);
        }
        return instance;
    }

    /** Replaces the current listener, if any. */
    public synchronized void addListener(final ConnectivityMonitor.ConnectivityListener listener) {
        removeListener();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                boolean connected = info != null && info.isConnected();
                int type = info == null ? -1 : info.getType();
                listener.onConnectivityChanged(type, connected, connected && isFast(info));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void removeListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** Wi-Fi and wired links count as fast; a mobile link is slow only on a 2G network. */
    private static boolean isFast(NetworkInfo info) {
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
