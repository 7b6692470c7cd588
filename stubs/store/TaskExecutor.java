// Stands in for the event transport's SQLite event store, which is also its synchronization guard.
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import guard.EventRecorder;
import inject.Provider;
import metrics.DropReason;
import priorities.PriorityMapper;
import records.PendingItem;
import sync.ConnectionException;
import sync.ConnectionHolder;
import transport.Encoding;

/**
 * Keeps transport events in one SQLite database and uses its transaction as the lock for critical
 * sections; unlike the library's event store, it has one schema version with no migrations, a
 * fixed week of retention and no retry when the database cannot be opened.
 */
public class TaskExecutor extends SQLiteOpenHelper implements ClientHandle, ConnectionHolder {
    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");
    public final StoreConfig limits;
    public final Clock clock;
    // Gives the app's package name, reported with the client metrics.
    public final Provider sessionId;

    public interface Clock {
        long now();
    }

    public TaskExecutor(Context context, StoreConfig limits, Clock clock, Provider sessionId) {
        super(context, "event_store.db", null, 1);
        this.limits = limits;
        this.clock = clock;
        this.sessionId = sessionId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, inline BOOLEAN NOT NULL DEFAULT 1, product_id INTEGER, pseudonymous_id TEXT, experiment_ids_clear_blob BLOB, experiment_ids_encrypted_blob BLOB)");
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER NOT NULL, sequence_num INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (event_id, sequence_num))");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        db.execSQL("INSERT INTO global_log_event_state (last_metrics_upload_ms) VALUES (?)", new Object[]{clock.now()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The store has a single schema version.
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    // The row id of the item's transport context, or null when it has none yet.
    public static Long findContextId(SQLiteDatabase db, PendingItem item) {
        String priority = String.valueOf(PriorityMapper.toValue(item.priority));
        Cursor cursor = item.extras == null
                ? db.query("transport_contexts", new String[]{"_id"}, "backend_name = ? AND priority = ? AND extras IS NULL", new String[]{item.backendName, priority}, null, null, null)
                : db.query("transport_contexts", new String[]{"_id"}, "backend_name = ? AND priority = ? AND extras = ?", new String[]{item.backendName, priority, Base64.encodeToString(item.extras, 0)}, null, null, null);
        try {
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    // Adds count to the events dropped from logSource for reason.
    public void recordDrop(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", new Object[]{logSource, reason.ordinal()});
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.ordinal()});
    }

    // Events are kept for a week.
    @Override
    public int cleanUp() {
        return getDatabase().delete("events", "timestamp_ms < ?", new String[]{String.valueOf(clock.now() - 7L * 24 * 60 * 60 * 1000)});
    }

    public Object runInTransaction(DatabaseFunction function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    // The database transaction is the guard's lock: a store that cannot be opened fails the section.
    public Object runCriticalSection(EventRecorder section) {
        try {
            // Opening is tried once, and a failure throws at once, whereas the library's store
            // keeps retrying until its critical-section timeout runs out.
            getDatabase();
        } catch (SQLiteException e) {
            throw new ConnectionException("Could not open the event store", e);
        }
        return runInTransaction(db -> section.recordEvent());
    }
}
