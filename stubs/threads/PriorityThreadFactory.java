// Stands in for the common library's thread factory whose threads run at a set priority and StrictMode policy.
package threads;

import android.os.StrictMode;

public final class PriorityThreadFactory {
    public int priority;
    public StrictMode.ThreadPolicy policy;
}
