/*
 * Drives the TV activity through Robolectric in a 1920x1080 landscape television configuration,
 * with a MediaStoreFake registered and internal storage reporting 32 GiB free of 64 GiB before
 * each test. Helpers insert video rows, launch the activity from the leanback launcher intent,
 * post state broadcasts to the app's own package, and take the next service intent. Each test acts
 * on the activity's views or fields, then checks labels, saved preferences, dialogs, service
 * intents or store rows. Robolectric keeps started activities and services in queues, so each
 * getNext call consumes one entry in order, and the main looper must be idled before posted work
 * is seen.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The TV screen, started from the leanback launcher intent as a TV starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class TvScreenTest {

    /**
     * Action of the state broadcast that the activity listens for; state() sends it with "state"
     * and "duration_ms" extras.
     */
    static final String STATE = "de.zallarex.screen.recording.app.ACTION_STATE";
    /**
     * One GiB, 1073741824 bytes; sizes given in GIB show with one decimal, so 2 * GIB reads "2.0
     * GB".
     */
    static final long GIB = 1L << 30;

    Application app;
    MediaStoreFake media;

    /**
     * ShadowStatFs counts 4096-byte blocks, so 262144 blocks is one GiB and the stats registered
     * here give 64 GiB total and 32 GiB free, shown as "32.0 GB free of 64.0 GB".
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        media = MediaStoreFake.register();
        // Plenty of free space on the internal storage unless a test says otherwise.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262144, 32 * 262144, 32 * 262144);
        // Granted up front so tests that switch the microphone on see the permission as already
        // held.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Each test registers its own fake in setUp, so the database held by this one is closed after
     * every test.
     */
    @After
    public void tearDown() {
        media.db.close();
    }

    /**
     * Inserts a video row into the Screen Recording App folder and returns its uri; date_added
     * orders the list, so the row with the larger value is shown first (200 before 100 in the
     * first test).
     */
    Uri addRecording(String name, long durationMs, long size, long added) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("duration", durationMs);
        values.put("_size", size);
        values.put("date_added", added);
        values.put("relative_path", "Movies/Screen Recording App/");
        values.put("mime_type", "video/mp4");
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Gives null once the row is gone, which is how the delete checks see that a recording was
     * removed.
     */
    String nameOf(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Resolves the leanback launcher intent first, so the test fails if the manifest does not map
     * it to TvActivity; setup() then runs create, start and resume so the views exist before any
     * click.
     */
    TvActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(TvActivity.class.getName(), name);
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The broadcast is limited to the app's package and reaches the receiver only when the main
     * looper is idled, so every check after state() sees the updated screen.
     */
    void state(String state, long durationMs) {
        app.sendBroadcast(new Intent(STATE).setPackage(app.getPackageName()).putExtra("state", state)
                .putExtra("duration_ms", durationMs));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes one started-service intent, failing when none is queued or when it targets a class
     * other than ScreenRecordingService, and returns its action for comparison.
     */
    String nextServiceAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(ScreenRecordingService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    /** Clicks OK; the dialog hands the click on through the main looper. */
    void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ShadowAlertDialog keeps the dialog shown most recently, so this must be read right after the
     * click that opens it.
     */
    AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05", and 65000 ms as "01:05"; 2 GiB and 3 MiB
     * show as "2.0 GB" and "3.0 MB".
     */
    @Test
    public void screenShowsStorageQualityAndRecordings() {
        addRecording("Screen_Recording_1.mp4", 65000L, 3 * 1048576L, 100L);
        addRecording("Match_Day.mp4", 3725000L, 2 * GIB, 200L);
        TvActivity tv = launch();

        assertEquals("Quality: 1080p", tv.qualityButton.getText().toString());
        assertEquals("Internal storage", tv.extraButton.getText().toString());
        assertEquals("32.0 GB free of 64.0 GB", tv.storageFreeText.getText().toString());
        assertEquals("Record", tv.primaryButton.getText().toString());
        assertEquals(2, tv.recordingsContainer.getChildCount());
        // Newest first, titles without extension or underscores.
        assertTrue(rowText(tv, 0).contains("Match Day") && rowText(tv, 0).contains("1:02:05  ·  2.0 GB"));
        assertTrue(rowText(tv, 1).contains("Screen Recording 1") && rowText(tv, 1).contains("01:05  ·  3.0 MB"));
        assertEquals(android.view.View.GONE, tv.emptyView.getVisibility());
    }

    /**
     * A row is a LinearLayout whose child 0 holds the title and detail TextViews; they are joined
     * with "|" so a test can match either part. Children 2 and 3 of the row are its rename and
     * delete buttons.
     */
    String rowText(TvActivity tv, int index) {
        LinearLayout texts = (LinearLayout) ((LinearLayout) tv.recordingsContainer.getChildAt(index)).getChildAt(0);
        return ((TextView) texts.getChildAt(0)).getText() + "|" + ((TextView) texts.getChildAt(1)).getText();
    }

    @Test
    public void recordAsksConsentStartsServiceThenFollowsStateBroadcasts() {
        TvActivity tv = launch();
        // Switches the microphone on; item 2 of the max-duration list is the one the START intent
        // later carries as 900000 ms, fifteen minutes.
        tv.findViewById(R.id.tv_mic_button).performClick();
        tv.findViewById(R.id.tv_max_duration_button).performClick();
        latestDialog().getListView().performItemClick(null, 2, 2);
        tv.primaryButton.performClick();

        // The Record click starts an activity for result, the capture consent; answering RESULT_OK
        // with an intent whose action is "grant" shows that this data is passed on as result_data.
        Intent consent = shadowOf(tv).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        shadowOf(tv).receiveResult(consent, android.app.Activity.RESULT_OK, new Intent("grant"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("de.zallarex.screen.recording.app.START", start.getAction());
        assertEquals("grant", ((Intent) start.getParcelableExtra("result_data")).getAction());
        assertEquals(8000000, start.getIntExtra("bitrate", 0));
        // Min of width and height, so the check holds whichever way round the size is sent; 1080p
        // uses 8000000 bps.
        assertEquals(1080, Math.min(start.getIntExtra("width", 0), start.getIntExtra("height", 0)));
        assertTrue(start.getBooleanExtra("record_mic", false));
        // Turning the microphone on leaves system audio off, as the settings test also shows.
        assertFalse(start.getBooleanExtra("record_system_audio", true));
        assertEquals(900000L, start.getLongExtra("max_duration_ms", 0L));

        // Each broadcast swaps the button labels and status; the secondary button sends PAUSE
        // while recording and RESUME while paused.
        state("started", 0L);
        assertEquals("Stop", tv.primaryButton.getText().toString());
        assertEquals("Pause", tv.secondaryButton.getText().toString());
        assertEquals("Recording", tv.statusText.getText().toString());
        tv.secondaryButton.performClick();
        assertEquals("de.zallarex.screen.recording.app.PAUSE", nextServiceAction());
        state("paused", 0L);
        assertEquals("Paused", tv.statusText.getText().toString());
        tv.secondaryButton.performClick();
        assertEquals("de.zallarex.screen.recording.app.RESUME", nextServiceAction());
        state("resumed", 0L);
        assertEquals("Recording", tv.statusText.getText().toString());
        tv.primaryButton.performClick();
        assertEquals("de.zallarex.screen.recording.app.STOP", nextServiceAction());
        // 125000 ms is 2 min 5 s, shown as "02:05" in the saved message.
        state("completed", 125000L);
        assertEquals("Recording saved (02:05)", tv.statusText.getText().toString());
        assertEquals("Record", tv.primaryButton.getText().toString());
        assertFalse(tv.recordingActive);
    }

    @Test
    public void settingsButtonsChangeAndSave() {
        TvActivity tv = launch();
        SharedPreferences prefs = app.getSharedPreferences("screen_recording_app", 0);
        // Quality starts at index 1 (1080p) and one click steps to index 2 (1440p), saved at once
        // under pref_tv_quality_idx.
        tv.qualityButton.performClick();
        assertEquals("Quality: 1440p", tv.qualityButton.getText().toString());
        assertEquals(2, prefs.getInt("pref_tv_quality_idx", -1));
        tv.micButton.performClick();
        assertEquals("Microphone: On", tv.micButton.getText().toString());
        assertEquals("System audio: Off", tv.systemAudioButton.getText().toString());
        assertTrue(prefs.getBoolean("pref_mic_on", false));
        assertFalse(prefs.getBoolean("pref_sys_audio_on", true));
        tv.maxDurationButton.performClick();
        // Item 4 of the max-duration list is "1 hour"; its index is what is saved, not the
        // milliseconds.
        latestDialog().getListView().performItemClick(null, 4, 4);
        assertEquals("Max duration: 1 hour", tv.maxDurationButton.getText().toString());
        assertEquals(4, prefs.getInt("pref_max_duration_idx", -1));

        // Settings are locked while recording, and read back by the next start.
        state("started", 0L);
        // With a recording started the click changes nothing, so the label still reads 1440p.
        tv.qualityButton.performClick();
        assertEquals("Quality: 1440p", tv.qualityButton.getText().toString());
        // Built without the leanback intent; the new activity reads the same
        // "screen_recording_app" preferences on create.
        TvActivity again = Robolectric.buildActivity(TvActivity.class).setup().get();
        assertEquals("Max duration: 1 hour", again.maxDurationButton.getText().toString());
        assertEquals("Microphone: On", again.micButton.getText().toString());
    }

    @Test
    public void previewPlaysPausesAndSeeks() {
        Uri uri = addRecording("Clip.mp4", 60000L, 1048576L, 1L);
        // A 60000 ms clip with no preparation delay, so the shadow player reports a duration of
        // 1:00 for this uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TvActivity tv = launch();
        tv.findViewById(R.id.tv_row_play).performClick();
        assertEquals(android.view.View.VISIBLE, tv.previewOverlay.getVisibility());
        assertEquals("Clip", tv.previewTitleView.getText().toString());
        // The host hands the texture to the listener that the row's click set.
        tv.previewTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        assertNotNull(tv.player);
        assertTrue(tv.player.isPlaying());

        // Two forward steps aim at 20000 ms, so each step is 10 s; idling 400 ms runs the pending
        // seek and clears the seeking flag.
        tv.findViewById(R.id.tv_seek_forward_button).performClick();
        tv.findViewById(R.id.tv_seek_forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(20000, tv.seekTargetMs);
        // The 600 ms tolerance allows for the shadow player moving on while it plays.
        assertEquals(20000, tv.player.getCurrentPosition(), 600);
        assertFalse(tv.seeking);
        assertTrue(tv.playbackTimeText.getText().toString().endsWith(" / 1:00"));

        tv.previewPlayPauseButton.performClick();
        assertFalse(tv.player.isPlaying());
        assertEquals("Play", tv.previewPlayPauseButton.getText().toString());
        // Hiding the preview releases the player and sets the field to null.
        tv.findViewById(R.id.tv_preview_hide_button).performClick();
        assertEquals(android.view.View.GONE, tv.previewOverlay.getVisibility());
        assertNull(tv.player);
    }

    @Test
    public void renameRefusesEmptyNameAndDeleteRemovesEntry() {
        Uri uri = addRecording("Old_Name.mp4", 1000L, 1024L, 1L);
        TvActivity tv = launch();
        LinearLayout row = (LinearLayout) tv.recordingsContainer.getChildAt(0);
        // Child 2 is the rename button; the dialog's EditText shows the name without ".mp4".
        row.getChildAt(2).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Old_Name", input.getText().toString());
        // A name of blanks only is refused with a toast and the stored name stays as it was.
        input.setText("  ");
        positive(dialog);
        assertEquals("Enter a name.", ShadowToast.getTextOfLatestToast());
        assertEquals("Old_Name.mp4", nameOf(uri));

        row.getChildAt(2).performClick();
        dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Holiday");
        // The ".mp4" extension is added back, so "Holiday" is stored as "Holiday.mp4".
        positive(dialog);
        assertEquals("Holiday.mp4", nameOf(uri));
        assertTrue(rowText(tv, 0).startsWith("Holiday|"));

        // Child 3 is delete; confirming removes the row from the store and the list, which shows
        // the empty view when no row is left.
        row.getChildAt(3).performClick();
        positive(latestDialog());
        assertNull(nameOf(uri));
        assertEquals(0, tv.recordingsContainer.getChildCount());
        assertEquals(android.view.View.VISIBLE, tv.emptyView.getVisibility());
    }

    @Test
    public void storageChooserPicksFolderAndDeleteAllEmptiesList() throws Exception {
        addRecording("A.mp4", 1000L, 1024L, 1L);
        TvActivity tv = launch();
        tv.extraButton.performClick();
        AlertDialog chooser = latestDialog();
        // The custom-folder entry is the last item of the chooser list.
        int custom = chooser.getListView().getCount() - 1;
        chooser.getListView().performItemClick(null, custom, custom);
        Intent pick = shadowOf(tv).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3ARecordings");
        shadowOf(tv).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(tree));
        // The tree uri's document id, with "%3A" read as ":", becomes the button label.
        assertEquals("Folder: 1234-ABCD:Recordings", tv.extraButton.getText().toString());
        // Calls the capture request directly and answers its consent, so the START intent shows
        // the chosen tree passed on as output_tree_uri.
        tv.requestScreenCapture();
        shadowOf(tv).receiveResult(shadowOf(tv).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent());
        assertEquals(tree.toString(), shadowOf(app).getNextStartedService().getStringExtra("output_tree_uri"));

        tv.findViewById(R.id.tv_delete_all_button).performClick();
        positive(latestDialog());
        // Deleting runs on its own thread, then the list is read again on the UI thread.
        for (int i = 0; i < 100 && tv.recordingsContainer.getChildCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, tv.recordingsContainer.getChildCount());
        // Queries the fake directly, so the check covers the store and not only the list on
        // screen.
        try (Cursor c = media.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void qualityGivesSizeAndBitrateAndUnsupportedQualityFallsBackTo1080p() {
        TvActivity tv = launch();
        int[][] sizes = {{1280, 720}, {1920, 1080}, {2560, 1440}, {3840, 2160}};
        int[] bitrates = {5000000, 8000000, 16000000, 40000000};
        // Index 0 to 3 gives 720p, 1080p, 1440p and 2160p with 5, 8, 16 and 40 Mbps; the loop
        // leaves index 3, 4K, selected.
        for (int i = 0; i < 4; i++) {
            tv.qualityIndex = i;
            tv.updateQualityButton();
            assertEquals(sizes[i][0], tv.captureSize()[0]);
            assertEquals(sizes[i][1], tv.captureSize()[1]);
            assertEquals(bitrates[i], tv.bitrate);
        }
        // 4K with no encoder that takes it: the dialog offers 1080p, which then asks for consent.
        tv.primaryButton.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("The video encoder of this TV may not record 4K.",
                shadowOf(dialog).getMessage().toString());
        // Accepting the dialog switches to 1080p and goes straight on to the consent request.
        positive(dialog);
        assertEquals("Quality: 1080p", tv.qualityButton.getText().toString());
        assertNotNull(shadowOf(tv).getNextStartedActivityForResult());
    }

    @Test
    public void durationAndSizeLabels() {
        // formatDuration turns negative input into 00:00 and pads minutes to two digits below an
        // hour; formatTimeMs leaves minutes unpadded and drops leftover milliseconds, so 999 gives
        // 0:00.
        assertEquals("00:00", TvActivity.formatDuration(-5L));
        assertEquals("09:59", TvActivity.formatDuration(599999L));
        assertEquals("1:00:00", TvActivity.formatDuration(3600000L));
        assertEquals("0:00", TvActivity.formatTimeMs(999));
        assertEquals("10:05", TvActivity.formatTimeMs(605000));
        assertEquals("1:01:01", TvActivity.formatTimeMs(3661000));
        // Sizes use 1024-based steps: 524288 bytes is 512 KB and 1572864 is 1.5 MB.
        assertEquals("512 KB", TvActivity.formatSize(524288L));
        assertEquals("1.5 MB", TvActivity.formatSize(1572864L));
        assertEquals("2.0 GB", TvActivity.formatSize(2 * GIB));
        // formatTitle drops only the last extension and turns underscores into spaces;
        // editableName drops the extension and keeps underscores.
        assertEquals("My clip.v2", TvActivity.formatTitle("My_clip.v2.mp4"));
        assertEquals("My_clip.v2", TvActivity.editableName("My_clip.v2.mp4"));
    }

    @Test
    public void storageLevelColoursLabelAndWarnsBeforeRecordingWhenNearlyFull() {
        // 1 GiB free of 64 GiB is under 8 %: nearly full.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262144, 262144, 262144);
        TvActivity tv = launch();
        // 1 GiB of 64 GiB is about 1.6 %, so the label is coral and Record first shows a Low
        // storage dialog.
        assertEquals(app.getColor(R.color.coral), tv.storageFreeText.getCurrentTextColor());
        tv.primaryButton.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Low storage", shadowOf(dialog).getTitle().toString());
        // No consent request is started until the warning is accepted.
        assertNull(shadowOf(tv).getNextStartedActivityForResult());
        positive(dialog);
        assertNotNull(shadowOf(tv).getNextStartedActivityForResult());

        // 10 GiB free of 64 GiB is under 20 %: low. 32 GiB: enough.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262144, 10 * 262144, 10 * 262144);
        // refreshStorage reads the stats again without a relaunch: 10 of 64 GiB, about 15.6 %,
        // gives gold, and 32 of 64, 50 %, gives panel_light.
        tv.refreshStorage();
        assertEquals(app.getColor(R.color.gold), tv.storageFreeText.getCurrentTextColor());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * 262144, 32 * 262144, 32 * 262144);
        tv.refreshStorage();
        assertEquals(app.getColor(R.color.panel_light), tv.storageFreeText.getCurrentTextColor());
    }
}
