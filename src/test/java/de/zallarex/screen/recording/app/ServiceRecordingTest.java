/*
 * Drives the screen recording service through Robolectric the way its callers use it, and checks
 * each outcome through state broadcasts, notifications, toasts and the MediaStore fake. Nested
 * shadows supply the projection grant, its virtual display and its stop callback, while setUp
 * installs pass-through encoders so frames fed into the service's encoder come back out as
 * samples. Most tests follow one path: build a START intent, start the service with start() or
 * record(), push frames with feedFrames(), then stop or discard and inspect the saved entry.
 * Static service flags and the shadow callback are shared across tests, so setUp and tearDown
 * reset them.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;

/**
 * The recording service as its callers start it: START with the consent result and the settings,
 * the countdown, recording, pause/resume, stop into MediaStore, and the rules it rests on.
 * Host pieces Robolectric lacks come from this class: the projection grant, the virtual display and
 * the encoder's frames (the media provider is MediaStoreFake).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceRecordingTest.ShadowProjectionManager.class, ServiceRecordingTest.ShadowProjection.class})
public class ServiceRecordingTest {
    // Prefix shared by the service's actions, its state broadcast action and the preview's extra
    // keys, so each is built as PKG plus a short name.
    static final String PKG = "de.zallarex.screen.recording.app.";

    /** The screen capture grant: any RESULT_OK consent yields a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /**
         * Consent with RESULT_OK gives a blank projection, and any other code gives null;
         * declinedConsentReportsAnErrorAndRecordsNothing depends on that null path.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** The projection: a virtual display of the display manager, and the stop callback. */
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Static so tests can reach the callback the service registered, for example
         * projectionEndedStopsAndSaves calls onStop on it directly to act as the system ending the
         * capture.
         */
        static MediaProjection.Callback callback;
        static Surface surface;

        @Implementation
        protected void registerCallback(MediaProjection.Callback cb, Handler handler) {
            callback = cb;
        }

        /** The projection's binder, which allows app audio as a projection from Android 10 on does. */
        @Implementation
        protected android.media.projection.IMediaProjection getProjection() {
            // Every boolean method on the proxy answers true and every other method returns null,
            // so any capability check the service makes through this binder passes.
            return (android.media.projection.IMediaProjection) java.lang.reflect.Proxy.newProxyInstance(
                    ShadowProjection.class.getClassLoader(), new Class<?>[] {android.media.projection.IMediaProjection.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback cb) {
            callback = null;
        }

        /**
         * Keeps the target surface and hands the request to the shadowed DisplayManager, which
         * takes flags after the surface rather than before it.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface target, VirtualDisplay.Callback cb, Handler handler) {
            surface = target;
            DisplayManager dm = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            return dm.createVirtualDisplay(name, width, height, dpi, target, flags);
        }

        @Implementation
        protected void stop() {
            // The callback is cleared before onStop runs, so a stop triggered from inside onStop
            // finds null and does not call onStop a second time.
            MediaProjection.Callback cb = callback;
            callback = null;
            if (cb != null) {
                cb.onStop();
            }
        }
    }

    Application app;
    MediaStoreFake media;
    // Every state broadcast received, in arrival order; stateNames and lastState read it after
    // running the main looper.
    final List<Intent> states = new ArrayList<>();
    final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The main screen of an earlier test may still count as in front: the preview shows only when it is not.
        MainActivity.isInForeground = false;
        media = MediaStoreFake.register();
        // Only the service's ACTION_STATE broadcasts are collected; RECEIVER_NOT_EXPORTED keeps
        // the filter to in-app senders.
        app.registerReceiver(stateReceiver, new IntentFilter(PKG + "ACTION_STATE"), Context.RECEIVER_NOT_EXPORTED);
        // The encoder hands each frame the display gave it on as one encoded sample.
        ShadowMediaCodec.CodecConfig.Codec passThrough = (in, out) -> out.put(in);
        // Both encoders get 65536 or 16384 byte buffers and copy input to output unchanged, so the
        // bytes feedFrames writes reach the muxer as they are.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, passThrough));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, passThrough));
    }

    @After
    public void tearDown() {
        // Codecs and static service flags outlive a test in the same process; without this reset
        // the next START would see a recording already active or paused.
        ShadowMediaCodec.clearCodecs();
        ScreenRecordingService.recordingActive = false;
        ScreenRecordingService.recordingPaused = false;
        ShadowProjection.callback = null;
    }

    /** The START intent as TileLaunchActivity builds it after the consent. */
    static Intent startIntent(Context context, int countdownSeconds) {
        // Extras match what TileLaunchActivity puts in: a 720x1280 screen at 320 dpi, 30 fps,
        // 4,000,000 bit/s, no audio, and max_duration_ms 0, which maxDurationStopsAndSaves
        // replaces with 2000.
        Intent intent = new Intent(context, ScreenRecordingService.class).setAction(PKG + "START");
        intent.putExtra("result_code", Activity.RESULT_OK);
        intent.putExtra("result_data", new Intent());
        intent.putExtra("width", 720);
        intent.putExtra("height", 1280);
        intent.putExtra("dpi", 320);
        intent.putExtra("fps", 30);
        intent.putExtra("bitrate", 4000000);
        intent.putExtra("record_mic", false);
        intent.putExtra("record_system_audio", false);
        intent.putExtra("countdown_seconds", countdownSeconds);
        intent.putExtra("max_duration_ms", 0L);
        return intent;
    }

    ServiceController<ScreenRecordingService> start(Intent intent) {
        // create() runs onCreate, then startCommand delivers the START intent with flags 0 and
        // start id 1; idle() runs the main-thread work that start posts, such as the countdown
        // broadcast.
        ServiceController<ScreenRecordingService> controller = Robolectric.buildService(ScreenRecordingService.class, intent).create();
        controller.startCommand(0, 1);
        idle();
        return controller;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for what another thread does, running the main looper meanwhile. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks up to 500 times, 10 ms apart, which is about 5 s, and runs the main looper each
        // time so posted callbacks are not stuck behind the wait.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    List<String> stateNames() {
        // Broadcasts are delivered through the main looper, so it is idled before the list is
        // read.
        idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : states) names.add(intent.getStringExtra("state"));
        return names;
    }

    Intent lastState(String name) {
        idle();
        Intent found = null;
        // The loop keeps overwriting found, so the latest broadcast with that state wins; null
        // means no such state was sent.
        for (Intent intent : states) if (name.equals(intent.getStringExtra("state"))) found = intent;
        return found;
    }

    /** Frames of the screen as the display would give them to the encoder's surface. */
    static void feedFrames(ScreenRecordingService service, int count) throws Exception {
        MediaCodec encoder = service.videoEncoder;
        for (int i = 0; i < count; i++) {
            int index = -1;
            // Each dequeue waits up to 10 ms and is retried up to 200 times, about 2 s in all,
            // before the assertion below fails.
            for (int tries = 0; index < 0 && tries < 200; tries++) {
                index = encoder.dequeueInputBuffer(10000L);
            }
            assertTrue("encoder takes a frame", index >= 0);
            ByteBuffer buffer = encoder.getInputBuffer(index);
            byte[] frame = new byte[256];
            // The first byte carries the frame's index so no two frames are identical, and only
            // frame 0 gets the key-frame flag, which is what makes the service keep lastKeyFrame.
            frame[0] = (byte) i;
            buffer.put(frame);
            // Presentation time is in microseconds, derived from System.nanoTime(), the same clock
            // mainScreenClockLeavesThePauseOut relies on for the encoder.
            encoder.queueInputBuffer(index, 0, frame.length, System.nanoTime() / 1000L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
        long deadline = System.currentTimeMillis() + 5000;
        // Compares the service's total frame count with this call's count rather than with frames
        // added by this call, so after three earlier frames a call with count 2 returns at once;
        // the pause test therefore sleeps separately afterwards.
        while (service.videoFrameCount < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    @Test
    public void startCountsDownRecordsAndStopPublishesTheRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A 3 s countdown; overlays are allowed here, whereas the quick actions test leaves them
        // off.
        ServiceController<ScreenRecordingService> controller = start(startIntent(app, 3));
        ScreenRecordingService service = controller.get();

        Notification countdown = shadowOf(service).getLastForegroundNotification();
        assertNotNull("countdown runs in the foreground", countdown);
        assertEquals(3, lastState("countdown").getIntExtra("countdown_seconds", 0));
        // recordingActive is already true during the countdown, even though the encoder stays null
        // until it ends.
        assertTrue(ScreenRecordingService.recordingActive);
        assertNull("nothing records during the countdown", service.videoEncoder);

        // 3100 ms is just past the 3 s countdown, so the recording starts on that clock advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(stateNames().contains("started"));
        assertNotNull("the codec pipeline records", service.videoEncoder);
        assertTrue(service.useCodecPipeline);
        assertNotNull("the projection feeds a virtual display", service.virtualDisplay);
        Uri entry = service.outputUri;
        // The MediaStore row is created at start with IS_PENDING 1 and stays hidden until the stop
        // publishes it.
        assertEquals(Integer.valueOf(1), media.row(entry).getAsInteger(MediaStore.Video.Media.IS_PENDING));

        feedFrames(service, 5);
        assertTrue(service.muxerStarted);
        assertNotNull("the latest key frame is kept for screenshots", service.lastKeyFrame);

        // STOP goes through handleIntent and not onStartCommand; idle() then lets the muxer finish
        // and the row be updated.
        service.handleIntent(new Intent(PKG + "STOP"));
        idle();
        ContentValues row = media.row(entry);
        assertEquals("published", Integer.valueOf(0), row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        // Names take the form Recording_ followed by eight digits, an underscore, six digits and
        // .mp4.
        assertTrue(row.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches("Recording_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("Movies/Screen Recording App/", row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertTrue(MediaStoreFake.file(entry).length() > 0);
        Intent completed = lastState("completed");
        assertNotNull(completed);
        assertEquals(entry.toString(), completed.getStringExtra("uri"));
        // With the main screen not in front (cleared in setUp), saving opens the preview with the
        // entry's URI and display name.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(entry.toString(), preview.getStringExtra(PKG + "RECORDING_URI"));
        assertEquals(row.getAsString(MediaStore.Video.Media.DISPLAY_NAME), preview.getStringExtra(PKG + "RECORDING_DISPLAY_NAME"));
        assertFalse(ScreenRecordingService.recordingActive);
        assertTrue("the service ends", shadowOf(service).isStoppedBySelf());
    }
    /** START without countdown, as far as recording with a few frames. */
    ScreenRecordingService record(Intent intent) throws Exception {
        // The countdown of the given intent is 0 in each caller, so the encoder exists right after
        // start and frames can be fed at once.
        ServiceController<ScreenRecordingService> controller = start(intent);
        ScreenRecordingService service = controller.get();
        assertNotNull(service.videoEncoder);
        feedFrames(service, 3);
        return service;
    }

    static String actionTitle(Notification notification, int index) {
        // The tests below find Pause or Resume at index 0 and Stop at index 1.
        return notification.actions[index].title.toString();
    }

    @Test
    public void pauseAndResumeChangeStateAndNotificationActions() throws Exception {
        ScreenRecordingService service = record(startIntent(app, 0));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The ongoing notification with id 2001 is the one whose actions switch between Pause and
        // Resume.
        assertEquals("Pause", actionTitle(shadowOf(nm).getNotification(2001), 0));

        // Start ids 2 and 3 follow the START delivered with id 1.
        service.onStartCommand(new Intent(PKG + "PAUSE"), 0, 2);
        idle();
        assertTrue(service.paused);
        assertTrue(ScreenRecordingService.recordingPaused);
        assertEquals("Recording is paused.", lastState("paused").getStringExtra("message"));
        assertEquals("Resume", actionTitle(shadowOf(nm).getNotification(2001), 0));
        long frames = service.videoFrameCount;
        // feedFrames returns at once here because the total is already above 2; the 100 ms sleep
        // gives the encoder time to pass the frames on if pausing did not drop them.
        feedFrames(service, 2);
        Thread.sleep(100);
        assertEquals("nothing is written while paused", frames, service.videoFrameCount);

        service.onStartCommand(new Intent(PKG + "RESUME"), 0, 3);
        idle();
        assertFalse(service.paused);
        assertNotNull(lastState("resumed"));
        assertEquals("Pause", actionTitle(shadowOf(nm).getNotification(2001), 0));
        assertEquals("Stop", actionTitle(shadowOf(nm).getNotification(2001), 1));
    }

    @Test
    public void discardDeletesTheEntry() throws Exception {
        ScreenRecordingService service = record(startIntent(app, 0));
        Uri entry = service.outputUri;
        // true means discard: the pending row is deleted and only a stopped state is sent, with no
        // completed state.
        service.stopRecording(true);
        idle();
        assertNull(media.row(entry));
        assertNotNull(lastState("stopped"));
        assertNull(lastState("completed"));
    }

    @Test
    public void maxDurationStopsAndSaves() throws Exception {
        Intent intent = startIntent(app, 0);
        // A 2000 ms limit; the 2100 ms clock advance below just passes it.
        intent.putExtra("max_duration_ms", 2000L);
        ScreenRecordingService service = record(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        assertNotNull(lastState("completed"));
        assertFalse(ScreenRecordingService.recordingActive);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.max_duration_reached)));
    }

    @Test
    public void storageWatchdogWarnsThenStopsAndSaves() throws Exception {
        ScreenRecordingService service = record(startIntent(app, 0));
        String data = android.os.Environment.getDataDirectory().getPath();
        // 200 MiB free: one warning, the recording goes on.
        org.robolectric.shadows.ShadowStatFs.registerStats(data, 1 << 20, 200 << 8, 200 << 8);
        // The watchdog is given 10 s of looper time to run its check at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(app.getString(R.string.storage_low_warning), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ScreenRecordingService.recordingActive);
        // 100 MiB free: stopped and saved, with the low-storage notification.
        org.robolectric.shadows.ShadowStatFs.registerStats(data, 1 << 20, 100 << 8, 100 << 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idle();
        assertNotNull(lastState("completed"));
        // The stop reason is posted as a separate notification with id 2003, whose title names low
        // storage.
        Notification problem = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2003);
        assertEquals(app.getString(R.string.stop_low_storage_title), problem.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void projectionEndedStopsAndSaves() throws Exception {
        ScreenRecordingService service = record(startIntent(app, 0));
        // Acts as the system ending the projection; the service then saves as it does on STOP and
        // clears mediaProjection.
        ShadowProjection.callback.onStop();
        idle();
        assertNotNull(lastState("completed"));
        assertNull(service.mediaProjection);
    }

    @Test
    public void shakeStopsTheRecording() throws Exception {
        // Shake to stop is a preference, and an accelerometer must exist for the service to
        // register shakeListener at all.
        app.getSharedPreferences("screen_recording_app", 0).edit().putBoolean("pref_shake_to_stop", true).apply();
        android.hardware.SensorManager sensors = app.getSystemService(android.hardware.SensorManager.class);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        ScreenRecordingService service = record(startIntent(app, 0));
        assertNotNull(service.shakeListener);
        // The clock is moved 2.1 s past the start before any shake is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Three times standard gravity on the x axis; 0.5 g counts as a weak movement.
        float strong = 3f * android.hardware.SensorManager.GRAVITY_EARTH;
        // A weak movement and a second hit within 120 ms do not count.
        shake(service, 0.5f * android.hardware.SensorManager.GRAVITY_EARTH);
        shake(service, strong);
        shake(service, strong);
        assertTrue(ScreenRecordingService.recordingActive);
        // Hits 150 ms apart, above the 120 ms window, count separately, and the recording stops
        // after these two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        shake(service, strong);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        shake(service, strong);
        idle();
        assertNotNull(lastState("completed"));
        assertFalse(ScreenRecordingService.recordingActive);
    }

    static void shake(ScreenRecordingService service, float x) {
        // Events are built directly and passed to the listener, so nothing depends on the sensor
        // manager dispatching them.
        android.hardware.SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 0f}).build();
        service.shakeListener.onSensorChanged(event);
    }

    @Test
    public void tvRecordingOnAUsbVolumeLandsInItsFolder() throws Exception {
        File usb = new File(app.getCacheDir(), "usb");
        usb.mkdirs();
        // The TV screen saves to the folder stored in pref_tv_usb_volume_path, here a folder in
        // the cache directory.
        app.getSharedPreferences("screen_recording_app", 0).edit().putString("pref_tv_usb_volume_path", usb.getPath()).apply();
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        tv.requestScreenCapture();
        // Answers the consent request TvActivity started with RESULT_OK; TvActivity then starts
        // the service, and that start intent is taken from the shadow app.
        shadowOf(tv).receiveResult(shadowOf(tv).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        ScreenRecordingService service = start(shadowOf(app).getNextStartedService()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        feedFrames(service, 3);
        service.handleIntent(new Intent(PKG + "STOP"));
        idle();
        // The completed URI carries a path that is read as a plain file path, which shows the file
        // was written straight into the folder.
        File saved = new File(Uri.parse(lastState("completed").getStringExtra("uri")).getPath());
        assertEquals(usb, saved.getParentFile());
        assertTrue(saved.getName().matches("Recording_\\d{8}_\\d{6}\\.mp4") && saved.length() > 0);
    }

    /** The folder the system picker granted: createDocument arrives as call(), each document a file. */
    public static class FolderHost extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        static File file(Uri document) {
            // Maps a document id to a file by turning ':' into '/', so the id
            // primary:Recordings/x.mp4 becomes cacheDir/primary/Recordings/x.mp4.
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), android.provider.DocumentsContract.getDocumentId(document).replace(':', '/'));
        }

        /**
         * Every call is treated as createDocument: the new document id is the parent's id plus "/"
         * plus the _display_name extra, and nothing is created until openFile.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            Uri parent = extras.getParcelable("uri");
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable("uri", android.provider.DocumentsContract.buildDocumentUriUsingTree(parent,
                    android.provider.DocumentsContract.getDocumentId(parent) + "/" + extras.getString("_display_name")));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Folders are created on first open, because call() only builds the URI.
            file(uri).getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void mainScreenRecordingGoesIntoTheChosenFolder() throws Exception {
        // Registers FolderHost under the authority of the tree URI below, so document calls on
        // that tree reach it.
        Robolectric.setupContentProvider(FolderHost.class, "com.android.externalstorage.documents");
        // Save location index 1 together with the tree URI makes MainActivity's START target that
        // folder.
        app.getSharedPreferences("screen_recording_app", 0).edit().putInt("pref_save_location_idx", 1).putString("pref_save_folder_uri",
                "content://com.android.externalstorage.documents/tree/primary%3ARecordings").apply();
        Robolectric.buildActivity(MainActivity.class).setup().get().startRecording(Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        while (!(PKG + "START").equals(start.getAction())) start = shadowOf(app).getNextStartedService();
        ScreenRecordingService service = start(start).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        feedFrames(service, 3);
        service.handleIntent(new Intent(PKG + "STOP"));
        idle();
        Uri saved = Uri.parse(lastState("completed").getStringExtra("uri"));
        // The saved document id is the tree's primary:Recordings plus "/" and the recording's
        // name.
        assertTrue(android.provider.DocumentsContract.getDocumentId(saved).matches("primary:Recordings/Recording_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(FolderHost.file(saved).length() > 0);
    }

    /** Waits for the recording's threads. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 300 checks, 10 ms apart, about 3 s; unlike await it does not run the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    /** An audio encoder that notes the loudest sample of each chunk it takes in peak[0]. */
    static void addPeakEncoder(int[] peak) {
        // Registered after setUp's AAC encoder, with the same buffer sizes, and passes its input
        // through unchanged after measuring it.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            // duplicate() reads the samples without moving the input's position, so out.put(in)
            // still copies the whole chunk; samples are read as little-endian 16-bit values.
            java.nio.ShortBuffer samples = in.duplicate().order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            int max = 0;
            while (samples.hasRemaining()) max = Math.max(max, Math.abs(samples.get()));
            // Each chunk overwrites the previous value, so peak[0] holds the peak of the latest
            // chunk.
            peak[0] = max;
            out.put(in);
        }));
    }

    @Test
    @Config(shadows = ServiceOverlayTest.ShadowMic.class)
    public void microphoneAsChosenTakesItsGain() throws Exception {
        // -1 is never a peak, so waiting ends only once a chunk has been measured.
        int[] peak = {-1};
        addPeakEncoder(peak);
        // RECORD_AUDIO is granted so the service may open the microphone.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ScreenRecordingService service = record(startIntent(app, 0).putExtra("record_mic", true)
                .putExtra("mic_gain", 0.5f));
        assertNotNull("the microphone as chosen", service.micRecord);
        assertNull("no app audio when not chosen", service.systemAudioRecord);
        // The microphone comes from ServiceOverlayTest.ShadowMic; the wait ends once a chunk
        // reaches the peak this test expects with gain 0.5.
        waitUntil(() -> peak[0] == 0x2020);
        // Discarding ends the recording and its threads without saving an entry.
        service.stopRecording(true);
        idle();
    }

    @Test
    public void appAudioThatCannotBeCapturedIsToldAndLeftOut() throws Exception {
        ScreenRecordingService service = record(startIntent(app, 0).putExtra("record_system_audio", true));
        idle();
        // App audio is requested, but Robolectric cannot provide it, so the service leaves it out
        // and shows the unavailable toast.
        assertNull(service.systemAudioRecord);
        assertEquals(app.getString(R.string.app_audio_unavailable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        service.stopRecording(true);
        idle();
    }

    @Test
    public void pcmGainClipsAndPeakMeasures() {
        // Three little-endian 16-bit samples; a length of 6 covers all three and 4 covers only the
        // first two.
        byte[] pcm = {(byte) 0x10, (byte) 0x27, (byte) 0xF0, (byte) 0xD8, (byte) 0x00, (byte) 0x60};
        // 10000, -10000, 24576
        assertEquals(24576, ScreenRecordingService.peakAmplitude(6, pcm));
        assertEquals(10000, ScreenRecordingService.peakAmplitude(4, pcm));
        // Doubling gives 20000 and -20000 for the first two, while 24576 times 2 is 49152, above
        // the 16-bit maximum, so it is clipped to 32767.
        ScreenRecordingService.applyGainPcm16(pcm, 6, 2.0f);
        assertEquals(20000, (short) ((pcm[0] & 0xFF) | (pcm[1] << 8)));
        assertEquals(-20000, (short) ((pcm[2] & 0xFF) | (pcm[3] << 8)));
        assertEquals("clipped", 32767, (short) ((pcm[4] & 0xFF) | (pcm[5] << 8)));
        // Gain 0 turns every sample into 0, so the peak drops to 0.
        ScreenRecordingService.applyGainPcm16(pcm, 6, 0f);
        assertEquals(0, ScreenRecordingService.peakAmplitude(6, pcm));
    }

    @Test
    public void declinedConsentReportsAnErrorAndRecordsNothing() {
        Intent intent = startIntent(app, 0);
        // With RESULT_CANCELED the shadow manager gives no projection, so the service sends an
        // error and creates no MediaStore row.
        intent.putExtra("result_code", Activity.RESULT_CANCELED);
        ServiceController<ScreenRecordingService> controller = start(intent);
        assertNotNull(lastState("error"));
        assertNull(controller.get().videoEncoder);
        assertFalse(ScreenRecordingService.recordingActive);
        assertTrue(media.rows(null).isEmpty());
    }

    @Test
    public void quickActionsPostedAtStartOpenWhatTheyNameHideForTheSavedNoteAndClose() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Launched with ACTION_MAIN, as the launcher does; that start posts the quick actions
        // notification with id 2010.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertNotNull("the app's start posts them", shadowOf(nm).getNotification(2010));
        // The custom content view is inflated into a throwaway layout so its buttons can be
        // clicked like the user would.
        android.view.View quick = shadowOf(nm).getNotification(2010).contentView.apply(app, new android.widget.FrameLayout(app));
        Class<?>[] opens = {TileLaunchActivity.class, ScreenshotCaptureActivity.class, MainActivity.class};
        int[] buttons = {R.id.notification_quick_recording_button, R.id.notification_quick_screenshot_button, R.id.notification_quick_open_button};
        // buttons[i] must open opens[i]: recording opens TileLaunchActivity, screenshot opens
        // ScreenshotCaptureActivity, and open shows MainActivity.
        for (int i = 0; i < 3; i++) {
            quick.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The user leaves the app; saved without the overlay permission, the saved note stands in for them until dismissed.
        main.pause().stop();
        // With the activity stopped and no overlay permission set, the saved recording is shown
        // through the notification with id 2004 and not through the preview.
        record(startIntent(app, 0)).handleIntent(new Intent(PKG + "STOP"));
        // 600 ms lets the service post the saved note and remove the quick actions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull("hidden for the saved note", shadowOf(nm).getNotification(2010));
        // Sending the delete intent acts as the user dismissing the saved note, after which the
        // quick actions are posted again.
        shadowOf(nm).getNotification(2004).deleteIntent.send();
        idle();
        quick = shadowOf(nm).getNotification(2010).contentView.apply(app, new android.widget.FrameLayout(app));
        quick.findViewById(R.id.notification_quick_close_button).performClick();
        idle();
        assertNull("closed", shadowOf(nm).getNotification(2010));
    }

    /** The record button with the default audio (app sound, no microphone) and no RECORD_AUDIO: the service the app starts. */
    ScreenRecordingService recordFromMainScreen(MainActivity main) throws Exception {
        // Clicking record asks for consent, and the consent result with RESULT_OK makes
        // MainActivity start the service.
        main.findViewById(R.id.recordButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        // The default true means the assertion also fails if the extra is missing, so the START
        // intent must say the permission is not missing.
        assertFalse("app sound needs no microphone on API 33+", start.getBooleanExtra("audio_permission_missing", true));
        assertTrue(start.getBooleanExtra("record_system_audio", false));
        return record(start);
    }

    @Test
    public void appSoundWithoutTheMicrophonePermissionIsNoProblem() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Countdown index 1 is set before the main screen builds the START intent.
        app.getSharedPreferences("screen_recording_app", 0).edit().putInt("pref_countdown_idx", 1).apply();
        recordFromMainScreen(Robolectric.buildActivity(MainActivity.class).setup().get()).handleIntent(new Intent(PKG + "STOP"));
        idle();
        assertNotNull(lastState("completed"));
        // Robolectric can't capture app sound (told as such); the microphone is not named.
        Notification problem = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2003);
        // The problem notification names only app audio; nothing about the microphone appears,
        // because app sound was chosen without it.
        assertEquals(app.getString(R.string.app_audio_unavailable), problem.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mainScreenClockLeavesThePauseOut() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("screen_recording_app", 0).edit().putInt("pref_countdown_idx", 1).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenRecordingService service = recordFromMainScreen(main);
        // 2 s of recording on the looper clock before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        service.onStartCommand(new Intent(PKG + "PAUSE"), 0, 2);
        // A 2 s pause on both clocks: the encoder's (System.nanoTime) and the screens' (SystemClock).
        Thread.sleep(2000);
        // Both clocks move by 2 s: the real sleep advances System.nanoTime and idleFor advances
        // the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        service.onStartCommand(new Intent(PKG + "RESUME"), 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String label = main.elapsedLabel.getText().toString();
        // Recording time is 2 s before the pause and 1 s after, about 3 s; 00:02 is also accepted,
        // but any count that includes the 2 s pause, near 00:05, fails.
        assertTrue(label, label.equals("00:02") || label.equals("00:03"));
    }

    @Test
    public void previewShowsAndPlaysTheSavedRecording() {
        Intent intent = new Intent(app, RecordingPreviewActivity.class);
        intent.putExtra(PKG + "RECORDING_URI", "content://media/external/video/media/7");
        intent.putExtra(PKG + "RECORDING_DISPLAY_NAME", "Recording_20260101_120000.mp4");
        // 125400 ms is 125 whole seconds, which shows as 02:05.
        intent.putExtra(PKG + "RECORDING_DURATION_MS", 125400L);
        RecordingPreviewActivity activity = Robolectric.buildActivity(RecordingPreviewActivity.class, intent).setup().get();
        assertEquals("Recording_20260101_120000.mp4", ((android.widget.TextView) activity.findViewById(R.id.recording_preview_title)).getText().toString());
        assertEquals("02:05", ((android.widget.TextView) activity.findViewById(R.id.recording_preview_duration)).getText().toString());
        assertEquals("content://media/external/video/media/7", shadowOf(activity.videoView).getVideoURIString());
        // A click starts the GO_PRO action and disables the button; after 1600 ms of looper time
        // it is enabled again.
        activity.upsellButton.performClick();
        assertEquals(PKG + "GO_PRO", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.upsellButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue("the upsell is offered again", activity.upsellButton.isEnabled());
    }
}
