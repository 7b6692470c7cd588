// Stands in for the event transport's forced send of a transport context.
package upload;

import holder.ContextHolder;

public final class FlushTask {
    public ContextHolder holder;
}
