/*
 * Robolectric tests that drive MainActivity's media lists against a MediaStoreFake registered
 * fresh in setUp. Each test seeds rows through add or video, launches the activity, and then
 * clicks views or popup-menu items. It checks the visible rows, the activity's fields and the
 * fake's rows filtered by SQL-like conditions. The helpers latestDialog and positive idle the main
 * looper so that dialogs and follow-up work posted by a click have run before anything is read.
 * Rows are seeded before launch because the assertions right after launch expect them to be listed
 * already.
 */
package de.zallarex.screen.recording.app;

import static de.zallarex.screen.recording.app.ServiceRecordingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/** The media library of the main screen: lists, row menus, selection, zip, merge order, trash, rename, share, player, import. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /**
     * The shared application context; the content resolver, preference writes and zip reads all go
     * through it.
     */
    private Application app;
    /**
     * The fake store for the current test; its rows(condition) query is how the tests check
     * trashed or deleted entries.
     */
    private MediaStoreFake media;

    /**
     * Runs before every test, so each test starts with a newly registered fake and the intro
     * preference already written.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        media = MediaStoreFake.register();
        // Written to the same preferences file that later tests change, and written before any
        // launch so the launched activity already sees it.
        app.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("intro_done", true).apply();
    }

    /**
     * Inserts one media row and then writes its bytes, so the resolver can open the stream
     * afterwards. SIZE is set to content.length, which is what the rows show. For example,
     * video("new.mp4") stores "video new.mp4", which is 13 bytes and appears as "13 B". The
     * duration is in milliseconds.
     */
    private Uri add(Uri table, String name, String path, String mime, long duration, long added, byte[] content) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, content.length);
        v.put("duration", duration);
        v.put(MediaStore.MediaColumns.DATE_ADDED, added);
        Uri uri = app.getContentResolver().insert(table, v);
        // The row must exist before its output stream can be opened, because the URI returned by
        // insert is what gets written.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri, "w")) {
            out.write(content);
        }
        return uri;
    }

    /**
     * Puts a recording in the app's Movies folder. Its content is "video " plus the name, so its
     * size is 6 plus the length of the name, for example 11 B for "a.mp4".
     */
    private Uri video(String name, long duration, long added) throws Exception {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "Movies/Screen Recording App/", "video/mp4", duration, added, ("video " + name).getBytes());
    }

    /**
     * setup() takes the launcher-started activity through its whole start sequence, so lists and
     * views are ready when it returns.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Reads a list row as "name|details". The last child of the row is the text column; its first
     * TextView is the title and its second is the size line.
     */
    private static String rowText(LinearLayout list, int index) {
        LinearLayout row = (LinearLayout) list.getChildAt(index);
        LinearLayout texts = (LinearLayout) row.getChildAt(row.getChildCount() - 1);
        return ((TextView) texts.getChildAt(0)).getText() + "|" + ((TextView) texts.getChildAt(1)).getText();
    }

    /**
     * Only the two videos in Movies/Screen Recording App/ are listed; other.mp4 in Movies/Other is
     * left out. new.mp4 (added 200) comes before old.mp4 (added 100). Durations render as mm:ss,
     * so 3000 ms gives 00:03 and 65000 ms gives 01:05. The GIF is kept out of both the screenshot
     * rows and the screenshots collection.
     */
    @Test
    public void listsShowARowPerEntryNewestFirst() throws Exception {
        video("old.mp4", 65000, 100);
        video("new.mp4", 3000, 200);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "other.mp4", "Movies/Other/", "video/mp4", 1000, 300, "x".getBytes());
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot.png", "Pictures/Screen Recording App/", "image/png", 0, 100, "png".getBytes());
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif", "Pictures/Screen Recording App/", "image/gif", 0, 100, "gif".getBytes());
        MainActivity a = launch();
        assertEquals(2, a.recordingsList.getChildCount());
        assertEquals("new.mp4|13 B · 00:03", rowText(a.recordingsList, 0));
        assertEquals("old.mp4|13 B · 01:05", rowText(a.recordingsList, 1));
        assertEquals(1, a.screenshotsList.getChildCount());
        assertEquals(1, a.screenshots.size());
    }

    @Test
    public void rowMenuDeleteTrashesRestoresOrDeletesForGood() throws Exception {
        video("a.mp4", 1000, 1);
        Uri second = video("b.mp4", 1000, 2);
        MainActivity a = launch();
        // Newest first puts a.mp4 (added 1) at index 1. Menu item 4 moves it to the trash, which
        // removes its row and shows the trash bar.
        rowMenu(a.recordingsList, 1, 4);
        assertEquals(1, media.rows("is_trashed = 1").size());
        assertEquals(1, a.recordingsList.getChildCount());
        assertEquals(View.VISIBLE, a.trashBar.getVisibility());
        a.findViewById(R.id.trashRestoreButton).performClick();
        assertEquals(0, media.rows("is_trashed = 1").size());
        assertEquals(2, a.recordingsList.getChildCount());
        assertEquals(View.GONE, a.trashBar.getVisibility());
        // With this preference set, the same menu item removes b.mp4's row from the store instead
        // of trashing it, and the trash bar stays hidden.
        a.getSharedPreferences("screen_recording_app", 0).edit().putBoolean("pref_delete_permanently", true).apply();
        rowMenu(a.recordingsList, 0, 4);
        assertEquals(0, media.rows("_id = " + ContentUris.parseId(second)).size());
        assertEquals(1, a.recordingsList.getChildCount());
        assertEquals(View.GONE, a.trashBar.getVisibility());
    }

    @Test
    public void selectionTogglesZipsAndDeletes() throws Exception {
        Uri first = video("a.mp4", 1000, 1);
        video("b.mp4", 1000, 2);
        MainActivity a = launch();
        a.findViewById(R.id.selectRecordingsButton).performClick();
        a.recordingsList.getChildAt(1).performClick();
        assertEquals("a.mp4", a.selectedRecordings.get(first));
        assertEquals("1 selected", a.recordingsSelectionCount.getText().toString());
        a.recordingsList.getChildAt(1).performClick();
        assertTrue(a.selectedRecordings.isEmpty());
        // Select all toggles: all, then none, then all again.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.recordingsSelectAllButton).performClick();
        assertEquals("2 selected", a.recordingsSelectionCount.getText().toString());

        // Zipping completes after the click, so the test waits for the started activity. That
        // activity carries an ACTION_SEND in EXTRA_INTENT whose stream is the zip. Entries sit
        // under "Recordings/" in list order, newest first, and sharing ends selection mode.
        a.findViewById(R.id.recordingsShareZipButton).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertEquals(java.util.Arrays.asList("Recordings/b.mp4", "Recordings/a.mp4"), names);
        assertEquals(View.GONE, a.recordingsSelectionBar.getVisibility());
        // Back leaves selection mode and keeps the screen.
        a.findViewById(R.id.selectRecordingsButton).performClick();
        a.onBackPressed();
        assertEquals(View.GONE, a.recordingsSelectionBar.getVisibility());
        assertFalse(a.isFinishing());

        // Deleting the selection needs the confirm dialog's positive button. Afterwards both rows
        // are trashed rather than removed, and the selection bar is hidden.
        a.findViewById(R.id.selectRecordingsButton).performClick();
        a.findViewById(R.id.recordingsSelectAllButton).performClick();
        a.findViewById(R.id.recordingsDeleteSelectedButton).performClick();
        positive(latestDialog());
        await(() -> a.recordingsList.getChildCount() == 0);
        assertEquals(2, media.rows("is_trashed = 1").size());
        assertEquals(View.GONE, a.recordingsSelectionBar.getVisibility());
    }

    /**
     * The screenshot list follows the same selection flow as recordings, with zip entries under
     * "Screenshots/". Both sharing and confirmed deletion leave selection mode.
     */
    @Test
    public void screenshotSelectionZipsThenDeletes() throws Exception {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot.png", "Pictures/Screen Recording App/", "image/png", 0, 1, "png".getBytes());
        MainActivity a = launch();
        a.findViewById(R.id.screenshotsSelectButton).performClick();
        a.screenshotsList.getChildAt(0).performClick();
        assertEquals("1 selected", a.screenshotsSelectionCount.getText().toString());
        a.findViewById(R.id.screenshotsShareZipButton).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            assertEquals("Screenshots/shot.png", in.getNextEntry().getName());
        }
        assertFalse(a.screenshotSelectionMode);
        a.findViewById(R.id.screenshotsSelectButton).performClick();
        a.findViewById(R.id.screenshotsSelectAllButton).performClick();
        a.findViewById(R.id.screenshotsDeleteSelectedButton).performClick();
        positive(latestDialog());
        await(() -> a.screenshotsList.getChildCount() == 0);
        assertEquals(View.GONE, a.screenshotsSelectionBar.getVisibility());
    }

    /**
     * Each list has its own delete-all button behind a confirm dialog. The result is two trashed
     * rows, the MP4 and the PNG, while the GIF is not trashed.
     */
    @Test
    public void deleteAllEmptiesEachListButKeepsGifExports() throws Exception {
        video("a.mp4", 1000, 1);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot.png", "Pictures/Screen Recording App/", "image/png", 0, 1, "png".getBytes());
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif", "Pictures/Screen Recording App/", "image/gif", 0, 1, "gif".getBytes());
        MainActivity a = launch();
        a.findViewById(R.id.recordingsDeleteAllButton).performClick();
        positive(latestDialog());
        await(() -> a.recordingsList.getChildCount() == 0);
        a.findViewById(R.id.screenshotsDeleteAllButton).performClick();
        positive(latestDialog());
        await(() -> a.screenshotsList.getChildCount() == 0);
        assertEquals(2, media.rows("is_trashed = 1").size());
        assertEquals(1, media.rows("mime_type = 'image/gif' AND is_trashed = 0").size());
    }

    /**
     * The merge dialog's view is a ScrollView holding a column whose second child holds one row
     * per selected clip. Each row's first child is a "position. name" label and its third child is
     * the control that is clicked.
     */
    @Test
    public void mergeTakesTheChosenOrder() throws Exception {
        video("a.mp4", 1000, 1);
        video("b.mp4", 1000, 2);
        MainActivity a = launch();
        a.findViewById(R.id.selectRecordingsButton).performClick();
        a.findViewById(R.id.recordingsSelectAllButton).performClick();
        a.findViewById(R.id.recordingsMergeButton).performClick();
        AlertDialog d = latestDialog();
        LinearLayout rows = (LinearLayout) ((LinearLayout) ((android.widget.ScrollView) shadowOf(d).getView()).getChildAt(0)).getChildAt(1);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("1. a.mp4", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("2. b.mp4", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        positive(d);
        assertFalse(a.recordingSelectionMode);
    }

    /**
     * A 3,000,000 ms clip is 50 minutes long. The registered MediaInfo gives the fake player that
     * duration with no preparation delay, and menu item 1 plays the recording.
     */
    @Test
    public void rowMenuPlayPlaysSeeksAndPauses() throws Exception {
        Uri uri = video("a.mp4", 3000000, 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000000, 0));
        MainActivity a = launch();
        rowMenu(a.recordingsList, 0, 1);
        // The host hands the preview its surface.
        a.previewTexture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Preparation only runs once the surface is available and the looper is idled, after which
        // playback has started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.playerPrepared);
        assertTrue(a.mediaPlayer.isPlaying());
        // About 2.6 s of play shows 0:02, since whole seconds are shown. After the forward click
        // and 300 ms more, the label reads 0:12, about ten seconds on, and seekPending has
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("0:02", a.currentTimeLabel.getText().toString());
        a.findViewById(R.id.forwardButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(a.seekPending);
        assertEquals("0:12", a.currentTimeLabel.getText().toString());
        // Pausing switches the toggle's label to the restart text, not a plain play label.
        a.playToggleButton.performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(a.getString(R.string.play_btn_restart), a.playToggleButton.getText().toString());
        // A drag released near the end of this 50-minute clip.
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(a.previewSeekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(a.previewSeekBar);
        a.previewSeekBar.setProgress(900);
        drag.onStopTrackingTouch(a.previewSeekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the bar at progress 900 seeks to 900/1000 of 3,000,000 ms, which is 2,700,000
        // ms and shows as 45:00. The player's position must match exactly.
        assertEquals("45:00", a.currentTimeLabel.getText().toString());
        assertEquals(2700000, a.mediaPlayer.getCurrentPosition());
    }

    /**
     * Clicking a row opens its preview. The rename dialog's field holds the name without its
     * extension, "a", and after an idle it has focus with the soft keyboard shown.
     */
    @Test
    public void previewRenameRefusesAnEmptyName() throws Exception {
        Uri uri = video("a.mp4", 1000, 1);
        MainActivity a = launch();
        a.recordingsList.getChildAt(0).performClick();
        a.findViewById(R.id.summaryRenameButton).performClick();
        AlertDialog d = latestDialog();
        EditText input = (EditText) shadowOf(d).getView();
        assertEquals("a", input.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.hasFocus() && shadowOf(a.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
        // A name made only of spaces disables the confirm button. "clip" keeps the .mp4 extension,
        // and the store, the preview title and the row all show clip.mp4.
        input.setText("  ");
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.setText("clip");
        positive(d);
        assertEquals("clip.mp4", a.getDisplayName(uri, null));
        assertEquals("clip.mp4", a.previewTitleText.getText().toString());
        assertEquals("clip.mp4", rowText(a.recordingsList, 0).split("\\|")[0]);
    }

    @Test
    public void screenshotRowOpensAndItsMenuEditsSharesDetailsAndRenames() throws Exception {
        // A real 4×2 PNG is stored so the thumbnail can decode. Being wider than tall, it is
        // fitted whole with FIT_CENTER. The thumbnail is filled in after launch, which is why the
        // test waits for it.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 2, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Uri shot = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot.png", "Pictures/Screen Recording App/", "image/png", 0, 1, png.toByteArray());
        MainActivity a = launch();
        // The thumbnail of a landscape image is fitted whole.
        android.widget.ImageView thumb = (android.widget.ImageView) ((LinearLayout) a.screenshotsList.getChildAt(0)).getChildAt(0);
        await(() -> thumb.getDrawable() != null);
        assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, thumb.getScaleType());
        // Clicking a screenshot row opens it with ACTION_VIEW on its own URI instead of a preview.
        a.screenshotsList.getChildAt(0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shot, view.getData());
        // Menu item 1 opens a dialog titled with the file name, and its positive button leads to
        // the image editor dialog.
        rowMenu(a.screenshotsList, 0, 1);
        assertEquals("shot.png", shadowOf(latestDialog()).getTitle().toString());
        positive(latestDialog());
        assertEquals(a.getString(R.string.image_editor_title), shadowOf(latestDialog()).getTitle().toString());
        // Item 3 is the Share entry. The started activity wraps a send of the image itself, typed
        // image/png.
        rowMenu(a.screenshotsList, 0, 3);
        assertEquals(a.getString(R.string.share_button), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(3).getTitle().toString());
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(shot, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Item 5 is the details dialog; its third row shows the decoded size as width×height.
        rowMenu(a.screenshotsList, 0, 5);
        LinearLayout info = (LinearLayout) shadowOf(latestDialog()).getView();
        assertEquals("4×2", ((TextView) ((LinearLayout) info.getChildAt(2)).getChildAt(1)).getText().toString());
        // Item 2 renames; "pic" keeps the .png extension in the store and in the row.
        rowMenu(a.screenshotsList, 0, 2);
        AlertDialog d = latestDialog();
        ((EditText) shadowOf(d).getView()).setText("pic");
        positive(d);
        assertEquals("pic.png", a.getDisplayName(shot, null));
        assertEquals("pic.png", rowText(a.screenshotsList, 0).split("\\|")[0]);
    }

    /**
     * The picked files live in Downloads. Imported rows show 0 B, and the video shows 00:00,
     * regardless of the bytes written. The image row has no duration part.
     */
    @Test
    public void menuImportListsThePickedVideoAndImage() throws Exception {
        Uri clip = add(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "trip.mp4", "Download/", "video/mp4", 0, 1, "vid".getBytes());
        Uri photo = add(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "cat.png", "Download/", "image/png", 0, 1, "img".getBytes());
        MainActivity a = launch();
        a.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuPanel).getVisibility());
        pick(a, R.id.menuImportVideosButton, clip);
        await(() -> a.recordingsList.getChildCount() == 1);
        assertEquals("trip.mp4|0 B · 00:00", rowText(a.recordingsList, 0));
        pick(a, R.id.menuImportImagesButton, photo);
        await(() -> a.screenshotsList.getChildCount() == 1);
        assertEquals("cat.png|0 B", rowText(a.screenshotsList, 0));
    }

    /**
     * Clicks an import button and answers its pending ACTION_OPEN_DOCUMENT request with RESULT_OK
     * and a ClipData holding the one picked URI, which is the form the import reads.
     */
    private static void pick(MainActivity a, int button, Uri picked) {
        a.findViewById(button).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", picked));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Idles first so that a dialog posted by the previous click is already shown when the latest
     * one is read.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the confirm handler's posted work has run before the caller
     * asserts.
     */
    private static void positive(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long click opens the row's popup, and the item is triggered by id. In these tests, 1 plays
     * or opens, 2 renames, 3 shares, 4 deletes and 5 shows details.
     */
    private static void rowMenu(LinearLayout list, int row, int item) {
        list.getChildAt(row).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void rowOpensThePreviewWhoseButtonsShowInfoShareAndOptions() throws Exception {
        Uri uri = video("a.mp4", 65000, 1);
        MainActivity a = launch();
        // Clicking a row sets lastRecordingUri and the preview title. The size and duration line
        // ("11 B · 01:05" for a.mp4) is filled in after the click, so the test waits for it.
        a.recordingsList.getChildAt(0).performClick();
        assertEquals(uri, a.lastRecordingUri);
        assertEquals("a.mp4", a.previewTitleText.getText().toString());
        await(() -> "11 B · 01:05".equals(a.hudTextView.getText().toString()));
        // The info dialog's third row holds the duration value.
        a.findViewById(R.id.summaryInfoButton).performClick();
        LinearLayout info = (LinearLayout) shadowOf(latestDialog()).getView();
        assertEquals("01:05", ((TextView) ((LinearLayout) info.getChildAt(2)).getChildAt(1)).getText().toString());
        // Share first shows a choice list, and item 0 sends the video file itself as video/mp4.
        a.findViewById(R.id.summaryShareButton).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/mp4", send.getType());
        // The preview's options are the row menu; its Delete leaves the preview's own buttons in place.
        a.findViewById(R.id.summaryOptionsButton).performClick();
        // Item 4 from the options popup trashes the clip, clears lastRecordingUri and hides the
        // preview section, while previewButtons stays attached to its parent.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(4, 0);
        assertNotNull(a.previewButtons.getParent());
        assertNull(a.lastRecordingUri);
        assertEquals(View.GONE, a.previewSection.getVisibility());
        assertEquals(1, media.rows("is_trashed = 1").size());
    }
}
