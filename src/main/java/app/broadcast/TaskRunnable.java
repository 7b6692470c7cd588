/*
 * Defers many unrelated jobs as a single Runnable type, each chosen by an integer kind and given
 * up to two objects. run switches on kind, casts first and second to the types that kind expects
 * and does one job: forwarding errors or size changes from frame-processing stages to their
 * listeners, applying player state updates, finishing a media period's seek setup, updating
 * activity views, posting notifications, saving screenshots, stopping services, feeding session
 * event queues and completing injection providers. A kind with no case of its own falls to the
 * default branch, which runs a wrapped task under a thread factory's priority and StrictMode
 * policy.
 */
package app.broadcast;

import app.effect.CommandEvent;
import app.effect.InputStage;
import app.effect.OutputStage;
import app.effect.ProcessingStage;

import player.CompositeTimeline;
import player.PlaybackState;
import player.PlayerImpl;
import player.TimelineHolder;

import source.ProgressiveMediaPeriod;
import source.PeriodId;
import source.PeriodDurationSeekMap;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.PlayerErrorListener;
import app.listeners.ServiceTickTask;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.QuickActionsReceiver;
import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import de.zallarex.screen.recording.app.ScreenshotPreviewActivity;
import de.zallarex.screen.recording.app.ScreenshotService;
import de.zallarex.screen.recording.app.TvActivity;

import app.billing.IapManager;

import components.LazySet;
import components.OptionalProvider;
import transport.Priority;
import extractor.SeekMap;
import extractor.UnseekableSeekMap;
import holder.ContextHolder;
import inject.DeferredHandler;
import inject.Provider;
import link.Binding;
import network.NetworkTypeListener;
import playback.StateUpdate;
import app.util.ToastHelper;
import resource.ResourceHandle;
import records.PendingItem;
import runtime.DeliveryRuntime;
import threads.PriorityThreadFactory;
import upload.FlushTask;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import session.ReleaseEvent;
import session.SessionCommand;
import session.SessionController;
import session.SessionState;

import media.FrameProcessingException;
import media.FrameProcessorListener;
import media.Period;
import media.Timeline;

/** Runnable task type */
public final class TaskRunnable implements Runnable {

  /**
   * The meaning of first and second depends wholly on kind; the cast in run fails with a
   * ClassCastException if the objects do not match the kind.
   */
  public final Object first;
  public final Object second;
  public final int kind;

  /**
   * Always builds kind 5, which reports the error to the output stage's listener; the time
   * argument is not stored.
   */
  public TaskRunnable(OutputStage stage, Exception error, long time) {
    this.kind = 5;
    this.first = stage;
    this.second = error;
  }

  public TaskRunnable(Object first, int kind, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void run() {
    Vibrator vibrator = null;
    // Each case returns on its own, so no case falls through into the next.
    switch(this.kind) {
      case 0: {
        network.NetworkTypeObserver host = (network.NetworkTypeObserver) this.first;
        ((NetworkTypeListener) this.second).onNetworkTypeChanged(host.getNetworkType());
        return;
      }
      case 1: {
        // The latch is counted down after the try block, so a thread waiting on it is released
        // even when the upload throws and the exception is swallowed.
        FlushTask task = (FlushTask) this.first;
        CountDownLatch latch = (CountDownLatch) this.second;
        try {
          ContextHolder holder = task.holder;
          Priority priority = Priority.HIGHEST;
          // The stored item is copied with HIGHEST priority before it is handed to the uploader.
          PendingItem context = holder.context.withPriority(priority);
          DeliveryRuntime.getInstance().uploader.upload(context, 1);
        } catch (Exception ignored) {}
        latch.countDown();
        return;
      }
      case 2: {
        InputStage stage = (InputStage) this.first;
        Exception error = (Exception) this.second;
        stage.listener.onError(FrameProcessingException.from(error));
        return;
      }
      case 3: {
        ProcessingStage stage = (ProcessingStage) this.first;
        InterruptedException error = (InterruptedException) this.second;
        stage.listener.onError(FrameProcessingException.from(error));
        return;
      }
      case 4: {
        ProcessingStage stage = (ProcessingStage) this.first;
        FrameProcessorListener listener = stage.listener;
        listener.onEnded();
        return;
      }
      case 5: {
        OutputStage stage = (OutputStage) this.first;
        Exception error = (Exception) this.second;
        stage.listener.onError(FrameProcessingException.from(error));
        return;
      }
      case 6: {
        OutputStage stage = (OutputStage) this.first;
        FrameSize size = (FrameSize) this.second;
        stage.listener.onOutputSizeChanged(size.width, size.height);
        return;
      }
      case 7: {
        OutputStage stage = (OutputStage) this.first;
        GraphicsException error = (GraphicsException) this.second;
        stage.listener.onError(FrameProcessingException.from(error));
        return;
      }
      case 8: {
        PlayerImpl player = (PlayerImpl) this.first;
        StateUpdate update = (StateUpdate) this.second;
        // -9223372036854775807 (Long.MIN_VALUE + 1) serves as the no-position value; it stays that
        // way unless a changed discontinuity position is worked out below.
        long positionUs = -9223372036854775807L;
        // Updates are applied only once every outstanding acknowledgement is counted: with
        // pendingAcks 3 and update.acks 2 the count becomes 1 and only the discontinuity and
        // reason flags are kept; a later update with acks 1 brings it to 0 and applies the state.
        int pending = player.pendingAcks -= update.acks;
        if(update.hasDiscontinuity) {
          player.discontinuityReason = update.discontinuityReason;
          player.hasPendingDiscontinuity = true;
        }

        if(update.hasChangeReason) {
          player.changeReason = update.changeReason;
        }

        if(pending == 0) {
          Timeline timeline = update.state.timeline;
          // Going from a non-empty to an empty timeline clears the masked index and position.
          if(!player.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
            player.maskingIndex = -1;
            player.maskingPositionMs = 0L;
          }

          if(!timeline.isEmpty()) {
            // A non-empty timeline is treated as a CompositeTimeline whose children match the
            // holders one to one; checkState fails if the counts differ.
            List list = Arrays.asList(((CompositeTimeline) timeline).timelines);
            mediabase.Checks.checkState(list.size() == player.holders.size());
            for(int index = 0; index < list.size(); index++) {
              ((TimelineHolder) player.holders.get(index)).timeline = (Timeline) list.get(index);
            }
          }

          boolean positionChanged = true;
          if(player.hasPendingDiscontinuity) {
            // A discontinuity to the same period at the position already reported counts as no
            // change, and positionUs keeps the no-position value.
            if(update.state.periodId.equals(player.playbackState.periodId)
                && update.state.requestedPositionUs == player.playbackState.positionUs) {
              positionChanged = false;
            }

            if(positionChanged) {
              // For a whole period in a known timeline the period's offset is added: requested
              // 2,000,000 µs with offsetUs 500,000 gives 2,500,000. Otherwise the requested
              // position is used as it is.
              if(!timeline.isEmpty() && !update.state.periodId.isSubPeriod()) {
                PlaybackState state = update.state;
                PeriodId periodId = state.periodId;
                long requestedPositionUs = state.requestedPositionUs;
                Object uid = periodId.uid;
                Period period = player.period;
                timeline.getPeriod(uid, period);
                positionUs = requestedPositionUs + period.offsetUs;
              }
              else {
                positionUs = update.state.requestedPositionUs;
              }
            }
          }
          else {
            positionUs = -9223372036854775807L;
            positionChanged = false;
          }

          // Cleared before updateState so that a later update does not reuse this discontinuity.
          player.hasPendingDiscontinuity = false;
          player.updateState(update.state, 1, player.changeReason, positionChanged, player.discontinuityReason, positionUs);
        }

        return;
      }
      case 9: {
        ProgressiveMediaPeriod period = (ProgressiveMediaPeriod) this.first;
        SeekMap seekMap = (SeekMap) this.second;
        // When headers are present the incoming map is replaced with an unseekable map of no known
        // duration.
        period.seekMap = period.headers == null ? seekMap : new UnseekableSeekMap(-9223372036854775807L);
        // If the incoming map has no duration but the period already knows one, the map is wrapped
        // in PeriodDurationSeekMap together with the period.
        if(seekMap.getDurationUs() == -9223372036854775807L && period.durationUs != -9223372036854775807L) {
          period.seekMap = new PeriodDurationSeekMap(period, period.seekMap);
        }
        period.durationUs = period.seekMap.getDurationUs();
        // The period is live only when its length is unknown and the incoming map has no duration;
        // dataType is then 7, otherwise 1.
        boolean live = !period.lengthKnown && seekMap.getDurationUs() == -9223372036854775807L;
        period.live = live;
        period.dataType = live ? 7 : 1;
        period.listener.onSourceInfoRefreshed(period.durationUs, seekMap.isSeekable(), period.live);
        // Preparation is finished here only if it has not already happened.
        if(!period.prepared) {
          period.maybeFinishPrepare();
        }
        return;
      }
      case 10: {
        JobInfoSchedulerService service = (JobInfoSchedulerService) this.first;
        JobParameters params = (JobParameters) this.second;
        // Reports the job as done without asking the scheduler to reschedule it.
        service.jobFinished(params, false);
        return;
      }
      case 11: {
        MainActivity activity = (MainActivity) this.first;
        ViewGroup view = (ViewGroup) this.second;
        view.setVisibility(View.GONE);
        // Wait out the rest of the five seconds since it was shown, but at least one second.
        activity.scheduleNext(Math.max(1000L, 5000L - (SystemClock.elapsedRealtime() - activity.shownAtMs)));
        return;
      }
      case 12: {
        MainActivity activity = (MainActivity) this.first;
        String text = (String) this.second;
        TextView view = activity.hudTextView;
        // The HUD view may be null, and then the text is dropped.
        if(view != null) {
          view.setText(text);
        }
        return;
      }
      case 13: {
        MainActivity activity = (MainActivity) this.first;
        EditText editText = (EditText) this.second;
        // Focus is requested first so that the soft keyboard opens for this field; a missing input
        // service is skipped.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
        if(inputManager != null) {
          inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        return;
      }
      case 14: {
        PlayerErrorListener listener = (PlayerErrorListener) this.first;
        MediaPlayer player = (MediaPlayer) this.second;
        MainActivity activity = listener.activity;
        // The toast is shown only while the activity is still live and the failing player is still
        // its current one, so errors from a released or replaced player are ignored.
        if(!activity.released && !activity.closing && activity.mediaPlayer == player) {
          ToastHelper.show(activity, 2131559029, activity, Toast.LENGTH_LONG);
        }
        return;
      }
      case 15: {
        PrivacyMasksActivity activity = (PrivacyMasksActivity) this.first;
        ArrayList masks = (ArrayList) this.second;
        int[] location = new int[2];
        activity.maskView.getLocationOnScreen(location);
        // Move the screen rectangles into the view's coordinates.
        ArrayList<Rect> list = new ArrayList<>(masks.size());
        int size = masks.size();
        int index = 0;
        // Each rectangle is copied before it is offset, so the caller's list is left in screen
        // coordinates: with the view at (0, 96), a mask whose top is 200 ends with top 104.
        while(index < size) {
          Object item = masks.get(index);
          index++;
          Rect rect = (Rect) item;
          Rect copy = new Rect(rect);
          copy.offset(-location[0], -location[1]);
          list.add(copy);
        }
        activity.maskView.setMasks(list);
        return;
      }
      case 16: {
        RegionSelectionActivity activity = (RegionSelectionActivity) this.first;
        Rect region = (Rect) this.second;
        int[] location = new int[2];
        activity.selectorView.getLocationOnScreen(location);
        // The region is copied and moved from screen coordinates into the selector view's own
        // coordinates.
        Rect rect = new Rect(region);
        rect.offset(-location[0], -location[1]);
        activity.selectorView.setRegion(rect);
        return;
      }
      case 17: {
        Context context = (Context) this.first;
        Intent intent = (Intent) this.second;
        try {
          NotificationManager manager = (NotificationManager) context.getSystemService("notification");
          if(manager != null) {
            // The channel is created before each post, with sound, vibration and badge off;
            // creating a channel that already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel("recording_saved", context.getString(2131558789), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
            // request code, so each tap opens this intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Dismissing the notification sends a broadcast to QuickActionsReceiver.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 6,
                new Intent(context, QuickActionsReceiver.class)
                    .setAction("de.zallarex.screen.recording.app.SAVED_NOTE_DISMISSED"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context, "recording_saved");
            builder.setSmallIcon(2131099859).setContentTitle(context.getString(2131559006))
                .setContentText(context.getString(2131558791)).setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent).setAutoCancel(true).setVisibility(Notification.VISIBILITY_PUBLIC);
            manager.notify(2004, builder.build());
          }
        } catch (Exception e) {
          Log.w("ScreenRecordingService", "Could not post the saved notification", e);
        }
        return;
      }
      case 18: {
        ScreenRecordingService service = (ScreenRecordingService) this.first;
        Bitmap bitmap = (Bitmap) this.second;
        // The busy flag is cleared first so that another screenshot can start whatever happens to
        // this one.
        service.screenshotInProgress = false;
        if(bitmap != null) {
          // The file name is built from the current time in milliseconds, for example
          // screenshot-1700000000000.png, and placed in a subfolder of Pictures.
          String fileName = "screenshot-" + System.currentTimeMillis() + ".png";
          ContentValues values = new ContentValues();
          values.put("_display_name", fileName);
          values.put("mime_type", "image/png");
          values.put("relative_path", Environment.DIRECTORY_PICTURES + "/Screen Recording App");
          Uri uri;
          try {
            uri = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } catch (Exception e) {
            Log.w("ScreenRecordingService", "Screenshot MediaStore insert failed", e);
            uri = null;
          }
          // When no MediaStore entry could be made, the bitmap is recycled and a failure toast is
          // shown.
          if(uri == null) {
            bitmap.recycle();
            Toast.makeText(service.getApplicationContext(), service.getString(2131559041), Toast.LENGTH_SHORT).show();
          }
          else {
            boolean saved = false;
            // try-with-resources closes the stream and finally recycles the bitmap on every path,
            // so the bitmap is unusable after this block.
            try (OutputStream stream = service.getContentResolver().openOutputStream(uri)) {
              if(stream != null) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
              }
            } catch (Exception e) {
              Log.w("ScreenRecordingService", "Screenshot save failed", e);
            } finally {
              bitmap.recycle();
            }
            // A null stream or a false result from compress both count as not saved.
            if(!saved) {
              // Remove the empty MediaStore entry.
              try {
                service.getContentResolver().delete(uri, null, null);
              } catch (Exception ignored) {}
              Toast.makeText(service.getApplicationContext(), service.getString(2131559041), Toast.LENGTH_SHORT).show();
            }
            else {
              Toast.makeText(service.getApplicationContext(), service.getString(2131559109), Toast.LENGTH_SHORT).show();
              service.onMediaSaved(uri, "image/png");
              try {
                // VibratorManager is used from API 31 on, and the older vibrator service below
                // that; any failure only skips the short 35 ms pulse.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                  VibratorManager vibratorManager = (VibratorManager) service.getSystemService("vibrator_manager");
                  if(vibratorManager != null) {
                    vibrator = vibratorManager.getDefaultVibrator();
                  }
                }
                else {
                  vibrator = (Vibrator) service.getSystemService("vibrator");
                }
                if(vibrator != null && vibrator.hasVibrator()) {
                  vibrator.vibrate(VibrationEffect.createOneShot(35L, VibrationEffect.DEFAULT_AMPLITUDE));
                }
              } catch (Exception ignored) {}
              // The broadcast is limited to this app's package by setPackage.
              Intent intent = new Intent("de.zallarex.screen.recording.app.ACTION_STATE");
              intent.setPackage(service.getPackageName());
              intent.putExtra("state", "screenshot_saved");
              service.sendBroadcast(intent);
            }
          }
        }
        else {
          // A null bitmap means the capture gave nothing, so only a failure toast is shown.
          Toast.makeText(service.getApplicationContext(), service.getString(2131559033), Toast.LENGTH_SHORT).show();
        }
        return;
      }
      case 19: {
        ServiceTickTask task = (ServiceTickTask) this.first;
        Intent intent = (Intent) this.second;
        ScreenRecordingService service = task.service;
        service.handleIntent(intent);
        return;
      }
      case 20: {
        ScreenshotService service = (ScreenshotService) this.first;
        String message = (String) this.second;
        // A failing toast is ignored so that cleanup and stopping still run.
        try {
          Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {}
        service.cleanUp();
        try {
          // The foreground notification is removed before stopSelf ends the service.
          service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } catch (Exception ignored) {}
        service.stopSelf();
        return;
      }
      case 21: {
        ScreenshotService service = (ScreenshotService) this.first;
        Uri uri = (Uri) this.second;
        // A null URI means the save failed, and the service finishes through finishWithError
        // instead of opening the preview.
        if(uri != null) {
          Intent intent = new Intent(service, ScreenshotPreviewActivity.class);
          intent.putExtra("de.zallarex.screen.recording.app.SCREENSHOT_URI", uri.toString());
          // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK starts the
          // preview in a fresh task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          service.startActivity(intent);
          service.cleanUp();
          try {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
          } catch (Exception ignored) {}
          service.stopSelf();
        }
        else {
          service.finishWithError("Could not save the screenshot.");
        }
        return;
      }
      case 22: {
        TvActivity activity = (TvActivity) this.first;
        EditText editText = (EditText) this.second;
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
        if(inputManager != null) {
          inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        return;
      }
      case 23: {
        IapManager manager = (IapManager) this.first;
        String error = (String) this.second;
        Context context = manager.context;
        MainActivity activity = manager.activity;
        // If the user is premium the pending action resumes only when it is the premium action;
        // otherwise an error dialog is shown and any failure to show it is ignored.
        if(activity.isPremium()) {
          if(activity.isPremium() && activity.pendingAction == activity.premiumAction) {
            activity.resumePendingAction();
          }
        }
        else {
          try {
            new AlertDialog.Builder(context, 2131623936).setTitle(2131559179)
                .setMessage(context.getString(2131559178, IapManager.formatError(error)))
                .setPositiveButton(android.R.string.ok, null).setCancelable(true).show();
          } catch (Exception ignored) {}
        }
        return;
      }
      case 24: {
        SessionState dispatcher = (SessionState) this.first;
        SessionCommand command = (SessionCommand) this.second;
        EventQueue events = dispatcher.events;
        // The event is queued with -1 and then flushed at once, so listeners get it in this call.
        events.queueEvent(-1, new CommandEvent(dispatcher, command));
        events.flush();
        return;
      }
      case 25: {
        SessionController controller = (SessionController) this.first;
        ResourceHandle handle = (ResourceHandle) this.second;
        Binding binding = controller.binding;
        // The handle is released and the pending item cleared before the release event is queued
        // and flushed.
        handle.release();
        SessionState state = (SessionState) binding.state;
        state.pending = null;
        EventQueue events = state.events;
        events.queueEvent(-1, new ReleaseEvent(binding));
        events.flush();
        return;
      }
      case 26: {
        OptionalProvider provider = (OptionalProvider) this.first;
        Provider value = (Provider) this.second;
        // A delegate other than EMPTY means a value was already provided, so a second call throws.
        if(provider.delegate != OptionalProvider.EMPTY) {
          throw new IllegalStateException("provide() can be called only once.");
        }
        DeferredHandler handler;
        // The handler is read and cleared and the delegate set under the provider's lock, but the
        // handler runs outside it.
        synchronized (provider) {
          handler = provider.handler;
          provider.handler = null;
          provider.delegate = value;
        }
        handler.handle(value);
        return;
      }
      case 27: {
        LazySet set = (LazySet) this.first;
        Provider provider = (Provider) this.second;
        synchronized (set) {
          // While values is null the provider is queued for later; once values exists the provider
          // is resolved at once and its result added.
          if(set.values == null) {
            set.providers.add(provider);
          }
          else {
            set.values.add(provider.get());
          }
        }
        return;
      }
      default: {
        PriorityThreadFactory factory = (PriorityThreadFactory) this.first;
        Runnable task = (Runnable) this.second;
        // The priority and StrictMode policy apply to the thread that runs this Runnable, and then
        // the wrapped task runs on that same thread.
        android.os.Process.setThreadPriority(factory.priority);
        StrictMode.ThreadPolicy policy = factory.policy;
        if(policy != null) {
          StrictMode.setThreadPolicy(policy);
        }
        task.run();
        return;
      }
    }
  }
}
