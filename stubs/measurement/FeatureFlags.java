// Stand-in for the analytics SDK's feature flags, each with a name and a default.
package measurement;

public final class FeatureFlags {
    public static final FeatureFlags BATCHES_AVAILABLE_NOTIFICATIONS = new FeatureFlags("batches_available_notifications", true);
    public static final FeatureFlags TRIGGERS_AVAILABLE_NOTIFICATIONS = new FeatureFlags("triggers_available_notifications", true);

    public final String name;
    public final boolean defaultValue;

    public FeatureFlags(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
