/*
 * Robolectric tests that run ScreenRecordingService the way a started recording does and check its
 * facecam bubbles, region crop stage, privacy mask windows and in-recording screenshot. Each test
 * first seeds the shared preferences (and, for the facecam, the cameras), then calls
 * recordFromTile. recordFromTile grants consent through TileLaunchActivity, starts the service
 * from the intent that activity sent and feeds three frames. Later steps reach the service through
 * onStartCommand intents, floatie clicks and synthetic touches. They then read its fields, the
 * window manager's view list and the preferences. tearDown destroys the service and resets the
 * static recording flags and the projection callback, because those outlive one test instance.
 */
package de.zallarex.screen.recording.app;

import static de.zallarex.screen.recording.app.ServiceRecordingTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import app.listeners.RecordingUtils;

/**
 * In the service: facecam, region crop, privacy masks, screenshot while recording,
 * started as the tile starts a recording from the settings. Host pieces: ServiceRecordingTest's
 * projection, MediaStoreFake, ShadowCameraManager's cameras, Robolectric's EGL14/GLES20, and
 * ShadowCodecHost's encoder surface and decoded picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceRecordingTest.ShadowProjectionManager.class, ServiceRecordingTest.ShadowProjection.class,
        ServiceCaptureTest.ShadowCodecHost.class})
public class ServiceCaptureTest {
    // Prefix for every action string the tests send; send, the layout intent and the REFRESH_MASKS
    // check all build or compare actions against it.
    static final String PKG = "de.zallarex.screen.recording.app.";

    /** The codec's host side: the encoder's input surface, and the decoder's frame as a grey YUV 4:2:0 picture. */
    @Implements(MediaCodec.class)
    public static class ShadowCodecHost extends ShadowMediaCodec {
        /**
         * Gives the service a real Surface backed by a fresh SurfaceTexture, so the encoder side
         * can be rendered into without a device codec.
         */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }

        /**
         * Each call returns a new 16×16 YUV_420_888 image whose three planes are 16, 8 and 8 wide:
         * the chroma planes are half the luma size in each direction, so the buffers hold 256, 64
         * and 64 bytes.
         */
        @Implementation
        protected Image getOutputImage(int index) {
            return new Image() {
                public int getFormat() { return ImageFormat.YUV_420_888; }
                public int getWidth() { return 16; }
                public int getHeight() { return 16; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }
                public Plane[] getPlanes() { return new Plane[]{plane(16), plane(8), plane(8)}; }
            };
        }

        /**
         * A square plane packed with no padding: row stride equals the side and pixel stride is 1,
         * so row r starts at byte r·side. Its buffer is a zero-filled array made anew on every
         * getBuffer call.
         */
        static Image.Plane plane(int side) {
            return new Image.Plane() {
                public int getRowStride() { return side; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(new byte[side * side]); }
            };
        }
    }

    Application app;
    MediaStoreFake media;
    SharedPreferences prefs;
    // Set only by recordFromTile; tearDown destroys it when a test got that far.
    ScreenRecordingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("screen_recording_app", 0);
        // Preferences are written before the service starts, so it reads a countdown index of 1
        // and system audio off from its first command.
        prefs.edit().putInt("pref_countdown_idx", 1).putBoolean("pref_sys_audio_on", false).apply();
        media = MediaStoreFake.register();
        // A pass-through codec with 65536-byte input and output buffers that copies each input
        // buffer to the output unchanged; the same config serves as both AVC encoder and decoder.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        // Lets the service add its overlay windows; without it the bubble, border and mask window
        // checks would have nothing to find.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // The service is destroyed before the codecs are cleared, so its teardown still sees the
        // codecs it opened.
        if (service != null) service.onDestroy();
        ShadowMediaCodec.clearCodecs();
        // These static flags belong to the service class, not to an instance, and would otherwise
        // leak into the next test.
        ScreenRecordingService.recordingActive = false;
        ScreenRecordingService.recordingPaused = false;
        ServiceRecordingTest.ShadowProjection.callback = null;
    }

    /** Records as a tile tap does: TileLaunchActivity, the consent granted, its START from the settings. */
    void recordFromTile() throws Exception {
        // setup() drives the activity through create, start and resume, which is where it asks for
        // consent with a started-for-result activity.
        TileLaunchActivity activity = Robolectric.buildActivity(TileLaunchActivity.class).setup().get();
        // Answers that request with RESULT_OK and an empty data intent, which is what makes the
        // activity send its START to the service.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        // Builds the service from exactly the intent the activity sent and delivers it once, with
        // flags 0 and start id 1.
        service = Robolectric.buildService(ScreenRecordingService.class, start).create().startCommand(0, 1).get();
        // Runs the main-looper tasks the start posted before frames are fed in.
        idle(0);
        ServiceRecordingTest.feedFrames(service, 3);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; with 0 it runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    List<View> windows() {
        // The views the service added through the application's WindowManager, as recorded by
        // Robolectric's window manager shadow.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    // Sends a bare action with start id 9; only a Boolean value becomes an extra, so
    // send("UPDATE_REGION", null, null) carries no extras at all.
    void send(String action, String key, Object value) {
        Intent intent = new Intent(PKG + action);
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        service.onStartCommand(intent, 0, 9);
        idle(0);
    }

    void click(int id) {
        // Looks the id up under floatieView, so a test must turn pref_floating_on on before
        // recording for this to find anything.
        service.floatieView.findViewById(id).performClick();
    }

    /** The TextureView gets its surface as the display would give it. */
    static void surfaceArrives(TextureView texture) {
        // Calls the listener the service installed on the TextureView directly, with a fresh
        // SurfaceTexture and a 1×1 size, which is what lets the camera sessions be created.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
    }

    static float scaleX(TextureView texture) {
        float[] values = new float[9];
        texture.getTransform(new Matrix()).getValues(values);
        // Reads the horizontal scale of the view's transform: negative means the picture is
        // mirrored left to right, positive means it is not.
        return values[Matrix.MSCALE_X];
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x,y pairs, so (60, 200, 260, 200) makes two pointers with ids 0 and
        // 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both event and down times are 0, precision is 1 on both axes, and meta state, buttons,
        // device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A front camera "0" and a back camera "1", the camera permission granted. */
    void cameras() {
        // The camera ids are the facing values as strings, so the front facing value 0 becomes id
        // "0" and the back facing value 1 becomes id "1".
        for (int facing = 0; facing < 2; facing++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(facing), characteristics);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Clicks a view of the settings and hands the service the intents the click started. */
    void clickSettings(MainActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Drains every service intent the click started, in order, and hands each to the running
        // service with start id 9, as the settings would reach it on a device.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(sent, 0, 9);
        idle(0);
    }

    @Test
    public void dualFacecamOpensBothCamerasIntoBubblesThatMoveResizeMirrorSwitchAndHide() throws Exception {
        cameras();
        // The saved spot (5000, -50) lies outside the display on both axes, to exercise the clamp
        // checked below.
        prefs.edit().putBoolean("pref_facecam_on", true).putBoolean("pref_facecam_dual", true).putBoolean("pref_floating_on", true)
                .putBoolean("pref_facecam_has_pos", true).putInt("pref_facecam_x", 5000).putInt("pref_facecam_y", -50).apply();
        recordFromTile();

        View bubble = service.facecamView;
        assertTrue(windows().containsAll(Arrays.asList(bubble, service.backFacecamView)));
        // The bubbles are round: clipped to the circle of the camera picture.
        bubble.measure(0, 0);
        bubble.layout(0, 0, bubble.getMeasuredWidth(), bubble.getMeasuredHeight());
        android.graphics.Outline outline = new android.graphics.Outline();
        bubble.getOutlineProvider().getOutline(bubble, outline);
        assertEquals(service.getFacecamSize() / 2f, outline.getRadius(), 0.5f);
        assertTrue(bubble.getClipToOutline() && service.backFacecamView.getClipToOutline());
        // A saved place off the screen is kept on it.
        assertArrayEquals(service.clampFacecamPosition(5000, -50), new int[]{params(bubble).x, params(bubble).y});
        surfaceArrives(service.facecamTexture);
        surfaceArrives(service.backFacecamTexture);
        // The camera sessions exist only after both textures have surfaces, so the surfaces must
        // arrive before this wait.
        await(() -> service.facecamSession != null && service.backFacecamSession != null);
        assertEquals("front", "0", service.facecamDevice.getId());
        assertEquals("back", "1", service.backFacecamDevice.getId());
        assertTrue("mirrored", scaleX(service.facecamTexture) < 0);

        // The settings' live layout: top left, no mirror, zoom below its 50 % floor.
        service.onStartCommand(new Intent(PKG + "SET_FACECAM_LAYOUT").putExtra("facecam_pos_idx", 0)
                .putExtra("facecam_mirror", false).putExtra("facecam_zoom_pct", 30), 0, 9);
        idle(0);
        assertEquals(0.5f, service.facecamZoom, 0f);
        assertTrue(scaleX(service.facecamTexture) > 0);
        assertEquals(service.getFacecamPosition()[1], params(bubble).y);

        // A pinch to half again its span takes the next size.
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 200));
        // The pointer index sits above bit 8 of the action, so this is a second finger going down
        // at index 1.
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 60, 200, 260, 200));
        // The finger span grows from 200 (260 − 60) to 320 (320 − 0) and then to 500 (410 − (−90))
        // before release; that pinch raises the size index from 0 to 1.
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200, 320, 200));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -90, 200, 410, 200));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), -90, 200, 410, 200));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -90, 200));
        assertEquals(1, prefs.getInt("pref_facecam_size_idx", 0));
        assertEquals(service.getFacecamSize(), service.facecamTexture.getLayoutParams().width);

        // Dragged to the right, it snaps to the right edge and keeps its place.
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 60));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 60));
        // Advances the looper half a second after release before the place is read.
        idle(500);
        // The expected x is the display width minus the facecam slot, minus 16, plus one button
        // size, and must be both the window's x and the saved pref_facecam_x.
        int rightEdge = app.getResources().getDisplayMetrics().widthPixels - service.getFacecamSlotSize()
                - 16 + service.getButtonSize();
        assertEquals(rightEdge, params(bubble).x);
        assertEquals(rightEdge, prefs.getInt("pref_facecam_x", 0));
        assertTrue(prefs.getBoolean("pref_facecam_has_pos", false));

        // The lens button swaps the front bubble's session to camera "1".
        click(R.id.service_floatie_lens);
        await(() -> service.facecamSession != null && "1".equals(service.facecamDevice.getId()));

        send("SET_FACECAM_VISIBLE", "facecam_visible", false);
        // Hiding removes the window and drops the view reference; showing again builds a new view,
        // so the check uses service.facecamView rather than the old bubble.
        assertNull(service.facecamView);
        assertFalse(windows().contains(bubble));
        send("SET_FACECAM_VISIBLE", "facecam_visible", true);
        assertTrue(windows().contains(service.facecamView));
    }

    @Test
    public void settingsBackButtonSwitchesTheRecordingBubbleAndAPickedCornerOutlastsFacecamOffOn() throws Exception {
        cameras();
        // With a saved spot at (300, 400), the test checks that a corner picked in the settings,
        // not this spot, is what returns after facecam is switched off and on.
        prefs.edit().putBoolean("pref_facecam_on", true).putBoolean("pref_facecam_has_pos", true)
                .putInt("pref_facecam_x", 300).putInt("pref_facecam_y", 400).apply();
        recordFromTile();
        surfaceArrives(service.facecamTexture);
        await(() -> service.facecamSession != null);
        assertEquals("front", "0", service.facecamDevice.getId());
        // The settings screen is built in the same application, so its clicks start services that
        // clickSettings forwards to the running service.
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();

        clickSettings(settings, R.id.facecamBackButton);
        await(() -> service.facecamSession != null && "1".equals(service.facecamDevice.getId()));
        clickSettings(settings, R.id.facecamPos0);
        clickSettings(settings, R.id.facecamSwitch);
        assertNull(service.facecamView);
        clickSettings(settings, R.id.facecamSwitch);
        // After facecam is switched back on, the new bubble's window sits where getFacecamPosition
        // says, which follows the corner picked before it was switched off.
        assertArrayEquals(service.getFacecamPosition(), new int[]{params(service.facecamView).x, params(service.facecamView).y});
    }

    @Test
    public void savedRegionIsCroppedUpdatedLiveAndFramed() throws Exception {
        // The saved region spans 201 × 301 pixels (241 − 40 by 361 − 60), yet the crop checked
        // below is 200 × 300.
        prefs.edit().putInt("pref_region_left", 40).putInt("pref_region_top", 60).putInt("pref_region_right", 241)
                .putInt("pref_region_bottom", 361).apply();
        recordFromTile();

        assertNotNull("the crop stage sits between the display and the encoder", service.regionCropRenderer);
        // The projection's virtual display draws into the crop stage's surface, so the crop sits
        // between capture and encoder.
        assertEquals(service.regionCropRenderer.surface, ServiceRecordingTest.ShadowProjection.surface);
        assertEquals(200, service.regionCropRenderer.cropWidth);
        assertEquals(300, service.regionCropRenderer.cropHeight);
        View border = service.regionBorderView;
        assertTrue(windows().contains(border));
        // The border window starts 2 px left of the region and is 4 px wider than its 201 px, one
        // 2 px margin on each side.
        assertEquals(40 - 2, params(border).x);
        assertEquals(201 + 4, params(border).width);

        prefs.edit().putInt("pref_region_left", 0).putInt("pref_region_top", 0).putInt("pref_region_right", 100)
                .putInt("pref_region_bottom", 120).apply();
        send("UPDATE_REGION", null, null);
        // The update is applied asynchronously, so the test waits for the 100 × 120 crop instead
        // of asserting at once.
        await(() -> service.regionCropRenderer.cropWidth == 100 && service.regionCropRenderer.cropHeight == 120);
        assertEquals(-2, params(service.regionBorderView).x);
        // Turned and back, the crop is the updated region again.
        turn("+land");
        // In landscape the crop width must move away from 100; coming back to portrait must
        // restore exactly 100 × 120.
        await(() -> service.regionCropRenderer.cropWidth != 100);
        turn("+port");
        await(() -> service.regionCropRenderer.cropWidth == 100 && service.regionCropRenderer.cropHeight == 120);

        send("SET_REGION_BORDER", "region_show_border", false);
        assertNull(service.regionBorderView);
        // With the border hidden exactly one window remains in the window list.
        assertEquals(1, windows().size());
        send("SET_REGION_BORDER", "region_show_border", true);
        assertTrue(windows().contains(service.regionBorderView));
    }

    @Test
    public void savedMasksAreDrawnAndReloadedAfterAnEditWhileRecording() throws Exception {
        // The false flag stores these rectangles as the portrait list; the orientation test stores
        // its landscape list with true.
        RecordingUtils.savePrivacyMasks(prefs, false, new ArrayList<>(Arrays.asList(new Rect(10, 20, 110, 70), new Rect(30, 200, 130, 260))));
        prefs.edit().putBoolean("pref_floating_on", true).apply();
        recordFromTile();
        assertEquals(2, service.maskViews.size());
        assertTrue(windows().containsAll(service.maskViews));
        WindowManager.LayoutParams first = params(service.maskViews.get(0));
        // The first rectangle, (10, 20, 110, 70), becomes a window at x 10, y 20, 100 wide and 50
        // high.
        assertEquals(Arrays.asList(10, 20, 100, 50), Arrays.asList(first.x, first.y, first.width, first.height));

        // The floatie's mask button pauses and opens the editor; as it closes the masks are reloaded and the recording resumes.
        click(R.id.service_floatie_masks);
        assertTrue(service.paused);
        // Advances the looper 100 ms before the editor's start is looked for.
        idle(100);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertTrue(editor.getBooleanExtra("in_recording_edit", false));
        // A new single 50 × 50 mask is saved before the editor opens, standing in for the edit the
        // user makes there.
        RecordingUtils.savePrivacyMasks(prefs, false, new ArrayList<>(Arrays.asList(new Rect(0, 0, 50, 50))));
        ActivityController<PrivacyMasksActivity> masks = Robolectric.buildActivity(PrivacyMasksActivity.class, editor).setup();
        masks.get().findViewById(R.id.privacyMasksCancelButton).performClick();
        // The editor is taken through pause, stop and destroy; after that the next started service
        // is the REFRESH_MASKS intent checked below.
        masks.pause().stop().destroy();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(PKG + "REFRESH_MASKS", refresh.getAction());
        service.onStartCommand(refresh, 0, 10);
        // 200 ms gives the reload and the resume time to run before the counts and the paused flag
        // are read.
        idle(200);
        assertEquals(1, service.maskViews.size());
        assertEquals(50, params(service.maskViews.get(0)).width);
        assertFalse("the recording goes on", service.paused);
    }

    void turn(String qualifier) {
        // Changes the device configuration's qualifiers; the service is then handed the new
        // configuration directly and its posted work is run.
        RuntimeEnvironment.setQualifiers(qualifier);
        service.onConfigurationChanged(app.getResources().getConfiguration());
        idle(0);
    }

    @Test
    public void turningTheScreenTakesUpTheMasksOfItsOrientationOrPausesWithoutThem() throws Exception {
        RecordingUtils.savePrivacyMasks(prefs, false, new ArrayList<>(Arrays.asList(new Rect(10, 20, 110, 70))));
        recordFromTile();
        turn("+land");
        // Only portrait masks exist at this point, so landscape has none and the recording pauses.
        assertTrue("no landscape masks: paused", service.paused);
        // Landscape masks are saved while still in landscape; they are only taken up on the next
        // turn.
        RecordingUtils.savePrivacyMasks(prefs, true, new ArrayList<>(Arrays.asList(new Rect(0, 0, 40, 40), new Rect(50, 0, 90, 40))));
        turn("+port");
        assertFalse(service.paused);
        assertEquals(1, service.maskViews.size());
        turn("+land");
        // Each orientation uses its own list: portrait shows its one mask, landscape its two.
        assertEquals(2, service.maskViews.size());
    }

    @Test
    public void screenshotWhileRecordingSavesAPngAndVibrates() throws Exception {
        prefs.edit().putBoolean("pref_floating_on", true).apply();
        recordFromTile();
        click(R.id.service_floatie_shot);
        // The screenshot's row is the second one in the fake media store, and the wait ends once
        // it is there.
        await(() -> media.rows(null).size() == 2);
        ContentValues row = media.rows(null).get(1);
        assertEquals("image/png", row.getAsString("mime_type"));
        assertEquals("Pictures/Screen Recording App/", row.getAsString("relative_path"));
        assertTrue(MediaStoreFake.file(android.net.Uri.parse("content://media/" + row.getAsLong("_id"))).length() > 0);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }
}
