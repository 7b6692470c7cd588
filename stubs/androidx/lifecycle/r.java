// Stand-in for the obfuscated AndroidX LifecycleRegistry bundled with the app: records the events it is handed.
package androidx.lifecycle;

import java.util.ArrayList;

public class r {
    // Events handled so far, oldest first.
    public final ArrayList<j_2> events = new ArrayList<>();

    public void d(j_2 event) {
        events.add(event);
    }
}
