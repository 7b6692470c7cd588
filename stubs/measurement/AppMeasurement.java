// Stand-in for the analytics SDK's measurement service: its logger, flag config and worker.
package measurement;

import java.util.HashMap;
import java.util.Map;

public final class AppMeasurement {
    public final AppLogger logger = new AppLogger();
    public final Config config = new Config();
    public final TaskExecutor taskExecutor = new TaskExecutor();

    // Fails when a component is used before it was created.
    public static void ensureInitialized(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }

    public static final class Config {
        public final Map<FeatureFlags, Boolean> overrides = new HashMap<>();

        // appId null means the app itself; a flag without override has its default.
        public boolean getBoolean(String appId, FeatureFlags flag) {
            Boolean value = overrides.get(flag);
            return value != null ? value : flag.defaultValue;
        }
    }
}
