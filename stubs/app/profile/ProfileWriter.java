// Stand-in for the profile installer's ProfileInstaller.writeProfile: copies the app's baseline profile, if it ships one.
package app.profile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ProfileWriter {
    public static final int RESULT_WRITTEN = 1;
    public static final int RESULT_NOT_WRITABLE = 4;
    public static final int RESULT_PROFILE_NOT_FOUND = 6;

    public interface Callback {
        void onResult(int code, Object data);
    }

    // Logs the outcome only.
    public static final Callback defaultCallback = (code, data) -> Log.d("ProfileWriter", "result " + code + ": " + data);

    // A profile already in place is kept unless force is set. The result goes to the callback
    // through the executor.
    public static void write(Context context, Executor executor, Callback callback, boolean force) {
        File target = new File("/data/misc/profiles/cur/0/" + context.getPackageName(), "primary.prof");
        int code = RESULT_WRITTEN;
        try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
            if (force || target.length() == 0) {
                try (OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                } catch (IOException e) {
                    code = RESULT_NOT_WRITABLE;
                }
            }
        } catch (IOException e) {
            code = RESULT_PROFILE_NOT_FOUND;
        }
        int result = code;
        executor.execute(() -> callback.onResult(result, target));
    }
}
