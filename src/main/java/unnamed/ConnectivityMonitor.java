package unnamed;

/**
 * Stands in for the network monitor type of the Tovuti network-manager library
 * (com.androidstudy.networkmanager, served by no registry). ConnectivityObserver reports to the
 * listener declared here.
 */
public interface ConnectivityMonitor {

    interface ConnectivityListener {

        /**
         * connectionType is a ConnectivityManager.TYPE_* value, or -1 when there is no network.
         */
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
