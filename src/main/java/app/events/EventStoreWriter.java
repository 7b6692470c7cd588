/*
 * Packs several callbacks into one class whose meaning depends on the method called and, for
 * apply, on kind. recordEvent stores an event by running a kind-1 writer in a database
 * transaction, whose apply inserts the event, its payload chunks and metadata; recordEvent then
 * schedules delivery. apply with kind 2 turns a cursor of event rows back into StoredEvent
 * objects, reassembling chunked payloads, and any other kind builds a snapshot of dropped-event
 * counts, last upload time, database size and session id. applyMatrix saves a color-filtered image
 * copy, and onTaskResult forwards a task's outcome to a ResultHandler.
 */
package app.events;

import app.effect.EventRecordBuilder;
import app.effect.RenameTarget;

import records.EncodedPayload;
import records.EventRecord;
import records.PendingItem;

import metrics.DropReason;
import metrics.DroppedEvent;
import metrics.EventGroup;
import metrics.EventsSnapshot;
import metrics.GlobalLogState;
import metrics.StorageInfo;
import metrics.StorageStats;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import tasks.ResultHandler;
import tasks.TaskResult;
import tasks.TaskResultListener;

import holders.TaskHolder;

import taskutil.TaskFactory;

import store.DatabaseFunction;
import store.StoreConfig;
import store.StoredEvent;
import store.TaskExecutor;

import guard.EventRecorder;

import priorities.PriorityMapper;

import logutil.LogUtil;

import transport.Encoding;
import transport.Priority;

import app.listeners.ColorMatrixCallback;
import app.listeners.RecordingUtils;
import app.listeners.UriActionCallback;

import com.google.android.gms.internal.ads.td;

import de.zallarex.screen.recording.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EventStoreWriter implements EventRecorder, DatabaseFunction, ColorMatrixCallback, TaskResultListener {
    // Selects which body the implemented callbacks run.
    public final int kind;
    /**
     * Roles depend on the entry point: recordEvent reads dispatcher, pending item and record;
     * apply reads its TaskExecutor from first; applyMatrix reads activity, URI and name;
     * onTaskResult reads handler, flag and task holder.
     */
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Stores obj in third and pendingItem in second, the reverse of the parameter order, so apply
     * kinds 1 and 2 find the item in second and the record or result list in third.
     */
    public EventStoreWriter(TaskExecutor taskExecutor, Object obj, PendingItem pendingItem, int i) {
        this.kind = i;
        this.first = taskExecutor;
        this.third = obj;
        this.second = pendingItem;
    }

    public EventStoreWriter(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void applyMatrix(int code, ColorMatrix colorMatrix) {
        MainActivity mainActivity = (MainActivity) this.first;
        Uri uri = (Uri) this.second;
        String name = (String) this.third;
        if (code != 0) {
            RecordingUtils.saveImageInBackground(mainActivity, uri, name, "filtered", true, new RenameTarget(12, colorMatrix), new UriActionCallback(mainActivity, 1));
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 1: {
                TaskExecutor taskExecutor = (TaskExecutor) this.first;
                EventRecord eventRecord = (EventRecord) this.third;
                EncodedPayload encodedPayload = eventRecord.payload;
                String transportName = eventRecord.transportName;
                PendingItem pendingItem = (PendingItem) this.second;
                SQLiteDatabase database = (SQLiteDatabase) obj;
                // page_count times page_size is the current database size in bytes; at or above
                // maxDbSize the event is not inserted, one drop is recorded as CACHE_FULL for this
                // transport, and -1 is returned instead of a row id.
                if (taskExecutor.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * taskExecutor.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() >= taskExecutor.limits.maxDbSize) {
                    taskExecutor.recordDrop(1L, DropReason.CACHE_FULL, transportName);
                    return Long.valueOf(-1);
                }
                // The transport context row is reused when found; otherwise one is inserted with
                // next_request_ms 0 and the extras Base64-encoded, or without extras when they are
                // null.
                Long contextId = TaskExecutor.findContextId(database, pendingItem);
                if (contextId == null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", pendingItem.backendName);
                    contentValues.put("priority", Integer.valueOf(PriorityMapper.toValue(pendingItem.priority)));
                    contentValues.put("next_request_ms", Integer.valueOf(0));
                    byte[] extras = pendingItem.extras;
                    if (extras != null) {
                        contentValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }
                    contextId = Long.valueOf(database.insert("transport_contexts", null, contentValues));
                }
                int maxBlobSize = taskExecutor.limits.maxBlobSize;
                // A payload of exactly maxBlobSize bytes, or an empty one, stays inline in the
                // events row; a larger one leaves the payload column empty and goes to
                // event_payloads.
                boolean inline = encodedPayload.bytes.length <= maxBlobSize;
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("context_id", contextId);
                contentValues2.put("transport_name", transportName);
                contentValues2.put("timestamp_ms", Long.valueOf(eventRecord.timestampMs));
                contentValues2.put("uptime_ms", Long.valueOf(eventRecord.uptimeMs));
                contentValues2.put("payload_encoding", encodedPayload.encoding.value);
                contentValues2.put("code", eventRecord.code);
                contentValues2.put("num_attempts", Integer.valueOf(0));
                contentValues2.put("inline", Boolean.valueOf(inline));
                contentValues2.put("payload", inline ? encodedPayload.bytes : new byte[0]);
                contentValues2.put("product_id", eventRecord.productId);
                contentValues2.put("pseudonymous_id", eventRecord.pseudonymousId);
                contentValues2.put("experiment_ids_clear_blob", eventRecord.experimentIdsClearBlob);
                contentValues2.put("experiment_ids_encrypted_blob", eventRecord.experimentIdsEncryptedBlob);
                long eventId = database.insert("events", null, contentValues2);
                if (!inline) {
                    // Payloads larger than the inline limit are split into ordered chunks.
                    int chunkCount = (int) Math.ceil(((double) encodedPayload.bytes.length) / ((double) maxBlobSize));
                    // Example: 2500 bytes with maxBlobSize 1000 gives ceil(2.5) = 3 chunks
                    // covering 0-1000, 1000-2000 and 2000-2500, stored with sequence_num 1, 2 and
                    // 3; Math.min keeps the last chunk short.
                    for (int chunkIndex = 1; chunkIndex <= chunkCount; chunkIndex++) {
                        byte[] payloadBytes = encodedPayload.bytes;
                        byte[] copyOfRange = Arrays.copyOfRange(payloadBytes, (chunkIndex - 1) * maxBlobSize, Math.min(chunkIndex * maxBlobSize, payloadBytes.length));
                        ContentValues contentValues4 = new ContentValues();
                        contentValues4.put("event_id", Long.valueOf(eventId));
                        contentValues4.put("sequence_num", Integer.valueOf(chunkIndex));
                        contentValues4.put("bytes", copyOfRange);
                        database.insert("event_payloads", null, contentValues4);
                    }
                }
                // One event_metadata row is written per metadata entry, keyed by the new event id.
                for (Iterator iterator = Collections.unmodifiableMap(eventRecord.metadata).entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues contentValues3 = new ContentValues();
                    contentValues3.put("event_id", Long.valueOf(eventId));
                    contentValues3.put("name", (String) entry.getKey());
                    contentValues3.put("value", (String) entry.getValue());
                    database.insert("event_metadata", null, contentValues3);
                }
                // Returns the events row id, which recordEvent unboxes.
                return Long.valueOf(eventId);
            }
            case 2: {
                TaskExecutor taskExecutor2 = (TaskExecutor) this.first;
                ArrayList arrayList = (ArrayList) this.third;
                PendingItem pendingItem2 = (PendingItem) this.second;
                // Column positions are fixed: 0 id, 1 transport name, 2 timestamp, 3 uptime, 4
                // encoding, 5 inline payload, 6 code, 7 inline flag, 8 product id, 9 pseudonymous
                // id, 10 and 11 experiment id blobs; the query producing this cursor has to select
                // them in that order.
                Cursor cursor = (Cursor) obj;
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventRecordBuilder builder = new EventRecordBuilder();
                    builder.metadata = new HashMap<>();
                    String transportName = cursor.getString(1);
                    // A row without a transport name stops the whole read with a
                    // NullPointerException.
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName = transportName;
                    builder.timestampMs = cursor.getLong(2);
                    builder.uptimeMs = cursor.getLong(3);
                    EncodedPayload encodedPayload2;
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A null encoding falls back to TaskExecutor.DEFAULT_ENCODING.
                        Encoding encoding = encodingName == null ? TaskExecutor.DEFAULT_ENCODING : new Encoding(encodingName);
                        encodedPayload2 = new EncodedPayload(encoding, cursor.getBlob(5));
                    } else {
                        String encodingName = cursor.getString(4);
                        Encoding encoding2 = encodingName == null ? TaskExecutor.DEFAULT_ENCODING : new Encoding(encodingName);
                        // Chunks are read in sequence_num order so that concatenating them
                        // rebuilds the payload the insert path split.
                        Cursor query = taskExecutor2.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] payloadBytes;
                        try {
                            List chunks = new ArrayList();
                            // The first pass sums lengths to size the array exactly, the second
                            // copies each chunk at a running offset; with no chunk rows the
                            // payload is empty.
                            int totalLength = 0;
                            while (query.moveToNext()) {
                                byte[] chunk = query.getBlob(0);
                                chunks.add(chunk);
                                totalLength += chunk.length;
                            }
                            int offset = 0;
                            payloadBytes = new byte[totalLength];
                            for (int index = 0; index < chunks.size(); index++) {
                                byte[] blob = (byte[]) chunks.get(index);
                                System.arraycopy(blob, 0, payloadBytes, offset, blob.length);
                                offset += blob.length;
                            }
                        } finally {
                            // Closing in finally releases the chunk cursor even if reading throws.
                            query.close();
                        }
                        encodedPayload2 = new EncodedPayload(encoding2, payloadBytes);
                    }
                    builder.payload = encodedPayload2;
                    // Optional columns are copied only when not NULL, leaving the builder's
                    // defaults otherwise.
                    if (!cursor.isNull(6)) {
                        builder.code = cursor.getInt(6);
                    }
                    if (!cursor.isNull(8)) {
                        builder.productId = cursor.getInt(8);
                    }
                    if (!cursor.isNull(9)) {
                        builder.pseudonymousId = cursor.getString(9);
                    }
                    if (!cursor.isNull(10)) {
                        builder.experimentIdsClearBlob = cursor.getBlob(10);
                    }
                    if (!cursor.isNull(11)) {
                        builder.experimentIdsEncryptedBlob = cursor.getBlob(11);
                    }
                    // Results go into the list held in third; each StoredEvent pairs the row id
                    // with the item in second.
                    arrayList.add(new StoredEvent(eventId, pendingItem2, builder.build()));
                }
                return null;
            }
            default: {
                TaskExecutor taskExecutor3 = (TaskExecutor) this.first;
                HashMap hashMap = (HashMap) this.second;
                td tdVar = (td) this.third;
                ArrayList arrayList3 = (ArrayList) tdVar.t;
                Cursor cursor2 = (Cursor) obj;
                // Each row holds a log source, a reason code and a count; rows are grouped per
                // source into DroppedEvent lists.
                while (cursor2.moveToNext()) {
                    String logSource = cursor2.getString(0);
                    int reasonCode = cursor2.getInt(1);
                    DropReason reason = DropReason.REASON_UNKNOWN;
                    // Codes 0 to 6 map to reasons in order; any other code is logged and counted
                    // as REASON_UNKNOWN.
                    if (reasonCode == 0) {
                        reason = DropReason.REASON_UNKNOWN;
                    } else if (reasonCode == 1) {
                        reason = DropReason.MESSAGE_TOO_OLD;
                    } else if (reasonCode == 2) {
                        reason = DropReason.CACHE_FULL;
                    } else if (reasonCode == 3) {
                        reason = DropReason.PAYLOAD_TOO_BIG;
                    } else if (reasonCode == 4) {
                        reason = DropReason.MAX_RETRIES_REACHED;
                    } else if (reasonCode == 5) {
                        reason = DropReason.INVALID_PAYLOD;
                    } else if (reasonCode == 6) {
                        reason = DropReason.SERVER_ERROR;
                    } else {
                        LogUtil.warning("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                    }
                    long j2 = cursor2.getLong(2);
                    // The first row for a source creates its list; later rows append to it.
                    if (!hashMap.containsKey(logSource)) {
                        hashMap.put(logSource, new ArrayList());
                    }
                    ((List) hashMap.get(logSource)).add(new DroppedEvent(j2, reason));
                }
                // HashMap iteration order is unspecified, so groups are appended to the third
                // argument's list in no set order, each with an unmodifiable list.
                for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
                    int initialValue = EventGroup.INITIAL_VALUE;
                    new ArrayList<>();
                    List unmodifiableList = Collections.unmodifiableList((List) entry2.getValue());
                    arrayList3.add(new EventGroup((String) entry2.getKey(), unmodifiableList));
                }
                long now = taskExecutor3.clock.now();
                SQLiteDatabase database = taskExecutor3.getDatabase();
                database.beginTransaction();
                GlobalLogState globalLogState;
                try {
                    // Reads the last metrics upload time from the first row of
                    // global_log_event_state inside a transaction and pairs it with the current
                    // clock time.
                    Cursor rawQuery = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        rawQuery.moveToNext();
                        globalLogState = new GlobalLogState(rawQuery.getLong(0), now);
                    } finally {
                        rawQuery.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                tdVar.s = globalLogState;
                long pageCount = taskExecutor3.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = taskExecutor3.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // Database size is page size times page count, set against
                // StoreConfig.DEFAULT.maxDbSize rather than this executor's limits.
                StorageStats storageStats = new StorageStats(pageSize * pageCount, StoreConfig.DEFAULT.maxDbSize);
                tdVar.u = new StorageInfo(storageStats);
                tdVar.v = (String) taskExecutor3.sessionId.get();
                // The snapshot is built from the values just stored on the third argument, with
                // the event groups as an unmodifiable list.
                return new EventsSnapshot((GlobalLogState) tdVar.s, Collections.unmodifiableList(arrayList3), (StorageInfo) tdVar.u, (String) tdVar.v);
            }
        }
    }

    /**
     * Logs at debug level only when the tag allows it, stores the event in a transaction through a
     * kind-1 writer, then schedules the pending item and returns null.
     */
    @Override
    public Object recordEvent() {
        EventDispatcher eventDispatcher = (EventDispatcher) this.first;
        PendingItem pendingItem = (PendingItem) this.second;
        EventRecord eventRecord = (EventRecord) this.third;
        TaskExecutor taskExecutor = (TaskExecutor) eventDispatcher.eventStore;
        Priority priority = pendingItem.priority;
        String transportName = eventRecord.transportName;
        String backendName = pendingItem.backendName;
        String tag = "TRuntime.".concat("SQLiteEventStore");
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, "Storing event with priority=" + priority + ", name=" + transportName + " for destination " + backendName);
        }
        ((Long) taskExecutor.runInTransaction(new EventStoreWriter(taskExecutor, eventRecord, pendingItem, 1))).longValue();
        // The row id is unboxed and dropped, so scheduling happens even when the insert was
        // refused with -1 for a full database.
        eventDispatcher.workScheduler.schedule(pendingItem, 1, false);
        return null;
    }

    @Override
    public Object onTaskResult(TaskResult taskResult) {
        ResultHandler resultHandler = (ResultHandler) this.first;
        AtomicBoolean atomicBoolean = (AtomicBoolean) this.second;
        TaskHolder taskHolder = (TaskHolder) this.third;
        // Success passes the value to onSuccess, and a failure with an error goes to onError.
        // Otherwise the shared flag is set: the first such call only sets it, and a later one,
        // finding it already true, completes the task nested in taskHolder with null. A completed
        // task is returned in every case.
        if (taskResult.isSuccess()) {
            resultHandler.onSuccess(taskResult.getValue());
        } else if (taskResult.getError() != null) {
            resultHandler.onError(taskResult.getError());
        } else if (atomicBoolean.getAndSet(true)) {
            ((TaskResult) ((TaskHolder) taskHolder.task).task).complete(null);
        }
        return TaskFactory.completed(null);
    }
}
