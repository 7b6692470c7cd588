// Stand-in for the crash-reporting SDK's core: its start time, its workers and the session log.
package crashcore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReporterCore {
    public final long startTime = System.currentTimeMillis();
    public final Workers workers = new Workers();
    public final List<String> log = new ArrayList<>();

    public static final class Workers {
        public final ExecutorService common = Executors.newSingleThreadExecutor();
    }
}
