// Stand-in for the media player's PlayerMessage: a message whose sender may wait until it is processed.
package app.playback;

public final class DeliveryMessage {
    public boolean delivered;
    public boolean processed;

    public synchronized void markProcessed(boolean processed) {
        this.processed |= processed;
        this.delivered = true;
        notifyAll();
    }
}
