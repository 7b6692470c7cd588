// Stand-in for the media player's NetworkTypeObserver: keeps the current network type code (0 unknown ... 10 5G-NSA).
package network;

public final class NetworkTypeObserver {
    public int networkType;

    public synchronized int getNetworkType() {
        return networkType;
    }

    public static void updateNetworkType(NetworkTypeObserver observer, int networkType) {
        synchronized (observer) {
            observer.networkType = networkType;
        }
    }
}
