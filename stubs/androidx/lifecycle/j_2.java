// Stand-in for the obfuscated AndroidX Lifecycle.Event bundled with the app.
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
