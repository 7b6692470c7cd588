// Stand-in for the obfuscated AndroidX ProcessLifecycleOwner bundled with the app.
package androidx.lifecycle;

public class z_2 {
    // Started and resumed activities.
    public int r;
    public int s;
    // Whether ON_PAUSE and ON_STOP have been sent.
    public boolean t;
    public boolean u;
    public final r w = new r();
}
