// Stand-in for the analytics SDK's logger: errors and info write to Logcat (tag "FA").
package measurement;

import android.util.Log;

public final class AppLogger {
    public final Level errors = new Level(Log.ERROR);
    public final Level info = new Level(Log.INFO);

    public static final class Level {
        public final int priority;

        public Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "FA", message);
        }
    }
}
