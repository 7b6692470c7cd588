// Stand-in for the crash-reporting SDK's entry point (getInstance); core does the work.
package crashes;

import crashcore.ReporterCore;

public final class CrashReporter {
    public static CrashReporter instance;
    public final ReporterCore core = new ReporterCore();

    public static synchronized CrashReporter getInstance() {
        if (instance == null) instance = new CrashReporter();
        return instance;
    }
}
