// Stands in for the event transport's builder of a stored event (records.EventRecord).
package app.effect;

import java.util.Map;

import records.EncodedPayload;
import records.EventRecord;

/**
 * Builds an EventRecord from the set fields; unset times stay 0 here, whereas the real builder
 * rejects missing event and uptime times.
 */
public final class EventRecordBuilder {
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

    public EventRecord build() {
        if (transportName == null || payload == null || metadata == null) {
            throw new IllegalStateException("Missing required properties: transportName, payload, metadata");
        }
        EventRecord record = new EventRecord();
        record.transportName = transportName;
        record.code = code;
        record.payload = payload;
        record.timestampMs = timestampMs;
        record.uptimeMs = uptimeMs;
        record.metadata = metadata;
        record.productId = productId;
        record.pseudonymousId = pseudonymousId;
        record.experimentIdsClearBlob = experimentIdsClearBlob;
        record.experimentIdsEncryptedBlob = experimentIdsEncryptedBlob;
        return record;
    }
}
