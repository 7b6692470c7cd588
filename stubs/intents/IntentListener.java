// Stand-in for a bundled library's receiver callback (origin unidentified): handles a received intent.
package intents;

import android.content.Intent;

public interface IntentListener {
    void handleIntent(Intent intent);
}
