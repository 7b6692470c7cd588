// Stand-in for the media player's releasable resource handle.
package resource;

public interface ResourceHandle {
    void release();
}
