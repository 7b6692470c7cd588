// Stand-in for the executor on which the GL effects library calls the frame processor's listener.
package events;

import java.util.concurrent.Executor;

public interface FrameListener extends Executor {
}
