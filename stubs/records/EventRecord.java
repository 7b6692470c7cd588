// Stands in for the event transport's event as it is stored: payload, times, code and metadata.
package records;

import java.util.Map;

public final class EventRecord {
    public String transportName;
    public Integer code;
    public EncodedPayload payload;
    public long timestampMs;
    public long uptimeMs;
    public Map<String, String> metadata;
    public Integer productId;
    public String pseudonymousId;
    public byte[] experimentIdsClearBlob;
    public byte[] experimentIdsEncryptedBlob;
}
