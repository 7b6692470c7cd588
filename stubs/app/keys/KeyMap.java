// Stand-in for the crash-reporting SDK's custom-keys map; its monitor guards entries.
package app.keys;

import java.util.HashMap;
import java.util.Map;

public final class KeyMap {
    public final Map<String, String> entries = new HashMap<>();
}
