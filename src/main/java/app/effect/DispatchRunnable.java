/*
 * Runs one small deferred task, chosen by an integer action code, against a single target object,
 * so that one Runnable type can carry many unrelated callbacks onto handlers and executors. run()
 * casts target to the type that the selected branch expects, and a mismatched action and target
 * pair fails with a ClassCastException. The branches cover media and GL cleanup, floating-panel
 * layout, recording-service reactions, ad teardown, advancing a looping clip sequence, and
 * flushing changed key-value pairs to a session store. Each instance holds no state beyond its two
 * final fields, so it can be run more than once.
 */
package app.effect;

import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ads.support.BannerAdHolder;
import app.adshost.AdsHost;
import app.analytics.EventCollector;
import app.adsdk.BannerView;
import app.broadcast.MediaUtil;
import app.broadcast.OverlayHost;
import app.callbacks.IndexedCallback;
import app.client.ConnectionClient;
import app.connect.ConnectionHolder;
import app.keys.KeyMap;
import app.listeners.IdleFloatieTouchListener;
import app.listeners.OrientationTracker;
import app.listeners.RecordingUtils;
import app.listeners.RegionCropRenderer;
import app.listeners.ShakeDetector;
import app.metadata.KeysWriter;
import app.playback.DeliveryMessage;
import app.playback.PlaybackError;
import transform.EditedItem;
import app.sequence.ExportFailure;
import app.sequence.LoaderFactory;
import app.sequence.SequenceLoader;
import app.sequence.SequenceStep;
import app.state.RecordingState;
import app.tasks.ConnectionTask;
import session.SessionData;
import media.FrameProcessorListener;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.RecordingPreviewActivity;
import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import de.zallarex.screen.recording.app.ScreenshotPreviewActivity;
import de.zallarex.screen.recording.app.TvActivity;
import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DispatchRunnable implements Runnable {
    /**
     * Receiver of the deferred work; its runtime type must match the cast made by the branch that
     * action selects.
     */
    public final Object target;
    /**
     * Cases 0 through 19 each have their own branch, and every other value falls through to the
     * default key-flush branch.
     */
    public final int action;

    public DispatchRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    public DispatchRunnable(Object obj, int i, Object obj2) {
        this.action = i;
        this.target = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                ((FrameProcessorListener) obj).onEnded();
                return;
            case 1:
                ProcessingStage stage = (ProcessingStage) obj;
                // The stage's work is re-posted as a ProcessingTask with code 5 onto the stage's
                // own executor rather than run inline, so it executes on that executor's thread.
                stage.taskExecutor.post(new ProcessingTask(stage, 5));
                return;
            case 2:
                DeliveryMessage message = (DeliveryMessage) obj;
                try {
                    if (false) {
                        throw (PlaybackError) null;
                    }
                    synchronized (message) {
                    }
                    message.markProcessed(true);
                    return;
                } catch (PlaybackError e) {
                    // A delivery failure is logged and rethrown unchecked, because run() cannot
                    // declare checked exceptions.
                    MediaUtil.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 3:
                EventCollector collector = (EventCollector) obj;
                // The event is sent before the listener set is released, so listeners still
                // receive it.
                collector.sendEvent(collector.currentEventTime(), 1028, new IndexedCallback(23));
                collector.listeners.release();
                return;
            case 4:
                androidx.lifecycle.z_2 lifecycleOwner = (androidx.lifecycle.z_2) obj;
                androidx.lifecycle.r registry = lifecycleOwner.w;
                // ON_STOP is sent only when r is zero and t is set, and this branch sets t itself
                // whenever it sends ON_PAUSE, so both events can go out in one run.
                if (lifecycleOwner.s == 0) {
                    lifecycleOwner.t = true;
                    registry.d(androidx.lifecycle.j_2.ON_PAUSE);
                }
                if (lifecycleOwner.r == 0 && lifecycleOwner.t) {
                    registry.d(androidx.lifecycle.j_2.ON_STOP);
                    lifecycleOwner.u = true;
                    return;
                }
                return;
            case 5:
                ConnectionTask task = (ConnectionTask) obj;
                ConnectionHolder connectionHolder = task.connection;
                RenameTarget renameTarget = new RenameTarget(11, task);
                // The cast assumes that the task's connection is a ConnectionClient; the wrapped
                // task is posted to it rather than run on this thread.
                ConnectionClient client = (ConnectionClient) connectionHolder;
                client.post(renameTarget);
                return;
            case 6:
                IdleFloatieTouchListener listener = (IdleFloatieTouchListener) obj;
                // A long press counts only when no drag is in progress; during a drag nothing
                // changes.
                if (!listener.dragging) {
                    listener.longPressed = true;
                    IdleFloatieService service = listener.service;
                    // If any of the four views is missing, longPressed stays set but the layout is
                    // left untouched.
                    if (service.windowManager != null && service.rootView != null && service.touchView != null && service.panelView != null) {
                        service.refreshToggleIcon();
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.rootView.getLayoutParams();
                        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
                        // Sizes are given in dp and converted to pixels, e.g. density 2.0 gives a
                        // panel 88 px wide and 528 px tall.
                        int pxExp = Math.round(44.0F * metrics.density);
                        int pxListPanel = Math.round(264.0F * metrics.density);
                        // The y held before any clamping is kept in pendingY.
                        service.pendingY = layoutParams.y;
                        service.touchView.setVisibility(View.GONE);
                        service.panelView.setVisibility(View.VISIBLE);
                        layoutParams.width = pxExp;
                        layoutParams.height = pxListPanel;
                        // The panel hugs the left or right edge, e.g. a 1080 px screen with an 88
                        // px panel puts x at 992; max(0, …) keeps x non-negative on screens
                        // narrower than the panel.
                        layoutParams.x = service.onLeftSide ? 0 : Math.max(0, metrics.widthPixels - pxExp);
                        // Clamping keeps the panel on screen, e.g. height 2000 and panel 528 give
                        // maxY 1472, so a y of 1800 becomes 1472 and a negative y becomes 0.
                        int maxY = Math.max(0, metrics.heightPixels - pxListPanel);
                        if (layoutParams.y > maxY) {
                            layoutParams.y = maxY;
                        }
                        if (layoutParams.y < 0) {
                            layoutParams.y = 0;
                        }
                        // A failed layout update is swallowed, and gesture exclusion is still
                        // applied with the new size.
                        try {
                            service.windowManager.updateViewLayout(service.rootView, layoutParams);
                        } catch (Exception e2) {
                        }
                        service.applyGestureExclusion(layoutParams.width, layoutParams.height);
                    }
                }
                return;
            case 7:
                MainActivity.highlightView((LinearLayout) obj, 2131099682);
                return;
            case 8:
                ((ImageView) obj).animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(0L).setDuration(320L).start();
                return;
            case 9:
                ((RecordingPreviewActivity) obj).resetUpsell();
                return;
            case 10:
                RegionCropRenderer renderer = (RegionCropRenderer) obj;
                try {
                    // A zero handle means no program exists, and resetting the handle and texture
                    // id afterwards makes a second release a no-op.
                    if (renderer.programHandle != 0) {
                        GLES20.glDeleteProgram(renderer.programHandle);
                        renderer.programHandle = 0;
                    }
                    if (renderer.textureId > 0) {
                        GLES20.glDeleteTextures(1, new int[]{renderer.textureId}, 0);
                        renderer.textureId = -1;
                    }
                } catch (Exception e2) {
                    Log.w("RegionCropRenderer", "GL release failed", e2);
                }
                // EGL release sits in its own try, so a failure deleting GL objects does not skip
                // it.
                try {
                    renderer.releaseEgl();
                    return;
                } catch (Exception e2) {
                    Log.w("RegionCropRenderer", "EGL release failed", e2);
                    return;
                }
            case 11:
                ((RegionSelectionActivity) obj).showSelectionSize();
                return;
            case 12:
                ShakeDetector detector = (ShakeDetector) obj;
                ScreenRecordingService service2 = detector.service;
                // A detected shake stops the recording directly on the service.
                service2.stopRecording(false);
                return;
            case 13:
                OrientationTracker tracker = (OrientationTracker) obj;
                ScreenRecordingService service3 = tracker.service;
                // Each camera bubble is refreshed on its own with a square size, and a null view
                // only skips its own update.
                if (service3.facecamView != null) {
                    int size = service3.getFacecamSize();
                    service3.updateFacecamTransform(size, size);
                }
                ScreenRecordingService service4 = tracker.service;
                if (service4.backFacecamView != null) {
                    int size2 = service4.getBackBubbleSize();
                    service4.updateBackTransform(size2, size2);
                    return;
                }
                return;
            case 14:
                ((ScreenshotPreviewActivity) obj).loadPreviewImage();
                return;
            case 15:
                long[] timings = TvActivity.durationsMs;
                MediaPlayer mediaPlayer = (MediaPlayer) obj;
                // stop() and release() are guarded separately, so a player in a state where stop()
                // throws is still released.
                try {
                    mediaPlayer.stop();
                } catch (Exception e3) {
                }
                try {
                    mediaPlayer.release();
                } catch (Exception e4) {
                }
                return;
            case 16:
                BannerAdHolder holder = (BannerAdHolder) obj;
                // The retry loads the banner unless ads were disabled meanwhile.
                if (!holder.destroyed) {
                    holder.loadBanner();
                    return;
                }
                return;
            case 17:
                RecordingState state = (RecordingState) obj;
                MainActivity mainActivity = state.activity;
                AdsHost adsHost = state.adsHost;
                // With no ads host, the teardown is skipped, but the views and premium state below
                // are still refreshed.
                if (adsHost != null) {
                    RecordingUtils.logEventWithoutParams("AdsHost.disableAll");
                    AppOpenAdManager manager = adsHost.appOpenAdManager;
                    if (manager != null) {
                        // Cancelling the pending show callback keeps an app-open ad that is
                        // already scheduled from appearing after disabling.
                        manager.disabled = true;
                        manager.handler.removeCallbacks(manager.showTask);
                    }
                    BannerAdHolder holder2 = adsHost.bannerAdHolder;
                    if (holder2 != null) {
                        // Setting destroyed first makes any queued banner retry (action 16) skip
                        // loading.
                        holder2.destroyed = true;
                        holder2.hideBanner();
                        BannerView bannerView = holder2.bannerView;
                        if (bannerView != null) {
                            try {
                                bannerView.destroy();
                            } catch (Throwable th) {
                            }
                            // Clearing the view and loadStarted leaves the holder empty, as if no
                            // banner had been loaded.
                            holder2.bannerView = null;
                        }
                        holder2.loadStarted = false;
                    }
                    OverlayHost overlayHost = adsHost.overlayHost;
                    if (overlayHost != null) {
                        overlayHost.dispose();
                    }
                    adsHost.clear();
                }
                mainActivity.refreshAdViews();
                mainActivity.refreshPremiumState();
                return;
            case 18:
                SequenceStep rn = (SequenceStep) obj;
                try {
                    // A released sequence is ignored, so a step queued before release does
                    // nothing.
                    if (!rn.sequence.released) {
                        rn.sequence.finishCurrentItem();
                        // The offset accumulates the durations of finished items, e.g. items of
                        // 2,000,000 and 3,000,000 µs give an offset of 5,000,000 after two
                        // advances.
                        rn.offsetUs += rn.sequence.currentDurationUs;
                        rn.sequence.currentLoader.release();
                        rn.sequence.currentItemLoaded = false;
                        SequenceLoader sequence = rn.sequence;
                        int nextIndex = sequence.currentIndex + 1;
                        sequence.currentIndex = nextIndex;
                        // The index wraps to loop the list, e.g. with 3 items index 2 becomes 3,
                        // equal to size, so it resets to 0 and loopCount rises by one.
                        if (nextIndex == sequence.items.size()) {
                            SequenceLoader looped = rn.sequence;
                            looped.currentIndex = 0;
                            looped.loopCount++;
                        }
                        SequenceLoader current = rn.sequence;
                        EditedItem clipRange = (EditedItem) current.items.get(current.currentIndex);
                        SequenceLoader next = rn.sequence;
                        LoaderFactory factory = next.loaderFactory;
                        Looper myLooper = Looper.myLooper();
                        // getClass() on a null Looper throws a NullPointerException, so a thread
                        // without a looper fails here and the failure reaches the catch below.
                        myLooper.getClass();
                        next.currentLoader = factory.create(clipRange, myLooper, rn.sequence);
                        rn.sequence.currentLoader.start();
                        return;
                    }
                    return;
                } catch (RuntimeException e5) {
                    rn.sequence.onError(ExportFailure.forUnexpected(e5));
                    return;
                }
            case 19:
                ((HandlerThread) obj).quitSafely();
                return;
            default:
                Map map = null;
                KeysWriter writer = (KeysWriter) obj;
                // The pending task reference is cleared before the snapshot is taken.
                writer.pendingTask.set(null);
                synchronized (writer) {
                    // Only a marked set of keys is written; the snapshot copies the entries under
                    // the map's lock into an unmodifiable map and clears the mark, so an unchanged
                    // set writes nothing.
                    if (writer.keys.isMarked()) {
                        KeyMap keyMap = writer.keys.getReference();
                        synchronized (keyMap) {
                            map = Collections.unmodifiableMap(new HashMap(keyMap.entries));
                        }
                        writer.keys.set(writer.keys.getReference(), false);
                    }
                }
                if (map != null) {
                    SessionData owner = writer.owner;
                    // The store write runs outside both locks, using the snapshot rather than the
                    // live map.
                    owner.store.write(owner.sessionId, map, writer.isInternal);
                    return;
                }
                return;
        }
    }
}
