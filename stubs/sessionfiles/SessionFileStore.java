// Stand-in for the crash-reporting SDK's metadata store: per-session files under a root directory.
package sessionfiles;

import android.util.Log;

import ioutil.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionFileStore {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final Files files;

    public SessionFileStore(File root) {
        this.files = new Files(root);
    }

    public static final class Files {
        public final File root;

        public Files(File root) {
            this.root = root;
        }

        public File file(String sessionId, String name) {
            File dir = new File(root, sessionId);
            dir.mkdirs();
            return new File(dir, name);
        }
    }

    // Custom keys go to "keys", the SDK's own keys to "internal-keys".
    public void write(String sessionId, Map keys, boolean isInternal) {
        File file = files.file(sessionId, isInternal ? "internal-keys" : "keys");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
            writer.write(new JSONObject(keys).toString());
            writer.flush();
        } catch (Exception e) {
            Log.w("FirebaseCrashlytics", "Error serializing key/value metadata.", e);
            deleteFile(file);
        } finally {
            IoUtils.closeOrLog(writer, "Failed to close key/value metadata file.");
        }
    }

    public static void writeEmpty(File file, String message) {
        Log.d("FirebaseCrashlytics", message);
        try {
            new FileOutputStream(file).close();
        } catch (Exception e) {
            Log.w("FirebaseCrashlytics", "Failed to write empty file " + file, e);
        }
    }

    public static String serializeRollouts(List rollouts) {
        // Each list entry goes into the array unchanged, unlike the SDK, which first encodes every
        // rollout assignment as its own JSON object.
        return new JSONObject(Map.of("rollouts", new JSONArray(rollouts))).toString();
    }

    public static void deleteFile(File file) {
        if (file.exists() && !file.delete()) Log.w("FirebaseCrashlytics", "Could not delete " + file);
    }
}
