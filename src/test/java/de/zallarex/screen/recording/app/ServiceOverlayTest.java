/*
 * Robolectric tests for the service's floating controls, countdown window, microphone mute and
 * on-screen drawing. Setup, teardown, service start, state lookups and the fake media store come
 * from a ServiceRecordingTest instance held in host. ShadowMic fills every microphone read with
 * the byte 0x40, and ShadowAppAudio, applied to one test only, builds system-audio records on top
 * of that same microphone. Each test starts the service with the floating controls on, feeds three
 * frames, then clicks views and dispatches single-pointer touches. It checks the window list,
 * layout params, preferences and service fields. The class qualifier gives a 900 × 1600 dp screen
 * unless a test overrides it.
 */
package de.zallarex.screen.recording.app;

import static de.zallarex.screen.recording.app.ServiceRecordingTest.idle;
import static de.zallarex.screen.recording.app.ServiceRecordingTest.startIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.listeners.DrawTool;
import app.listeners.Stroke;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Floating controls and drawing while the service records; host pieces from ServiceRecordingTest and a microphone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1600dp", shadows = {ServiceRecordingTest.ShadowProjectionManager.class,
        ServiceRecordingTest.ShadowProjection.class, ServiceOverlayTest.ShadowMic.class})
@SuppressWarnings("unchecked")
public class ServiceOverlayTest {
    /** The microphone: a steady tone; its minimum buffer in whole frames, as on a device. */
    @Implements(AudioRecord.class)
    public static class ShadowMic {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A fixed minimum buffer of 4096 bytes whatever the rate, channel count and format.
            return 4096;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            // Every read is filled completely with 0x40 and reports the full size; read as 16-bit
            // samples this is a steady 0x4040 (16448).
            java.util.Arrays.fill(data, offset, offset + size, (byte) 0x40);
            return size;
        }
    }

    /** App audio as the system hands it over once captured: a record of the same tone. */
    @Implements(AudioRecord.Builder.class)
    public static class ShadowAppAudio {
        @Implementation
        protected AudioRecord build() {
            // A real AudioRecord at 44100 Hz, stereo, 16-bit, with a 16384-byte buffer, so its
            // reads also go through ShadowMic and carry the same 0x4040 tone.
            return new AudioRecord(android.media.MediaRecorder.AudioSource.DEFAULT, 44100,
                    android.media.AudioFormat.CHANNEL_IN_STEREO, android.media.AudioFormat.ENCODING_PCM_16BIT, 16384);
        }
    }

    // Holds the shared host; its setUp and tearDown must run around every test, which the methods
    // below do.
    final ServiceRecordingTest host = new ServiceRecordingTest();
    ScreenRecordingService service;

    @Before
    public void setUp() {
        host.setUp();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /** START as the main screen sends it with the floating controls on. */
    void record(boolean mic) throws Exception {
        // The 0.6 opacity set here is what the first test reads back from the floatie's alpha.
        service = host.start(startIntent(host.app, 0).putExtra("show_overlay", true)
                .putExtra("overlay_alpha", 0.6f).putExtra("record_mic", mic)).get();
        // Three frames are fed so the recording is running before any button is pressed.
        ServiceRecordingTest.feedFrames(service, 3);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    // Every click is followed by an idle so the service's posted reaction has run before the test
    // checks anything.
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    void tap(int toolId) {
        click(service.annotationToolbar, toolId);
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with both times 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, y, 0));
    }

    /** A gesture from (x0,y0) to (x1,y1); raw and view coordinates are one on these windows. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Four events: down, a move to the midpoint, a move to the end and up; equal start and end
        // points make a tap.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    int pref(String key) {
        // Returns -1 for a missing key, so an unsaved place fails the equality checks.
        return host.app.getSharedPreferences("screen_recording_app", 0).getInt(key, -1);
    }

    List<Stroke> strokes() {
        return (List<Stroke>) service.annotationCanvas.strokes;
    }

    View tool(int id) {
        return service.annotationToolbar.findViewById(id);
    }

    @Test
    @Config(qualifiers = "w320dp-h600dp")
    public void floatingControlsShowOverOtherAppsAndTheTimerTicks() throws Exception {
        record(false);
        View root = service.floatieView;
        assertTrue(windows().contains(root));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(root).type);
        assertEquals(0.6f, root.getAlpha(), 0.001f);
        // On a narrow screen the buttons scroll, with an arrow to the next page.
        assertEquals(320 - 96, root.findViewById(R.id.service_floatie_scroll).getLayoutParams().width);
        assertEquals(View.VISIBLE, root.findViewById(R.id.service_floatie_next).getVisibility());
        // 2.1 s of looper time makes the timer read two whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", service.floatieTimerText.getText().toString());
        // Opacity from the settings: never below 30%.
        service.onStartCommand(new Intent(ServiceRecordingTest.PKG + "SET_OVERLAY_ALPHA").putExtra("overlay_alpha", 0.1f), 0, 2);
        idle();
        // A requested opacity of 0.1 is raised to the 0.3 floor.
        assertEquals(0.3f, root.getAlpha(), 0.001f);
        click(root, R.id.service_floatie_open);
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        // The main screen's switch hides and shows them mid-recording.
        service.onStartCommand(new Intent(ServiceRecordingTest.PKG + "SET_FLOATIE_VISIBLE"), 0, 3);
        idle();
        assertFalse(windows().contains(root));
        service.onStartCommand(new Intent(ServiceRecordingTest.PKG + "SET_FLOATIE_VISIBLE").putExtra("show_overlay", true), 0, 4);
        idle();
        assertTrue(windows().contains(service.floatieView));
    }

    @Test
    public void countdownSkipStartsAtOnceAndCancelDropsTheStart() throws Exception {
        // A countdown of 3 puts the countdown window up before recording starts.
        service = host.start(startIntent(host.app, 3)).get();
        View countdown = service.countdownView;
        assertTrue(windows().contains(countdown));
        click(countdown, R.id.service_countdown_skip);
        assertFalse(windows().contains(countdown));
        assertTrue(host.stateNames().contains("started"));
        // The first recording is stopped before the second start, so the cancel path begins from
        // an idle service.
        service.stopRecording(true);
        idle();
        service = host.start(startIntent(host.app, 3)).get();
        click(service.countdownView, R.id.service_countdown_cancel);
        // Cancelling leaves no active recording and no video encoder.
        assertFalse(ScreenRecordingService.recordingActive);
        assertNull(service.videoEncoder);
    }

    @Test
    public void expandCollapseAndDragSaveThePlace() throws Exception {
        record(false);
        View root = service.floatieView;
        click(root, R.id.service_floatie_collapse);
        assertEquals(View.GONE, service.floatieBar.getVisibility());
        // Collapsed, the window sits at x 0.
        assertEquals("collapsed onto the edge", 0, params(root).x);
        // The handle drags up and down only; a tap expands it.
        drag(service.floatieMini, 5, 100, 40, 160);
        assertEquals(0, params(root).x);
        int handleY = params(root).y;
        assertEquals(handleY, pref("pref_floatie_min_y"));
        drag(service.floatieMini, 5, 5, 5, 5);
        assertEquals(View.VISIBLE, service.floatieBar.getVisibility());
        // A tap on the timer opens the stats; a drag moves the bar (x counts from the right edge).
        drag(service.floatieTimerText, 5, 5, 5, 5);
        idle();
        assertEquals(View.VISIBLE, service.floatieStatsLayout.getVisibility());
        int x = params(root).x;
        int y = params(root).y;
        // The move is −100 in x and +60 in y; the saved x grows by 100 because it is measured from
        // the right edge.
        drag(service.floatieTimerText, 200, 200, 100, 260);
        assertEquals(x + 100, pref("pref_floatie_x"));
        assertEquals(y + 60, pref("pref_floatie_y"));
        click(root, R.id.service_floatie_collapse);
        // The collapsed and expanded states each keep their own y: 60 px apart.
        assertEquals(handleY, params(root).y);
        click(root, R.id.service_floatie_expand);
        assertEquals(y + 60, params(root).y);
        // Dragged past the right edge, the bar comes back a margin inside when it next changes size.
        drag(service.floatieTimerText, 100, 200, 600, 200);
        assertTrue(params(root).x < 0);
        click(root, R.id.service_floatie_more);
        assertEquals(View.VISIBLE, service.floatieOptions.getVisibility());
        // Showing the options changes the bar's size, and x then comes back to 16.
        assertEquals(16, params(root).x);
    }

    @Test
    public void pauseShotMuteAndStopButtonsActOnTheService() throws Exception {
        final boolean[] heard = new boolean[1];
        // The audio encoder notes whether anything but silence reaches it.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            // Any nonzero byte in the input counts as sound; the buffer is then copied through
            // unchanged.
            for (int i = in.position(); i < in.limit(); i++) if (in.get(i) != 0) heard[0] = true;
            out.put(in);
        }));
        record(true);
        View root = service.floatieView;
        click(root, R.id.service_floatie_pause);
        assertTrue(service.paused);
        assertNotNull(host.lastState("paused"));
        assertEquals(View.VISIBLE, service.floatiePausedBadge.getVisibility());
        click(root, R.id.service_floatie_pause);
        assertNotNull(host.lastState("resumed"));
        assertEquals(View.GONE, service.floatiePausedBadge.getVisibility());

        click(root, R.id.service_floatie_shot);
        // This flag is checked right after the click, while the shot is still in progress.
        assertTrue("the key frame goes to the screenshot", service.screenshotInProgress);

        // A tap on the timer opens the stats; the looper idle and real sleeps give the audio path
        // time to deliver tone to the encoder.
        drag(service.floatieTimerText, 5, 5, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Thread.sleep(100);
        idle();
        assertTrue("the tone is recorded", heard[0]);
        assertEquals("the stats show its level", 50, service.floatieProgress.getProgress());
        click(root, R.id.service_floatie_mute);
        assertEquals("Unmute", service.floatieMuteButton.getText().toString());
        // The first sleep lets audio already on its way arrive before the flag is cleared; only
        // the next 200 ms must be all silence.
        Thread.sleep(100);
        heard[0] = false;
        Thread.sleep(200);
        assertFalse("muted: only silence", heard[0]);

        Uri entry = service.outputUri;
        click(root, R.id.service_floatie_stop);
        assertEquals(entry.toString(), host.lastState("completed").getStringExtra("uri"));
        // After stop, the entry the service recorded into has IS_PENDING 0 and is the URI in the
        // completed state.
        assertEquals(Integer.valueOf(0), host.media.row(entry)
                .getAsInteger(android.provider.MediaStore.Video.Media.IS_PENDING));
        assertFalse(windows().contains(root));
    }

    @Test
    @Config(shadows = ServiceOverlayTest.ShadowAppAudio.class)
    public void muteSilencesTheMicrophoneAndKeepsAppAudio() throws Exception {
        int[] peak = {-1};
        ServiceRecordingTest.addPeakEncoder(peak);
        // The microphone permission is granted before start, since this test records both
        // microphone and system audio.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        service = host.start(startIntent(host.app, 0).putExtra("show_overlay", true)
                .putExtra("record_mic", true).putExtra("record_system_audio", true)).get();
        ServiceRecordingTest.feedFrames(service, 3);
        assertNotNull(service.systemAudioRecord);
        // Both tones together clip at 32767; muted, the app's tone comes alone.
        click(service.floatieView, R.id.service_floatie_mute);
        // Two 0x4040 tones add to 32896, above 32767; once muted, the peak equals a single tone,
        // 0x4040.
        ServiceRecordingTest.waitUntil(() -> peak[0] == 0x4040);
        service.stopRecording(true);
        idle();
    }

    @Test
    public void drawButtonDrawsUndoesRedoesAndClears() throws Exception {
        record(false);
        click(service.floatieView, R.id.service_floatie_draw);
        assertTrue(windows().contains(service.annotationCanvas));
        // Undo starts disabled because there are no strokes yet.
        assertFalse(tool(R.id.service_anno_undo).isEnabled());
        drag(service.annotationCanvas, 10, 10, 80, 90);
        tap(R.id.service_anno_rect);
        drag(service.annotationCanvas, 100, 100, 200, 250);
        assertEquals(DrawTool.PEN, strokes().get(0).tool);
        Stroke rect = strokes().get(1);
        assertEquals(DrawTool.RECT, rect.tool);
        // The rectangle keeps the drag's end point; the drag ends at y 250.
        assertEquals(250f, rect.endY, 0f);
        assertTrue("undo follows the strokes", tool(R.id.service_anno_undo).isEnabled());
        assertFalse(tool(R.id.service_anno_redo).isEnabled());

        tap(R.id.service_anno_undo);
        assertEquals(1, strokes().size());
        // Undo moves the last stroke to undoneStrokes, which enables redo; redo puts it back and
        // disables redo again.
        assertEquals(rect, service.annotationCanvas.undoneStrokes.get(0));
        assertTrue(tool(R.id.service_anno_redo).isEnabled());
        tap(R.id.service_anno_redo);
        assertEquals(rect, strokes().get(1));
        assertFalse(tool(R.id.service_anno_redo).isEnabled());
        tap(R.id.service_anno_clear);
        assertTrue(strokes().isEmpty());
        // Clearing empties the strokes and disables undo.
        assertFalse(tool(R.id.service_anno_undo).isEnabled());
        // The toolbar drags by its handle and keeps the place.
        int x = params(service.annotationToolbar).x;
        // The handle moves by (50, 100); the saved y is 148, the 100 px move added to 48.
        drag(tool(R.id.service_anno_drag), 10, 10, 60, 110);
        assertEquals(x + 50, pref("pref_anno_toolbar_x"));
        assertEquals(48 + 100, pref("pref_anno_toolbar_y"));
    }

    @Test
    public void strokesTakeTheToolbarSettingsAndOutlastDrawMode() throws Exception {
        record(false);
        click(service.floatieView, R.id.service_floatie_draw);
        View yellow = tool(R.id.service_anno_color_yellow);
        tap(R.id.service_anno_ellipse);
        yellow.performClick();
        // Picking a colour while the ellipse is selected switches the tool back to the pen.
        assertEquals("a colour goes back to the pen", DrawTool.PEN, service.currentTool);
        tap(R.id.service_anno_thick);
        tap(R.id.service_anno_marker);
        // Choosing the marker after thick keeps the thick width selected.
        assertTrue(tool(R.id.service_anno_thick).isSelected());
        // A tap with the pen leaves a dot.
        drag(service.annotationCanvas, 30, 30, 30, 30);
        Stroke dot = strokes().get(0);
        assertEquals(((android.graphics.drawable.ColorDrawable) yellow.getBackground()).getColor(), dot.color);
        // The marker dot takes the yellow button's colour, width 8 and alpha 0.4.
        assertEquals(8f, dot.width, 0f);
        assertEquals(0.4f, dot.alpha, 0f);
        tap(R.id.service_anno_thin);
        tap(R.id.service_anno_eraser);
        drag(service.annotationCanvas, 10, 10, 50, 50);
        // With the thin width the eraser stroke is 18 wide, six times 3.
        assertEquals("the eraser is six times as wide", 18f, strokes().get(1).width, 0f);
        // A shape shorter than 4 dp is dropped; a longer one keeps its start and end.
        tap(R.id.service_anno_line);
        // A move of (2, 2) is about 2.8 px long, below 4 dp at this density, so no stroke is added
        // and the count stays 2.
        drag(service.annotationCanvas, 100, 100, 102, 102);
        assertEquals(2, strokes().size());
        tap(R.id.service_anno_fill);
        drag(service.annotationCanvas, 100, 100, 20, 300);
        Stroke line = strokes().get(2);
        assertTrue(line.filled);
        assertEquals(20f, line.endX, 0f);
        assertEquals(300f, line.endY, 0f);
        // Draw mode off: the strokes stay and touches pass through; cleared and off, the canvas goes.
        tap(R.id.service_anno_close);
        assertNull(service.annotationToolbar);
        // With draw mode closed the canvas window stays but carries FLAG_NOT_TOUCHABLE, so touches
        // reach the apps beneath.
        assertTrue((params(service.annotationCanvas).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        click(service.floatieView, R.id.service_floatie_draw);
        tap(R.id.service_anno_clear);
        View empty = service.annotationCanvas;
        click(service.floatieView, R.id.service_floatie_draw);
        // With no strokes left, closing draw mode removes the canvas window.
        assertFalse(windows().contains(empty));
    }
}
