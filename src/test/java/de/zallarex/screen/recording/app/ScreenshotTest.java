/*
 * Follows a screenshot through the consent activity, ScreenshotService and the preview activity
 * under Robolectric. projectionGrant() builds a consent result around a dynamic proxy of
 * IMediaProjection, and captureFrame() starts the service with it and pushes one frame through the
 * image reader's surface. ShadowWhiteFrame gives that frame white pixels, so the saved PNG can be
 * checked through MediaStoreFake's row and cache file. The preview tests store their own PNG
 * through the content resolver, or pass a bare uri, and check the intent each button starts.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A screenshot from the floating bubble through consent, ScreenshotService and the preview's actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreenshotTest {

    /** Robolectric's image reader hands out frames without pixels: each frame gets a white plane with padded rows. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowWhiteFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Each row holds 4 bytes per pixel plus 16 bytes of padding, e.g. a width of 100 gives a
         * stride of 416 and a buffer of 416 × height bytes.
         */
        @Implementation
        protected Image.Plane[] getPlanes() {
            int rowStride = getWidth() * 4 + 16;
            byte[] rgba = new byte[rowStride * getHeight()];
            // Every byte is 0xFF, so each RGBA pixel is opaque white, the padding too.
            Arrays.fill(rgba, (byte) 0xFF);
            ByteBuffer pixels = ByteBuffer.wrap(rgba);
            // A single plane with a pixel stride of 4, the layout of an RGBA frame.
            return new Image.Plane[]{new Image.Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    /**
     * The proxy answers every IMediaProjection call: asBinder returns the binder, methods
     * returning boolean give false, int gives 0, and all others give null.
     */
    static Intent projectionGrant() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return binder;
                    Class<?> t = method.getReturnType();
                    return t == boolean.class ? false : t == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on this binder return the proxy, so code
        // reading the extra in the same process gets the proxy back without IPC.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        // The cast selects the putExtra(String, IBinder) overload.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) binder);
        return data;
    }

    /**
     * Extra key the service puts on the preview intent and openPreview sets too.
     */
    static final String SHOT_URI = "de.zallarex.screen.recording.app.SCREENSHOT_URI";

    final Application app = RuntimeEnvironment.getApplication();

    /** Starts ScreenshotService with a grant and lets the screen deliver one frame. */
    ScreenshotService captureFrame() throws Exception {
        // The same two extras the consent activity puts on the service intent in the floatie test.
        Intent start = new Intent(app, ScreenshotService.class)
                .putExtra("result_code", Activity.RESULT_OK).putExtra("result_data", projectionGrant());
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1).get();
        // Main-looper work due within one second runs before the virtual display is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("virtual display on the reader", service.virtualDisplay);
        // The virtual display mirrors nothing under Robolectric: the test draws the frame into its surface.
        Surface surface = service.imageReader.getSurface();
        // Locking and posting an empty canvas queues one frame on the reader's surface, as the
        // virtual display does not.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);

        // The frame is handled off the test thread: up to 100 rounds of a 20 ms sleep and a
        // main-looper idle, about 2 s, until mediaProjection is null, which the tests take as the
        // end of the capture.
        for (int i = 0; i < 100 && service.mediaProjection != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    @Test
    public void floatieScreenshotAsksConsentAndStartsService() {
        // As IdleFloatieClickListener starts it.
        Intent launch = new Intent(app, ScreenshotCaptureActivity.class).putExtra("source", "floatie").addFlags(335609856);
        ScreenshotCaptureActivity activity = Robolectric.buildActivity(ScreenshotCaptureActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Consent is requested with request code 5432, and the intent targets the same component
        // as the projection manager's own capture intent.
        assertEquals(5432, consent.requestCode);
        assertEquals(activity.projectionManager.createScreenCaptureIntent().getComponent(), consent.intent.getComponent());

        Intent grant = projectionGrant();
        // A granted consent starts ScreenshotService carrying the result code and grant, and the
        // activity finishes.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, grant);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("result_code", 0));
        assertNotNull(service.getParcelableExtra("result_data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedConsentStartsNoServiceAndOffersRetryOrClose() {
        ScreenshotCaptureActivity activity = Robolectric.buildActivity(ScreenshotCaptureActivity.class,
                new Intent(app, ScreenshotCaptureActivity.class).putExtra("source", "notification")).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Declined: no service is started and the activity stays open.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());

        // Retry clears the screen and asks again; declined again, Close ends it.
        activity.findViewById(R.id.declined_retry_button).performClick();
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5432, again.requestCode);
        // After retry the close button is gone until the second decline shows it again.
        assertNull(activity.findViewById(R.id.declined_close_button));
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.declined_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowWhiteFrame.class)
    public void serviceSavesPngAndOpensPreview() throws Exception {
        // Registered before the capture so the service's insert reaches the fake.
        MediaStoreFake media = MediaStoreFake.register();
        ScreenshotService service = captureFrame();

        // rows(null) counts trashed and pending rows too, so the capture made exactly one entry.
        assertEquals(1, media.rows(null).size());
        ContentValues row = media.rows(null).get(0);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getAsLong("_id"));
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".png"));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/Screen Recording App/", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // IS_PENDING is 0: the entry was published once written.
        assertEquals(0, (int) row.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreFake.file(uri).getPath());
        // The PNG is as wide as the display in pixels, and its center pixel is white from
        // ShadowWhiteFrame.
        assertEquals(service.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(uri.toString(), preview.getStringExtra(SHOT_URI));
        // The service stops itself and has let go of its image reader.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.imageReader);
    }

    @Test
    public void failedCaptureStopsServiceWithItsMessage() throws Exception {
        // No grant: nothing to capture.
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class,
                new Intent(app, ScreenshotService.class)).create().startCommand(0, 1).get();
        // Without a grant the service shows the capture-failed message and stops itself.
        assertEquals(app.getString(R.string.screenshot_capture_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The frame cannot be stored.
        MediaStoreFake.register();
        // register() runs onCreate, which resets failInsert to false, so the flag has to be set
        // after registering.
        MediaStoreFake.failInsert = true;
        service = captureFrame();
        assertEquals(app.getString(R.string.screenshot_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A failed save opens no preview.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    ScreenshotPreviewActivity openPreview(Uri uri) {
        Intent intent = new Intent(app, ScreenshotPreviewActivity.class).putExtra(SHOT_URI, uri.toString());
        return Robolectric.buildActivity(ScreenshotPreviewActivity.class, intent).setup().visible().get();
    }

    /**
     * Inserts a row through the resolver, then writes a 40 × 20 blue PNG through openOutputStream,
     * which the fake's openFile maps to the cache file for that row's id; no MIME type is set, so
     * the fake's getType returns null for it.
     */
    Uri storedScreenshot() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot-1.png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    @Test
    public void previewShowsScreenshotAndDeleteRemovesIt() throws Exception {
        MediaStoreFake media = MediaStoreFake.register();
        Uri uri = storedScreenshot();
        ScreenshotPreviewActivity activity = openPreview(uri);
        shadowOf(Looper.getMainLooper()).idle();
        // The image view gets a drawable once posted loading has run.
        assertNotNull("image shown", activity.imageView.getDrawable());

        activity.findViewById(R.id.screenshot_preview_delete).performClick();
        // row() finds trashed rows too, so null means the row was deleted and not only trashed.
        assertNull(media.row(uri));
        assertEquals(app.getString(R.string.screenshot_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewSharesAndHandsOnToMainScreen() throws Exception {
        // No fake store is registered here: share, edit, view and the hand-offs only pass this uri
        // on.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ScreenshotPreviewActivity activity = openPreview(uri);
        activity.findViewById(R.id.screenshot_preview_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent typed image/png with the uri as its stream;
        // sharing finishes the preview.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());

        // A fresh preview for each action, since share finished the last one.
        activity = openPreview(uri);
        activity.findViewById(R.id.screenshot_preview_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("de.zallarex.screen.recording.app.EDIT_SCREENSHOT", edit.getAction());
        // Edit hands the uri to the main screen as a string extra.
        assertEquals(uri.toString(), edit.getStringExtra("de.zallarex.screen.recording.app.EDIT_SCREENSHOT_URI"));

        // A tap on the image opens it in a viewer; the preview stays.
        activity = openPreview(uri);
        activity.imageView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertFalse(activity.isFinishing());

        // List and Pro hand on to the main screen.
        int[] buttons = {R.id.screenshot_preview_list, R.id.screenshot_preview_pro};
        String[] actions = {"SHOW_SCREENSHOTS", "GO_PRO"};
        for (int i = 0; i < 2; i++) {
            activity = openPreview(uri);
            activity.findViewById(buttons[i]).performClick();
            assertEquals("de.zallarex.screen.recording.app." + actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }
    }
}
