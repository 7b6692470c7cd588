/*
 * Each test starts from a MainActivity built after MediaStoreFake.register(), with an 8-second
 * 960x540 clip and a 40x20 red/blue image inserted through the content resolver. Video metadata,
 * frames and tracks come from Robolectric's retriever and extractor shadows, keyed by the clip's
 * data source, and are reset after each test. Editor actions are driven by clicking dialog items
 * and buttons. Exports run on worker threads, so waitFor alternates advancing the main looper with
 * short real sleeps until an entry, toast or dialog title appears. The closing tests call
 * listeners and helpers directly to check naming, range limits, split margins and crop arithmetic.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.CropTransform;
import app.listeners.RecordingUtils;
import app.listeners.SeekBarLimitListener;
import app.listeners.SeekBarLowerLimitListener;
import app.listeners.ViewClickListener;
import app.listeners.CropOverlayView;
import app.listeners.BoundsCallback;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video and image editors, GIF export and frame saving, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    /**
     * Used as the retriever's duration metadata, as the time of the last frame, as the editors'
     * duration argument and as the seek bar maximum; the split limits below are measured from it.
     */
    static final long DURATION_MS = 8000L;

    MainActivity activity;
    Uri video;
    Uri image;

    @Before
    public void setUp() throws Exception {
        // Called first, ahead of building the activity and inserting the two test items.
        MediaStoreFake.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        video = addVideo("clip.mp4", 300_000);
        image = addImage("shot.png", halves(Color.RED, Color.BLUE, 40, 20));
    }

    @After
    public void tearDown() {
        // The shadows hold static tables keyed by data source; clearing them keeps one test's
        // frames and tracks out of the next.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaExtractor.reset();
    }

    /** A small MP4 (ftyp box, then an mdat of size bytes) whose frames the retriever shadow hands out. */
    Uri addVideo(String name, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", "video/mp4");
        // insert returns the new row's uri; writing through openOutputStream fills the item that
        // later reads and DataSource lookups refer to.
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
            byte[] mdat = new byte[size];
            mdat[2] = (byte) (size >> 8);
            mdat[3] = (byte) size;
            mdat[4] = 'm';
            mdat[5] = 'd';
            mdat[6] = 'a';
            mdat[7] = 't';
            out.write(mdat);
        }
        // A DataSource built from the same context and uri is the key the shadow matches when the
        // app sets this uri as its source.
        DataSource source = DataSource.toDataSource(activity, uri);
        // With a duration of 8000 and a size of 960x540, the GIF test's 480x270 and the frame
        // test's width of 960 follow from these values.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MS));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "960");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "540");
        // Frames every 100 ms from 0 through 8000 inclusive, 81 in all; addFrame takes
        // microseconds, hence the factor 1000. Each frame is green on its left half and white on
        // its right.
        for (long ms = 0; ms <= DURATION_MS; ms += 100) {
            ShadowMediaMetadataRetriever.addFrame(source, ms * 1000L, halves(Color.GREEN, Color.WHITE, 960, 540));
        }
        return uri;
    }

    Uri addImage(String name, Bitmap bitmap) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /**
     * Columns below width / 2 get the left colour: with width 40, columns 0 to 19 are left and 20
     * to 39 right; for an odd width the right side gets the extra column.
     */
    static Bitmap halves(int left, int right, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        return bitmap;
    }

    /** The published entry of that name in a collection, or null. */
    Uri entry(Uri collection, String name) {
        // is_pending=0 leaves out rows still being written, so waiting for entry(...) != null only
        // ends once an export has published its file; with several matches the first row returned
        // wins.
        try (Cursor c = activity.getContentResolver().query(collection, new String[]{"_id"}, "_display_name=? AND is_pending=0", new String[]{name}, null)) {
            return c.moveToFirst() ? ContentUris.withAppendedId(collection, c.getLong(0)) : null;
        }
    }

    int count(Uri collection) {
        try (Cursor c = activity.getContentResolver().query(collection, null, null, null, null)) {
            // Counts every row in the collection, pending or published.
            return c.getCount();
        }
    }

    byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper while the app's worker threads go on, until done. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // At most 400 rounds of 50 ms looper time plus 5 ms real sleep, so up to 20 s of simulated
        // time; the condition is read once more after the loop so a timeout fails with a message.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog button's click goes through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, the root itself first, children in index order; returns the first view of the
     * type or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the video editor of the test clip and picks a tool. */
    void pickTool(int index) {
        activity.showEditorMenu(DURATION_MS, video, "clip.mp4");
        shadowOf(latestDialog()).clickOnItem(index);
    }

    @Test
    public void muteExportsThroughTheTransformerWithProgressToANewEntry() throws Exception {
        // Tool 3 is mute, which shows a progress dialog at once; the bar is looked up while that
        // dialog's view is still there.
        pickTool(3);
        AlertDialog progress = latestDialog();
        assertTrue(progress.isShowing());
        ProgressBar bar = find(shadowOf(progress).getView(), ProgressBar.class);
        waitFor(() -> !progress.isShowing());
        // The bar ends at 100, and the published -muted entry holds exactly the source bytes.
        assertEquals(100, bar.getProgress());
        assertArrayEquals(read(video), read(entry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip-muted.mp4")));
    }

    @Test
    public void cancelStopsTheExportAndLeavesNoEntry() throws Exception {
        // A 16 MB clip replaces the default one; before is counted after this insert, so only rows
        // added by the export could change it.
        video = addVideo("long.mp4", 16_000_000);
        int before = count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        pickTool(3);
        AlertDialog progress = latestDialog();
        click(progress, AlertDialog.BUTTON_NEGATIVE);
        // Twenty rounds of 100 ms looper time and 10 ms real sleep give the worker time to see the
        // cancel and clean up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(progress.isShowing());
        assertEquals(before, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // Leftovers are searched in the external cache dir, or in the internal one when there is
        // none; any name starting with edit_ fails the test with that name.
        File[] temps = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir().listFiles() : activity.getCacheDir().listFiles();
        for (File temp : temps) {
            assertFalse(temp.getName(), temp.getName().startsWith("edit_"));
        }
    }

    @Test
    public void rotateSpeedAndMergeEachWriteTheirEntry() throws Exception {
        // Rotate (choice 0) and speed (choice 4) go through their menus; the merge runs by calling
        // its click listener directly with both clips and names.
        pickTool(4);
        shadowOf(latestDialog()).clickOnItem(0);
        pickTool(6);
        shadowOf(latestDialog()).clickOnItem(4);
        Uri second = addVideo("other.mp4", 1000);
        new app.listeners.MediaDialogClickListener(activity, new java.util.ArrayList<>(java.util.List.of(video, second)),
                new java.util.ArrayList<>(java.util.List.of("clip.mp4", "other.mp4")), 1).onClick(null, 0);
        // Each name is awaited in turn; since each wait only checks that its entry exists, the
        // exports may finish in any order.
        for (String name : new String[]{"clip-rotated-right.mp4", "clip-speed.mp4", "clip-merged.mp4"}) {
            waitFor(() -> entry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name) != null);
        }
    }

    @Test
    public void trimCopiesTheRangeIntoANewEntry() throws Exception {
        // Gives the extractor shadow a 960x540 AVC track with 4096 sample bytes for this clip.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 960, 540);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, video, null), format, new byte[4096]);
        pickTool(0);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Completion is detected by the preview_trimmed toast, then the entry is checked to be
        // non-empty.
        waitFor(() -> activity.getString(R.string.preview_trimmed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(read(entry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip-trimmed.mp4")).length > 0);
    }

    @Test
    public void gifExportWritesAnAnimatedGif() throws Exception {
        activity.showGifDialog(DURATION_MS, video, "clip.mp4");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Done once the latest dialog carries the gif_saved title.
        waitFor(() -> activity.getString(R.string.gif_saved_title).equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        byte[] gif = read(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif"));
        // A GIF opens with its six-byte signature; bytes 6 to 9 hold the logical screen width and
        // height, each little-endian.
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        // 960x540 fits into 480 on its longest side; 5 s at the middle rate of 10 fps is 50 frames.
        assertEquals(480, (gif[6] & 0xFF) | (gif[7] & 0xFF) << 8);
        assertEquals(270, (gif[8] & 0xFF) | (gif[9] & 0xFF) << 8);
        int frames = 0;
        // Each frame's graphic control extension begins with the pair 0x21 0xF9, so counting that
        // pair counts frames.
        for (int i = 0; i + 1 < gif.length; i++) {
            if ((gif[i] & 0xFF) == 0x21 && (gif[i + 1] & 0xFF) == 0xF9) {
                frames++;
            }
        }
        assertEquals(50, frames);
        // BitmapFactory decodes the first frame; the green and white halves survive the scaling,
        // checked near each edge at x 10 and 470.
        Bitmap first = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertEquals(Color.GREEN, first.getPixel(10, 100));
        assertEquals(Color.WHITE, first.getPixel(470, 100));
    }

    @Test
    public void gifCancelDeletesThePartialGif() throws Exception {
        // Positive starts the export and negative on the progress dialog that follows cancels it;
        // the flag is set at once, and two seconds of looper time pass before the check for the
        // GIF.
        activity.showGifDialog(DURATION_MS, video, "clip.mp4");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.gifCancelled);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif"));
    }

    @Test
    public void savingAFrameWritesAPngOrAJpg() throws Exception {
        // true yields a PNG and false a JPEG; each save ends with one toast, so the counts 1 and 2
        // mark each finish.
        activity.saveMiddleFrame(video, true, false);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        activity.saveMiddleFrame(video, false, false);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.snackbar_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // Rows are sorted by _id, so the PNG from the first call comes first; it keeps the full
        // 960-pixel frame width.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "mime_type", "_display_name"}, "_display_name LIKE 'Frame-%'", null, "_id")) {
            assertTrue(c.moveToNext());
            assertEquals("image/png", c.getString(1));
            Bitmap png = decode(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            assertEquals(960, png.getWidth());
            assertEquals(Color.GREEN, png.getPixel(10, 10));
            assertTrue(c.moveToNext());
            assertEquals("image/jpeg", c.getString(1));
            assertTrue(c.getString(2).endsWith(".jpg"));
        }
    }

    @Test
    public void cutSplitMirrorCompressCropAndFilterEachWriteTheirEntry() throws Exception {
        // Cut and split confirm their dialogs, mirror and compress pick a choice, crop waits for
        // its overlay before confirming, and the filter waits for its picker's title before
        // choosing row 1.
        pickTool(1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        pickTool(2);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        pickTool(5);
        shadowOf(latestDialog()).clickOnItem(0);
        pickTool(9);
        shadowOf(latestDialog()).clickOnItem(1);
        pickTool(7);
        waitFor(() -> find(shadowOf(latestDialog()).getView(), CropOverlayView.class) != null);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        pickTool(10);
        waitFor(() -> activity.getString(R.string.filter_title).equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        AlertDialog picker = latestDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(1).performClick();
        click(picker, AlertDialog.BUTTON_POSITIVE);
        // Split writes two entries, so seven names are awaited for six tools.
        for (String name : new String[]{"clip-cut.mp4", "clip_split_1.mp4", "clip_split_2.mp4", "clip-mirrored-h.mp4",
                "clip-compressed.mp4", "clip-cropped.mp4", "clip-filtered.mp4"}) {
            waitFor(() -> entry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name) != null);
        }
    }

    /** The item handed to the next share chooser. */
    Intent nextShare() throws Exception {
        // A one-element array lets the lambda keep the chooser it finds; each poll takes the next
        // started activity, skipping any that is not a chooser.
        Intent[] chooser = {null};
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) chooser[0] = started;
            return chooser[0] != null;
        });
        // The item shared is the chooser's wrapped EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void summaryShareSendsAGifAFrameOrTheAudio() throws Exception {
        // An AAC stereo track at 44.1 kHz is registered for the clip so sharing the audio has a
        // track to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, video, null), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[4096]);
        activity.openMediaPreview(video, "clip.mp4", false);
        View share = activity.findViewById(R.id.summaryShareButton);
        share.performClick();
        // Share item 1 runs the GIF flow: its options dialog, then the saved dialog, whose
        // positive button hands the GIF to a chooser.
        shadowOf(latestDialog()).clickOnItem(1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> activity.getString(R.string.gif_saved_title).equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent gif = nextShare();
        assertEquals("image/gif", gif.getType());
        assertEquals(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "clip.gif"), gif.getParcelableExtra(Intent.EXTRA_STREAM));
        share.performClick();
        // Item 2 shares a PNG frame at the clip's full width; item 4 shares the audio as
        // audio/mp4.
        shadowOf(latestDialog()).clickOnItem(2);
        Intent frame = nextShare();
        assertEquals("image/png", frame.getType());
        assertEquals(960, decode(frame.getParcelableExtra(Intent.EXTRA_STREAM)).getWidth());
        share.performClick();
        shadowOf(latestDialog()).clickOnItem(4);
        Intent audio = nextShare();
        assertEquals("audio/mp4", audio.getType());
        assertTrue(read(audio.getParcelableExtra(Intent.EXTRA_STREAM)).length > 0);
    }

    @Test
    public void imageCompressAndCropSaveTheirImages() throws Exception {
        // The image is 40x20; editor item 3, then choice 1, writes shot-compressed.jpg, here at
        // half width, 20.
        activity.openEditor(image, "shot.png", true);
        shadowOf(latestDialog()).clickOnItem(3);
        shadowOf(latestDialog()).clickOnItem(1);
        waitFor(() -> entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-compressed.jpg") != null);
        assertEquals(20, decode(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-compressed.jpg")).getWidth());
        activity.openEditor(image, "shot.png", true);
        shadowOf(latestDialog()).clickOnItem(1);
        waitFor(() -> find(shadowOf(latestDialog()).getView(), CropOverlayView.class) != null);
        AlertDialog dialog = latestDialog();
        CropOverlayView overlay = find(shadowOf(dialog).getView(), CropOverlayView.class);
        // With a 400x200 view area and a 200x200 crop at its left, the fractions are 0, 0, 0.5, 1,
        // so the 40x20 picture crops to its 20x20 red half.
        overlay.bounds.set(0, 0, 400, 200);
        overlay.cropRect.set(0, 0, 200, 200);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-cropped.png") != null);
        Bitmap left = decode(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-cropped.png"));
        assertEquals(20, left.getWidth());
        assertEquals(Color.RED, left.getPixel(15, 15));
    }

    @Test
    public void imageEditorRotatesTheScreenshotFromItsEditIntent() throws Exception {
        // The uri goes in as a string extra; the activity built with this intent opens the image
        // editor itself, so no openEditor call is made.
        Intent edit = new Intent(MainActivity.ACTION_EDIT_SCREENSHOT).putExtra(MainActivity.EXTRA_EDIT_SCREENSHOT_URI, image.toString());
        activity = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        // Editor item 0, then item 0 of its rotate choices, writes the -rotated-right file.
        shadowOf(latestDialog()).clickOnItem(0);
        shadowOf(latestDialog()).clickOnItem(0);
        waitFor(() -> entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-rotated-right.png") != null);
        Bitmap rotated = decode(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-rotated-right.png"));
        // A quarter turn clockwise: the left (red) half comes on top.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(10, 5));
        assertEquals(Color.BLUE, rotated.getPixel(10, 35));
    }

    @Test
    public void imageFilterSavesTheFilteredImage() throws Exception {
        activity.openEditor(image, "shot.png", true);
        // Item 4 opens the filter picker; the first child of its content view holds the rows.
        shadowOf(latestDialog()).clickOnItem(4);
        waitFor(() -> activity.getString(R.string.filter_title).equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        AlertDialog picker = latestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        rows.getChildAt(1).performClick();
        click(picker, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-filtered.png") != null);
        Bitmap gray = decode(entry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shot-filtered.png"));
        // Equal channels mean grey; a value strictly between 0 and 255 shows the red half became a
        // mid grey, not black or white.
        int red = gray.getPixel(5, 5);
        assertEquals(Color.red(red), Color.green(red));
        assertEquals(Color.green(red), Color.blue(red));
        assertTrue(Color.red(red) > 0 && Color.red(red) < 255);
    }

    @Test
    public void anExportErrorShowsItsMessage() throws Exception {
        // Row 999 was never inserted, so the mute export fails and the toast shows
        // edit_video_error_detail with the uri.
        Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999);
        activity.showEditorMenu(DURATION_MS, gone, "gone.mp4");
        shadowOf(latestDialog()).clickOnItem(3);
        AlertDialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.edit_video_error_detail, gone.toString()), ShadowToast.getTextOfLatestToast());
        assertNull(entry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "gone-muted.mp4"));
    }

    // ---- rules ----

    @Test
    public void outputNamesKeepTheBaseAndTagIt() {
        // Only the last extension gives way to the tag; a name whose only dot leads it is kept
        // whole; a blank name falls back to screen-recording; each result here ends in .mp4.
        assertEquals("clip.final-rot90.mp4", RecordingUtils.buildExportFileName("clip.final.mp4", "rot90"));
        assertEquals(".hidden-cut.mp4", RecordingUtils.buildExportFileName(".hidden", "cut"));
        assertEquals("screen-recording-muted.mp4", RecordingUtils.buildExportFileName(" ", "muted"));
        activity.buildOutputFileName();
        // The generated name is Recording_, eight digits, an underscore, six digits and .mp4.
        assertTrue(activity.outputFileName, activity.outputFileName.matches("Recording_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void gifRangeKeepsHalfASecondBetweenItsEnds() {
        // The single-element arrays are the shared start and end the listeners write; the two task
        // objects are only collaborators handed to them.
        long[] start = {0L};
        long[] end = {3000L};
        app.listeners.UiTask labels = new app.listeners.UiTask(activity, new TextView(activity), start, new TextView(activity), end, 2);
        app.listeners.SeekDebounceTask frames = new app.listeners.SeekDebounceTask(activity, new Runnable[1], start, new long[1],
                java.util.concurrent.Executors.newSingleThreadExecutor(), video, 1, 1, new android.widget.ImageView(activity), 1);
        SeekBar bar = new SeekBar(activity);
        bar.setMax((int) DURATION_MS);
        // Dragging start to 2900 with end at 3000 clamps start to end minus 500, so 2500.
        new SeekBarLimitListener(end, start, labels, frames).onProgressChanged(bar, 2900, true);
        assertEquals(2500L, start[0]);
        // Dragging end to 2600 with start now at 2500 clamps end to start plus 500, so 3000.
        new SeekBarLowerLimitListener(start, DURATION_MS, end, labels, frames).onProgressChanged(bar, 2600, true);
        assertEquals(3000L, end[0]);
    }

    @Test
    public void splitNeedsHalfASecondFromBothEnds() {
        // A split at 300 ms lies within 500 ms of the start and one at 7600 ms within 500 ms of
        // the end; both are refused, and the count of 2 shows each click toasted once.
        new app.listeners.ChoiceClickListener(activity, video, "clip.mp4", new long[]{300L}, DURATION_MS).onClick(null, 0);
        assertEquals(activity.getString(R.string.edit_not_possible), ShadowToast.getTextOfLatestToast());
        new app.listeners.ChoiceClickListener(activity, video, "clip.mp4", new long[]{DURATION_MS - 400L}, DURATION_MS).onClick(null, 0);
        assertEquals(activity.getString(R.string.edit_not_possible), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cropRectangleBecomesFractionsOfThePicture() {
        float[] got = new float[4];
        BoundsCallback callback = (l, t, w, h) -> {
            got[0] = l;
            got[1] = t;
            got[2] = w;
            got[3] = h;
        };
        // The 200x100 picture is shown in a view area set to 1000x500 below.
        activity.showCropDialog(halves(Color.RED, Color.BLUE, 200, 100), 200, 100, false, callback);
        AlertDialog dialog = latestDialog();
        CropOverlayView overlay = find(shadowOf(dialog).getView(), CropOverlayView.class);
        overlay.bounds.set(0, 0, 1000, 500);
        // As fractions of the view area: left 100/1000 = 0.1, top 50/500 = 0.1, width 500/1000 =
        // 0.5, height 250/500 = 0.5.
        overlay.cropRect.set(100, 50, 600, 300);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new float[]{0.1f, 0.1f, 0.5f, 0.5f}, got, 1e-6f);
        assertFalse(dialog.isShowing());
        // On 200x100 the fractions give x 20 to 120 and y 10 to 60, a 100x50 bitmap; its x 10 is
        // source x 30 in the red half, its x 95 source x 115 in the blue half.
        Bitmap cropped = new CropTransform(got[0], got[1], got[2], got[3], false).transform(halves(Color.RED, Color.BLUE, 200, 100));
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 10));
        assertEquals(Color.BLUE, cropped.getPixel(95, 10));
    }
}
