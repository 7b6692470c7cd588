// Stand-in for the media player's network-type listener (NetworkTypeObserver.Listener).
package network;

public interface NetworkTypeListener {
    void onNetworkTypeChanged(int networkType);
}
