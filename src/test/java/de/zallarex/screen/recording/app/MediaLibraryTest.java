package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media library of the main screen (jobs 17-20, 22): lists, selection, trash, delete, share, zip. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** Plays MediaStore for the test: one table, files in the cache, trashed rows hidden from queries. */
    public static final class FakeMediaProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, kind TEXT, _display_name TEXT, _size INTEGER,"
                    + " duration INTEGER, relative_path TEXT, mime_type TEXT, date_added INTEGER, is_trashed INTEGER DEFAULT 0, file TEXT)");
            return true;
        }

        static String kind(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        static String byId(Uri uri) {
            return "_id = " + ContentUris.parseId(uri);
        }

        static boolean hasId(Uri uri) {
            return uri.getLastPathSegment().matches("\\d+");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String where = (hasId(uri) ? byId(uri) : "kind = '" + kind(uri) + "'") + " AND is_trashed = 0"
                    + (selection != null ? " AND (" + selection + ")" : "");
            return db.query("media", projection, where, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues v = new ContentValues(values);
            v.put("kind", kind(uri));
            v.put("file", new File(getContext().getCacheDir(), "m" + System.nanoTime()).getPath());
            return ContentUris.withAppendedId(uri, db.insert("media", null, v));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("media", values, byId(uri), null);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("media", byId(uri), null);
        }

        @Override
        public String getType(Uri uri) {
            try (Cursor c = db.query("media", new String[]{"mime_type"}, byId(uri), null, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = db.query("media", new String[]{"file"}, byId(uri), null, null, null, null)) {
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        int count(String where) {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM media WHERE " + where, null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        }
    }

    private Application app;
    private FakeMediaProvider media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.buildContentProvider(FakeMediaProvider.class).create("media").get();
        app.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("intro_done", true).apply();
    }

    private Uri add(Uri table, String name, String path, String mime, long duration, long added, String content) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, content.length());
        v.put("duration", duration);
        v.put(MediaStore.MediaColumns.DATE_ADDED, added);
        Uri uri = app.getContentResolver().insert(table, v);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri, "w")) {
            out.write(content.getBytes("UTF-8"));
        }
        return uri;
    }

    private Uri video(String name, long duration, long added) throws Exception {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "Movies/Screen Recording App/", "video/mp4", duration, added, "video " + name);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static String rowText(LinearLayout list, int index) {
        LinearLayout row = (LinearLayout) list.getChildAt(index);
        LinearLayout texts = (LinearLayout) row.getChildAt(row.getChildCount() - 1);
        return ((TextView) texts.getChildAt(0)).getText() + "|" + ((TextView) texts.getChildAt(1)).getText();
    }

    @Test
    public void listsShowARowPerEntryNewestFirst() throws Exception {
        video("old.mp4", 65000, 100);
        video("new.mp4", 3000, 200);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "other.mp4", "Movies/Other/", "video/mp4", 1000, 300, "x");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot.png", "Pictures/Screen Recording App/", "image/png", 0, 100, "png");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif", "Pictures/Screen Recording App/", "image/gif", 0, 100, "gif");
        MainActivity a = launch();
        assertEquals(2, a.recordingsList.getChildCount());
        assertEquals("new.mp4|13 B · 00:03", rowText(a.recordingsList, 0));
        assertEquals("old.mp4|13 B · 01:05", rowText(a.recordingsList, 1));
        assertEquals(1, a.screenshotsList.getChildCount());
        assertEquals(1, a.knownItems.size());
    }

    @Test
    public void deleteTrashesOrDeletesForGood() throws Exception {
        Uri first = video("a.mp4", 1000, 1);
        Uri second = video("b.mp4", 1000, 2);
        MainActivity a = launch();
        a.deleteRecording((LinearLayout) a.recordingsList.getChildAt(1), first);
        assertEquals(1, media.count("is_trashed = 1"));
        assertEquals(1, a.recordingsList.getChildCount());
        assertEquals(android.view.View.VISIBLE, a.trashBar.getVisibility());
        a.getSharedPreferences("screen_recording_app", 0).edit().putBoolean("pref_delete_permanently", true).apply();
        a.deleteMedia(null, second);
        assertEquals(0, media.count("_id = " + ContentUris.parseId(second)));
        assertEquals(0, a.recordingsList.getChildCount());
    }

    @Test
    public void rowTapsToggleSelection() throws Exception {
        Uri uri = video("a.mp4", 1000, 1);
        MainActivity a = launch();
        a.selectionMode2 = true;
        a.refreshRecordings();
        a.recordingsList.getChildAt(0).performClick();
        assertEquals("a.mp4", a.selectedRecordings.get(uri));
        assertEquals("1 selected", a.recordingsSelectionCount.getText().toString());
        a.recordingsList.getChildAt(0).performClick();
        assertTrue(a.selectedRecordings.isEmpty());
    }

    @Test
    public void selectedEntriesZipWithBothFiles() throws Exception {
        Uri a1 = video("a.mp4", 1000, 1);
        Uri a2 = video("b.mp4", 1000, 2);
        MainActivity a = launch();
        LinkedHashMap<Uri, String> entries = new LinkedHashMap<>();
        entries.put(a1, "a.mp4");
        entries.put(a2, "b.mp4");
        Uri zip = a.exportEntries(entries, "Recordings");
        ArrayList<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertEquals(java.util.Arrays.asList("Recordings/a.mp4", "Recordings/b.mp4"), names);
        assertNull(a.exportEntries(new LinkedHashMap<>(), "Recordings"));
    }

    @Test
    public void shareSendsTheUri() throws Exception {
        Uri uri = video("a.mp4", 1000, 1);
        MainActivity a = launch();
        a.shareVideo(uri);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/mp4", send.getType());
    }

    @Test
    public void rowOpensThePreviewAndInfo() throws Exception {
        Uri uri = video("a.mp4", 65000, 1);
        MainActivity a = launch();
        a.recordingsList.getChildAt(0).performClick();
        assertEquals(uri, a.lastRecordingUri);
        assertEquals("a.mp4", a.previewTitleText.getText().toString());
        assertTrue(MainActivity.isUriAccessible(a, uri));
        a.deleteMedia(null, uri);
        assertNull(a.lastRecordingUri);
        assertFalse(MainActivity.isUriAccessible(a, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99)));
    }
}
