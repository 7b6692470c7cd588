// Stand-in for the crash-reporting SDK's log task: adds one line, stamped with the ms since the core
// started, to the session log and to Logcat.
package crashcore;

import android.util.Log;

public final class LogTask implements Runnable {
    public final ReporterCore core;
    public final long elapsedMs;
    public final String message;
    public final int kind;

    public LogTask(ReporterCore core, long elapsedMs, String message, int kind) {
        this.core = core;
        this.elapsedMs = elapsedMs;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        String line = elapsedMs + " " + message;
        synchronized (core.log) {
            core.log.add(line);
        }
        Log.d("FirebaseCrashlytics", line);
    }
}
