// Stand-in for the obfuscated AndroidX ActivityResultRegistry bundled with the app.
package androidx.activity.result;

import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;

public class e_2 {
    // Keys of the requests launched and not yet answered.
    public final ArrayList<String> e = new ArrayList<>();
    // Results by request code: result code and data.
    public final SparseArray<Pair<Integer, Intent>> results = new SparseArray<>();

    public void dispatchResult(int requestCode, int resultCode, Intent data) {
        results.put(requestCode, Pair.create(resultCode, data));
    }
}
