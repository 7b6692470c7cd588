// Stands in for the event transport's runtime, the one instance that holds the uploader.
package runtime;

import retry.RetryContext;

public final class DeliveryRuntime {
    public static volatile DeliveryRuntime instance;
    public RetryContext uploader;

    public static DeliveryRuntime getInstance() {
        DeliveryRuntime runtime = instance;
        if (runtime == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return runtime;
    }
}
