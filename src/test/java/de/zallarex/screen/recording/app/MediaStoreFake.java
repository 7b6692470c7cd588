package de.zallarex.screen.recording.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * MediaStore as the host gives it, as Robolectric has none: one table for all collections (the uri's "media" segment),
 * a file in the cache behind each entry, trashed rows hidden from queries, folders ending in "/".
 */
public class MediaStoreFake extends ContentProvider {
    /** Set by a test: the store refuses new entries. */
    static boolean failInsert;
    SQLiteDatabase db;

    /** Registers a fresh store for the "media" authority. */
    static MediaStoreFake register() {
        return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** The file behind an entry. */
    static File file(Uri uri) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        failInsert = false;
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media TEXT, _display_name TEXT, mime_type TEXT, relative_path TEXT,"
                + " is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, duration INTEGER, _size INTEGER, date_added INTEGER)");
        return true;
    }

    static String where(Uri uri, String selection) {
        String where = uri.getLastPathSegment().matches("\\d+") ? "_id=" + ContentUris.parseId(uri)
                : "media='" + uri.getPathSegments().get(1) + "'";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** A copy of the values whose folder ends in "/", as the host stores it. */
    static ContentValues folder(ContentValues given) {
        ContentValues values = new ContentValues(given);
        String path = values.getAsString("relative_path");
        if (path != null && !path.endsWith("/")) values.put("relative_path", path + "/");
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection) + " AND is_trashed=0", args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (failInsert) throw new IllegalStateException("storage full");
        ContentValues row = folder(values);
        row.put("media", uri.getPathSegments().get(1));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", folder(values), where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        for (ContentValues row : rows(where(uri, selection), args)) {
            file(ContentUris.withAppendedId(uri, row.getAsLong("_id"))).delete();
        }
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (row(uri) == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** The rows, trashed ones too, in the order they were added. */
    List<ContentValues> rows(String where, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = db.query("files", null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The entry's row, trashed or not, or null. */
    ContentValues row(Uri uri) {
        List<ContentValues> rows = rows("_id=" + ContentUris.parseId(uri));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
