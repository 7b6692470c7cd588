// Stand-in for the crash-reporting SDK's JSON object for session metadata files.
package sessionfiles;

import org.json.JSONObject;

public final class MetadataJson extends JSONObject {
}
