/*
 * Static helpers used across the app's screens, services, widgets and notification. The export
 * path builds a transformer and its session by hand, shows a modal progress dialog, starts the
 * session, and then posts a main-thread progress poller. Results arrive through a listener that
 * holds the temp file, dialog and callback. The gallery helpers all follow the same MediaStore
 * sequence: insert a pending row, stream the bytes, close, then clear the pending flag. Privacy
 * masks, widget styling and night mode are read from and written to SharedPreferences. Every
 * analytics logger returns at once unless the shared static flag is set.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import assets.FallbackListener;
import callbacks.TransformerCallback;
import com.google.android.gms.internal.ads.R6;
import com.google.android.gms.internal.ads.y_2;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import compose.MediaComposition;
import crashcore.LogTask;
import crashcore.ReporterCore;
import crashes.CrashReporter;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.QuickActionsReceiver;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ScreenRecordingService;
import de.zallarex.screen.recording.app.ScreenshotCaptureActivity;
import de.zallarex.screen.recording.app.TileLaunchActivity;

import effect.CodecCache;
import effect.CodecSelector;
import app.effect.FrameProcessorFactory;
import effect.OutputSize;
import app.effect.ScaleParams;
import encoding.DefaultAssetLoaderFactory;
import events.ListenerEvent;
import exporting.MuxerProvider;
import exporting.ProgressUpdater;
import factories.IndexedFactory;
import mediabase.Checks;
import mediabase.ListenerRegistry;
import mediabase.LooperHandler;
import app.broadcast.BuildVersion;
import mediabase.TimeSource;
import mediaitem.ClipProperties;
import mediaitem.ClipSettings;
import mediaitem.EntryMetadata;
import mediaitem.LiveSettings;
import mediaitem.LiveSettingsBuilder;
import mediaitem.LocalSource;
import mediaitem.MediaEntry;
import mediaitem.MimeTypeUtil;
import mediaitem.RequestInfo;
import mediaitem.ViewProvider;
import transform.EditedItem;
import transform.EncoderSettings;
import transform.ExportRequest;
import transform.ItemEffects;
import transform.ItemSequence;
import transform.MuxerOutput;
import transform.ProgressState;
import transform.TransformerSession;
import transform.VideoTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RecordingUtils
{
  /**
   * Read only by the five logEvent/logRecording methods, and only after they have checked
   * analyticsEnabled, so it must be assigned before that flag is turned on.
   */
  public static FirebaseAnalytics analytics;
  /**
   * The gate that each analytics method checks first; while it is false those methods return
   * before they touch analytics or the crash reporter.
   */
  public static boolean analyticsEnabled;
  
  /**
   * Exports the composition to a temp mp4 and shows a non-cancelable progress dialog, which has
   * only a Cancel button. The outcome is delivered through ExportResultListener, which is handed
   * the handler, poller, temp file, baseName, dialog and callback. A bitrate of zero or less means
   * the bitrate is read from the first item's source.
   */
  public static void exportEditedVideo(MainActivity activity, MediaComposition composition, String baseName, int bitrate, UriCallback callback)
  {
    File outputFile;
    try
    {
      // Prefers the external cache and falls back to internal cache when the external one is
      // unavailable. On failure a long toast is shown and callback is never
      // invoked.
      outputFile = File.createTempFile("edit_", ".mp4", activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir());
    }
    catch (IOException createError)
    {
      Toast.makeText(activity, R.string.edit_video_error, Toast.LENGTH_LONG).show();
      return;
    }
    // 20 dp converted to pixels and rounded; for example, density 2.75 gives 55 px. The same value
    // is used for the layout padding, and half of it for the gap above the percentage text.
    int padding = Math.round(20.0F * activity.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(padding, padding, padding, padding);
    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setMax(100);
    layout.addView(progressBar);
    TextView progressText = new TextView(activity);
    progressText.setText("0%");
    progressText.setPadding(0, padding / 2, 0, 0);
    layout.addView(progressText);
    Context context = activity.getApplicationContext();
    IndexedFactory audioMixerFactory = new IndexedFactory(4);
    FrameProcessorFactory videoFrameProcessorFactory = new FrameProcessorFactory().copy();
    EncoderSettings videoEncoderSettings = EncoderSettings.DEFAULT;
    TransformerCallback encoderFactory = new TransformerCallback(context, 21, videoEncoderSettings);
    MuxerProvider muxerFactory = new MuxerProvider(20);
    // The transformer's events and the session handler built later both run on the caller's looper
    // when it has one, and on the main looper otherwise.
    Looper looper = Looper.myLooper();
    if (looper == null) {
      looper = Looper.getMainLooper();
    }
    TimeSource clock = TimeSource.DEFAULT;
    ListenerRegistry listeners = new ListenerRegistry(looper, clock, new ListenerEvent(25));
    // Reads the bitrate of the first item of the first sequence. Any failure, such as an empty
    // sequence, a missing local source or a bad cast, becomes 0, and the default encoder settings
    // are then kept.
    if (bitrate <= 0) {
      try
      {
        bitrate = getVideoBitrate(activity, ((EditedItem)((ItemSequence)((ImmutableList)composition.sequences).get(0)).items.get(0)).mediaEntry.localSource.uri);
      }
      catch (Exception ignored)
      {
        bitrate = 0;
      }
    }
    // Only a positive bitrate replaces the default encoder settings; the encoder factory is
    // rebuilt so that it carries the new settings.
    if (bitrate > 0)
    {
      videoEncoderSettings = new EncoderSettings(bitrate, -1, -1, false);
      encoderFactory = new TransformerCallback(activity, 21, videoEncoderSettings);
    }
    ExportRequest exportRequest = new ExportRequest(-1, 0, null, null);
    // Each MIME type that is set must appear in the muxer's supported list for its track type, or
    // checkState throws before any UI is shown. A null type skips its check.
    String audioMimeType = exportRequest.audioMimeType;
    if (audioMimeType != null)
    {
      int audioTrackType = MimeTypeUtil.trackType(audioMimeType);
      boolean isAudioMimeTypeSupported = muxerFactory.delegate.supportedTypes(audioTrackType).contains(audioMimeType);
      Checks.checkState("Unsupported sample MIME type ".concat(audioMimeType), isAudioMimeTypeSupported);
    }
    String videoMimeType = exportRequest.videoMimeType;
    if (videoMimeType != null)
    {
      int videoTrackType = MimeTypeUtil.trackType(videoMimeType);
      boolean isVideoMimeTypeSupported = muxerFactory.delegate.supportedTypes(videoTrackType).contains(videoMimeType);
      Checks.checkState("Unsupported sample MIME type ".concat(videoMimeType), isVideoMimeTypeSupported);
    }
    VideoTransformer transformer = new VideoTransformer(context, exportRequest, listeners, audioMixerFactory, videoFrameProcessorFactory, encoderFactory, muxerFactory, looper);
    // Progress UI is always updated on the main looper, even when the transformer runs on another
    // looper.
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressState progressHolder = new ProgressState();
    
    ProgressUpdater progressRunnable = new ProgressUpdater(transformer, progressHolder, progressBar, progressText, handler, 4, false);
    // Because the dialog can't be dismissed, the Cancel button is the only way out before the
    // export finishes. Its listener gets the same transformer, handler, poller and temp file that
    // the result listener uses.
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.edit_video_exporting).setView(layout).setCancelable(false).setNegativeButton(R.string.btn_cancel, new ActionClickListener(transformer, handler, progressRunnable, outputFile, 2)).create();
    
    ExportResultListener transformerListener = new ExportResultListener(handler, progressRunnable, activity, outputFile, baseName, dialog, callback);
    
    // The thread check runs before the listener is registered and again before the session is
    // created. Registering before dialog.show() means no event is missed once the export begins.
    transformer.verifyThread();
    listeners.add(transformerListener);
    dialog.show();
    String outputPath = outputFile.getAbsolutePath();
    TransformerCallback encoderListener = new TransformerCallback(transformer, composition);
    MuxerOutput muxerOutput = new MuxerOutput(outputPath, muxerFactory, encoderListener);
    // Composition-wide audio effects must be empty, or checkArgument throws here, after the dialog
    // is already showing.
    Checks.checkArgument(composition.effects.audioEffects.isEmpty());
    transformer.verifyThread();
    // At most one export per transformer: internal must be null here, and it is assigned below
    // before start().
    Checks.checkState("There is already an export in progress.", transformer.internal == null);
    LooperHandler handlerWrapper = new LooperHandler(new Handler(looper, null));
    FallbackListener fallbackListener = new FallbackListener(composition, listeners, handlerWrapper, exportRequest);
    CodecSelector codecSelector = new CodecSelector();
    codecSelector.context = context;
    // True only when the device runs API 29 or later and the app also targets API 29 or later;
    // either condition alone leaves it false.
    boolean useNewApi = BuildVersion.sdkInt >= Build.VERSION_CODES.Q && context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    codecSelector.useNewApi = useNewApi;
    // True only when the request's hdrMode is exactly 3; any other value leaves the asset loader
    // flag false.
    boolean hdrFlag = exportRequest.hdrMode == 3;
    TimeSource clock2 = TimeSource.DEFAULT;
    DefaultAssetLoaderFactory assetLoaderFactory = new DefaultAssetLoaderFactory();
    assetLoaderFactory.context = context.getApplicationContext();
    assetLoaderFactory.selector = codecSelector;
    assetLoaderFactory.hdrFlag = hdrFlag;
    assetLoaderFactory.clock = clock2;
    ImmutableList availableAudioMimeTypes = CodecCache.KNOWN_TYPES;
    // The codec cache is cleared and its reset time stamped under the class lock, so other code
    // that locks CodecCache.class never sees a half-cleared cache.
    synchronized (CodecCache.class) {
      CodecCache.entries.clear();
      CodecCache.lastReset = SystemClock.elapsedRealtime();
    }
    ViewProvider renderFactory = ViewProvider.NONE;
    TimeSource clock3 = TimeSource.DEFAULT;
    // The session shares the audio mixer, frame processor, encoder factory and fallback listener
    // with the transformer. It is stored in transformer.internal before start(), so the
    // in-progress check above rejects a second export on the same transformer.
    TransformerSession transformerInternal = new TransformerSession(context, composition, exportRequest, assetLoaderFactory, audioMixerFactory, videoFrameProcessorFactory, encoderFactory, muxerOutput, encoderListener, fallbackListener, handlerWrapper, renderFactory, clock3);
    transformer.internal = transformerInternal;
    transformerInternal.start();
    
    // Order as written: the session is started, then message 0 is sent to its handler, and only
    // then is the progress poller posted to the main handler.
    transformerInternal.handler.sendMessage(0);
    
    handler.post(progressRunnable);
  }
  
  /**
   * Builds the output name, shows an indeterminate spinner and does the saving on a new thread.
   * ImageSaveTask receives the dialog and callback. Example: "clip.final.png", filter "sepia" and
   * no transparency give "clip.final-sepia.jpg".
   */
  public static void saveImageInBackground(MainActivity activity, Uri uri, String originalName, String filterLabel, boolean keepTransparency, BitmapTransform transformInfo, UriActionCallback callback)
  {
    // A null or blank name becomes "screenshot". Only a dot after the first character counts as an
    // extension, so ".hidden" is kept whole and gives ".hidden-sepia.png" when transparency is
    // kept.
    String baseName = originalName != null && !originalName.trim().isEmpty() ? originalName : "screenshot";
    int dot = baseName.lastIndexOf('.');
    if (dot > 0) {
      baseName = baseName.substring(0, dot);
    }
    String outputName = baseName + "-" + filterLabel + (keepTransparency ? ".png" : ".jpg");
    int padding = Math.round(20.0F * activity.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    layout.setPadding(padding, padding, padding, padding);
    layout.addView(new ProgressBar(activity));
    TextView text = new TextView(activity);
    text.setText(R.string.edit_video_exporting);
    text.setPadding(padding, 0, 0, 0);
    layout.addView(text);
    AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
    dialog.show();
    // Each call starts its own raw Thread; nothing here waits for it or keeps a reference to it.
    new Thread(new ImageSaveTask(activity, uri, transformInfo, outputName, keepTransparency, dialog, callback)).start();
  }
  
  /**
   * Wraps one item in a one-sequence composition with no composition-level effects and passes it
   * to exportEditedVideo. The non-empty check always holds here because exactly one sequence is
   * built.
   */
  public static void exportComposition(MainActivity activity, EditedItem item, String outputName, int bitrate, UriCallback callback)
  {
    AbstractCollection sequences = ImmutableList.copyOf(new ItemSequence[] { new ItemSequence(ImmutableList.copyOf(new EditedItem[] { item })) });
    Checks.requireArgument("The composition must contain at least one EditedMediaItemSequence.", !sequences.isEmpty());
    MediaComposition composition = new MediaComposition(ImmutableList.copyOf(sequences), ItemEffects.NONE, false);
    exportEditedVideo(activity, composition, outputName, bitrate, callback);
  }
  
  /**
   * Writes the bitmap as PNG at quality 100 when transparency is kept, and as JPEG at quality 80
   * otherwise, into Pictures. Throws IOException when the insert or the stream open returns null.
   * An error during compress closes the stream and is rethrown, with any close error attached as
   * suppressed.
   */
  public static Uri saveBitmapToGallery(MainActivity activity, Bitmap bmp, String displayName, boolean keepTransparency)
    throws IOException
  {
    ContentValues values = new ContentValues();
    values.put("_display_name", displayName);
    values.put("mime_type", keepTransparency ? "image/png" : "image/jpeg");
    Bitmap.CompressFormat format = keepTransparency ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    int quality = keepTransparency ? 100 : 80;
    values.put("relative_path", "Pictures/Screen Recording App");
    // MediaStore keeps a row with is_pending set to 1 hidden from other apps. The flag is cleared
    // only after the stream has closed without error.
    values.put("is_pending", Integer.valueOf(1));
    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      throw new IOException("MediaStore insert failed");
    }
    OutputStream out = activity.getContentResolver().openOutputStream(uri, "w");
    try
    {
      if (out == null) {
        throw new IOException("openOutputStream failed");
      }
      bmp.compress(format, quality, out);
    }
    catch (Throwable writeError)
    {
      if (out != null) {
        try
        {
          out.close();
        }
        catch (Throwable closeError)
        {
          writeError.addSuppressed(closeError);
        }
      }
      throw writeError;
    }
    out.close();
    ContentValues values2 = new ContentValues();
    values2.put("is_pending", Integer.valueOf(0));
    activity.getContentResolver().update(uri, values2, null, null);
    return uri;
  }
  
  /**
   * On API 34 and later the intent carries a MediaProjectionConfig. The user-choice config is used
   * only when the build allows single-app sharing and the stored preference is true; otherwise the
   * default-display config is used. Older versions use the plain intent.
   */
  public static Intent createCaptureIntent(MediaProjectionManager projectionManager, Activity activity)
  {
    Intent captureIntent;
    if (Build.VERSION.SDK_INT >= MEDIA_PROJECTION_CONFIG_MIN_VERSION)
    {
      boolean shareOneApp = isSingleAppShareSupported() && 
        activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).getBoolean("pref_share_one_app", false);
      MediaProjectionConfig config = shareOneApp ? 
        MediaProjectionConfig.createConfigForUserChoice() : 
        MediaProjectionConfig.createConfigForDefaultDisplay();
      captureIntent = projectionManager.createScreenCaptureIntent(config);
    }
    else
    {
      captureIntent = projectionManager.createScreenCaptureIntent();
    }
    return captureIntent;
  }
  
  public static void setupWindow(Activity activity)
  {
    // The translucent launch activities show their declined-capture screen as a plain dark panel
    // across the middle of the screen, over a dimmed background.
    android.view.Window window = activity.getWindow();
    window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xFF202124));
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(android.view.Gravity.CENTER);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.setDimAmount(0.6f);
  }
  
  /**
   * Exactly one indicator gets the active drawable when activeIndex is in range. An out-of-range
   * index, such as -1, leaves them all inactive.
   */
  public static void updateIndicators(View[] indicators, int activeIndex)
  {
    for (int i = 0; i < indicators.length; i++) {
      indicators[i].setBackgroundResource(i == activeIndex ? R.drawable.indicator_active : R.drawable.indicator_inactive);
    }
  }
  
  /**
   * False below API 34. Otherwise false when Build.ID contains any listed entry as a substring,
   * and true in every other case.
   */
  public static boolean isSingleAppShareSupported()
  {
    if (Build.VERSION.SDK_INT >= MEDIA_PROJECTION_CONFIG_MIN_VERSION) {
      for (String excludedBuild : SINGLE_APP_SHARE_EXCLUDED_BUILD_IDS) {
        if (Build.ID.contains(excludedBuild)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Returns the container bitrate in bits per second from metadata. It returns 0 when the key is
   * missing, the source can't be opened or the value doesn't parse. The retriever is released on
   * every path.
   */
  public static int getVideoBitrate(MainActivity activity, Uri videoUri)
  {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    try
    {
      mmr.setDataSource(activity, videoUri);
      String result = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
      if (result != null) {
        return Integer.parseInt(result);
      }
    }
    catch (Exception ignored) {}finally
    {
      try
      {
        mmr.release();
      }
      catch (Exception ignored) {}
    }
    return 0;
  }
  
  /**
   * Returns {width, height} in display orientation; for example, 1920x1080 stored with rotation 90
   * gives {1080, 1920}. A missing or unparsable rotation counts as 0. A missing width or height
   * makes the method return null.
   */
  public static int[] getVideoSize(MainActivity activity, Uri videoUri)
  {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    try
    {
      mmr.setDataSource(activity, videoUri);
      int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      int rotation = 0;
      try
      {
        rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
      }
      catch (Exception ignored) {}
      if (rotation == 90 || rotation == 270)
      {
        int temp = width;
        width = height;
        height = temp;
      }
      return new int[] { width, height };
    }
    catch (Exception ignored) {}finally
    {
      try
      {
        mmr.release();
      }
      catch (Exception ignored) {}
    }
    return null;
  }
  
  /**
   * Builds one dot per child of the filter container and wires clicks and scrolling to the shared
   * indicators array. It returns silently when any of the three views is missing or the container
   * is empty. At density 3 a dot is 24 px, the gap is 18 px, and the width passed to the click
   * listener is 6 px.
   */
  public static void setupFilterTabs(Activity activity)
  {
    HorizontalScrollView scrollView = (HorizontalScrollView)activity.findViewById(R.id.filter_scroll);
    LinearLayout container = (LinearLayout)activity.findViewById(R.id.filter_container);
    LinearLayout indicatorContainer = (LinearLayout)activity.findViewById(R.id.filter_indicators);
    if ((scrollView == null) || (container == null) || (indicatorContainer == null)) {
      return;
    }
    int childCount = container.getChildCount();
    if (childCount <= 0) {
      return;
    }
    DisplayMetrics displayDescriptor = activity.getResources().getDisplayMetrics();
    int dotSizePx = Math.round(8.0F * displayDescriptor.density);
    int dotMarginPx = Math.round(6.0F * displayDescriptor.density);
    int activeWidthPx = Math.round(2.0F * displayDescriptor.density);
    indicatorContainer.removeAllViews();
    
    View[] indicators = new View[childCount];
    for (int i = 0; i < childCount; i++)
    {
      View dot = new View(activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSizePx, dotSizePx);
      // The gap is applied only to dots after the first, so the row has no leading margin.
      if (i > 0) {
        params.setMarginStart(dotMarginPx);
      }
      dot.setLayoutParams(params);
      dot.setBackgroundResource(R.drawable.indicator_inactive);
      indicatorContainer.addView(dot);
      indicators[i] = dot;
      
      int index = i;
      dot.setOnClickListener(new ScrollToChildClickListener(container,index, activeWidthPx, scrollView, indicators));
    }
    // The first dot starts active, even before any scroll event arrives.
    updateIndicators(indicators, 0);
    scrollView.setOnScrollChangeListener(new SnapScrollListener(scrollView, container, indicators));
  }
  
  /**
   * Reads the stored mode and treats out-of-range values as 0. Mode 0 returns base unchanged. Mode
   * 1 or 2 returns a new context whose configuration forces night mode off or on.
   */
  public static Context applyNightMode(Context base)
  {
    SharedPreferences prefs = base.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
    // 0 = follow system, 1 = light, 2 = dark
    int mode = prefs.getInt("pref_night_mode", 0);
    if ((mode < 0) || (mode > 2)) {
      mode = 0;
    }
    if (mode == 0) {
      return base;
    }
    Configuration config = new Configuration(base.getResources().getConfiguration());
    // Only the night bits are replaced; the type bits in uiMode are kept. For mode 2, any current
    // night value is cleared and UI_MODE_NIGHT_YES is ORed in.
    config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | (mode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO));
    return base.createConfigurationContext(config);
  }
  
  /**
   * Applies only when the smallest width is 600 dp or more. It scales the font on a copy, so the
   * base configuration is never changed; for example, 1.15 becomes 1.38.
   */
  public static Context applyLargeScreenScale(Context base)
  {
    Configuration config = base.getResources().getConfiguration();
    if (config.smallestScreenWidthDp < 600) {
      return base;
    }
    Configuration copy = new Configuration(config);
    copy.fontScale *= 1.2F;
    return base.createConfigurationContext(copy);
  }
  
  /**
   * Stores the count plus up to 10 numbered slots per orientation, using the keys loadPrivacyMasks
   * reads. Slots past the list's size are removed, so a shorter list clears rectangles left by an
   * earlier, longer one. A null list stores a count of 0 and removes every slot.
   */
  public static void savePrivacyMasks(SharedPreferences prefs, boolean landscape, ArrayList rects)
  {
    String keyPrefix = landscape ? "pref_privacy_mask_land_" : "pref_privacy_mask_";
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(landscape ? "pref_privacy_mask_land_count" : "pref_privacy_mask_count", rects == null ? 0 : rects.size());
    for (int i = 0; i < 10; i++)
    {
      String prefix = keyPrefix + i + "_";
      if ((rects != null) && (i < rects.size()))
      {
        Rect rect = (Rect)rects.get(i);
        editor.putInt(R6.q(prefix, "left"), rect.left);
        editor.putInt(prefix + "top", rect.top);
        editor.putInt(prefix + "right", rect.right);
        editor.putInt(prefix + "bottom", rect.bottom);
      }
      else
      {
        editor.remove(prefix + "left").remove(prefix + "top").remove(prefix + "right").remove(prefix + "bottom");
      }
    }
    // apply() writes the change asynchronously; readers of the same prefs object see the new
    // values at once.
    editor.apply();
  }
  
  /**
   * Copies a local file into the Movies subfolder as video/mp4 using the pending-row pattern, in
   * 64 KiB chunks. The loop ends when read returns 0 or -1. The input stream is closed by the
   * try-with-resources on every path.
   */
  public static Uri copyVideoFileToGallery(MainActivity activity, File videoFile, String displayName)
    throws IOException
  {
    ContentValues values = new ContentValues();
    values.put("_display_name", displayName);
    values.put("mime_type", "video/mp4");
    values.put("relative_path", Environment.DIRECTORY_MOVIES + "/Screen Recording App");
    values.put("is_pending", Integer.valueOf(1));
    Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      throw new IOException("MediaStore insert failed");
    }
    try (InputStream in = new FileInputStream(videoFile))
    {
      OutputStream out = activity.getContentResolver().openOutputStream(uri, "w");
      try
      {
        if (out == null) {
          throw new IOException("openOutputStream failed");
        }
        byte[] buffer = new byte[65536];
        int len;
        while ((len = in.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
      }
      catch (Throwable copyError)
      {
        if (out != null) {
          try
          {
            out.close();
          }
          catch (Throwable closeError)
          {
            copyError.addSuppressed(closeError);
          }
        }
        throw copyError;
      }
      out.close();
    }
    ContentValues values2 = new ContentValues();
    values2.put("is_pending", Integer.valueOf(0));
    activity.getContentResolver().update(uri, values2, null, null);
    return uri;
  }
  
  /**
   * Styles one widget from its per-id keys. The colour is the system accent on API 31 and later
   * when dynamic is on, falling back to the default on error or on older versions; otherwise it is
   * the stored colour. Opacity is a percentage turned into an alpha. The icon and label use a dark
   * colour or white.
   */
  public static void applyWidgetStyle(RemoteViews rv, Context context, int id, int defaultFgColor, int imageId, int iconId, int labelId)
  {
    boolean isDynamic = getWidgetPreferences(context).getBoolean("dynamic_" + id, false);
    int color;
    if (isDynamic)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try
        {
          color = context.getColor(android.R.color.system_accent1_400);
        }
        catch (Exception ignored)
        {
          color = defaultFgColor;
        }
      } else {
        color = defaultFgColor;
      }
    }
    else {
      color = getWidgetPreferences(context).getInt("color_" + id, defaultFgColor);
    }
    rv.setInt(imageId, "setColorFilter", color);
    
    float opacity = getWidgetPreferences(context).getInt("opacity_" + id, 100);
    // Example: opacity 50 gives 127.5, which rounds to an alpha of 128; the default of 100 gives
    // 255.
    int alpha = Math.round(255.0F * opacity / 100.0F);
    rv.setInt(imageId, "setImageAlpha", alpha);
    
    boolean showLabel = getWidgetPreferences(context).getBoolean("label_" + id, true);
    rv.setViewVisibility(labelId, showLabel ? View.VISIBLE : View.GONE);
    
    boolean isLight = isLightColor(color);
    // When darkfg is unset, the default follows the chosen colour's brightness, so light
    // backgrounds get the dark foreground.
    boolean forceDark = getWidgetPreferences(context).getBoolean("darkfg_" + id, isLight);
    int fgColor = forceDark ? 0xFF102033 : Color.WHITE;
    rv.setInt(iconId, "setColorFilter", fgColor);
    rv.setTextColor(labelId, fgColor);
  }
  
  /**
   * Only logs a warning, with a new Throwable attached so the stack shows the caller; execution
   * continues on the wrong thread.
   */
  public static void checkMainThread(String caller)
  {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      Log.w("UiThread", caller + " must run on the main thread, but was called on " + Thread.currentThread().getName(), new Throwable("wrong-thread call"));
    }
  }
  
  /**
   * Removes the same five per-id keys that applyWidgetStyle reads, so the widget falls back to its
   * defaults.
   */
  public static void clearWidgetStyle(Context context, int id)
  {
    getWidgetPreferences(context).edit()
      .remove("color_" + id)
      .remove("opacity_" + id)
      .remove("label_" + id)
      .remove("dynamic_" + id)
      .remove("darkfg_" + id)
      .apply();
  }
  
  /**
   * Builds an item clipped to startMs and endMs. startMs must be 0 or more. endMs must be 0 or
   * more, or exactly Long.MIN_VALUE, or checkArgument throws. A null uri gives an entry with no
   * local source. The clip values pass through a first builder into ClipProperties and are then
   * copied into a second builder.
   */
  public static EditedItem createClippedMediaItem(Uri uri, long startMs, long endMs)
  {
    List emptyVideoEffectList = Collections.EMPTY_LIST;
    ImmutableList emptyVideoEffects = ImmutableList.of();
    LiveSettingsBuilder liveSettingsBuilder = new LiveSettingsBuilder();
    RequestInfo requestInfo = RequestInfo.EMPTY;
    y_2 builder = new y_2(2);
    Checks.checkArgument(startMs >= 0L);
    builder.a = startMs;
    Checks.checkArgument((endMs == Long.MIN_VALUE) || (endMs >= 0L));
    builder.b = endMs;
    ClipSettings clipSettings = new ClipProperties(builder);
    y_2 clipBuilder = new y_2();
    clipBuilder.a = clipSettings.startMs;
    clipBuilder.b = clipSettings.endMs;
    LocalSource localSource = uri == null ? null : new LocalSource(uri, null, null, emptyVideoEffectList, null, emptyVideoEffects, null, -9223372036854775807L);
    MediaEntry mediaItem = new MediaEntry("", new ClipProperties(clipBuilder), localSource, new LiveSettings(liveSettingsBuilder), EntryMetadata.EMPTY, requestInfo);
    return new EditedItem(mediaItem, false, ItemEffects.NONE);
  }
  
  /**
   * Copies any readable content uri into Pictures using the pending-row pattern. The source MIME
   * type is kept only when it starts with "image/"; for example, "application/octet-stream" or
   * null is stored as image/png.
   */
  public static Uri copyImageToGallery(MainActivity activity, Uri sourceUri, String displayName)
    throws IOException
  {
    ContentValues values = new ContentValues();
    values.put("_display_name", displayName);
    String mimeType = activity.getContentResolver().getType(sourceUri);
    values.put("mime_type", (mimeType != null) && (mimeType.startsWith("image/")) ? mimeType : "image/png");
    values.put("relative_path", "Pictures/Screen Recording App");
    values.put("is_pending", Integer.valueOf(1));
    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      throw new IOException("MediaStore insert failed");
    }
    InputStream in = activity.getContentResolver().openInputStream(sourceUri);
    try
    {
      OutputStream out = activity.getContentResolver().openOutputStream(uri, "w");
      try
      {
        // The null check sits inside both handlers, so a failed open still closes whichever stream
        // did open, and the IOException propagates.
        if ((in == null) || (out == null)) {
          throw new IOException("stream open failed");
        }
        byte[] buffer = new byte[65536];
        int len;
        while ((len = in.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
      }
      catch (Throwable copyError)
      {
        if (out != null) {
          try
          {
            out.close();
          }
          catch (Throwable closeError)
          {
            copyError.addSuppressed(closeError);
          }
        }
        throw copyError;
      }
      out.close();
    }
    catch (Throwable readError)
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Throwable closeError)
        {
          readError.addSuppressed(closeError);
        }
      }
      throw readError;
    }
    in.close();
    ContentValues values2 = new ContentValues();
    values2.put("is_pending", Integer.valueOf(0));
    activity.getContentResolver().update(uri, values2, null, null);
    return uri;
  }
  
  /**
   * Same copy as copyImageToGallery, but into the Movies subfolder. Types that don't start with
   * "video/" fall back to video/mp4.
   */
  public static Uri copyVideoToGallery(MainActivity activity, Uri sourceUri, String displayName)
    throws IOException
  {
    ContentValues values = new ContentValues();
    values.put("_display_name", displayName);
    String mimeType = activity.getContentResolver().getType(sourceUri);
    values.put("mime_type", (mimeType != null) && (mimeType.startsWith("video/")) ? mimeType : "video/mp4");
    values.put("relative_path", Environment.DIRECTORY_MOVIES + "/Screen Recording App");
    values.put("is_pending", Integer.valueOf(1));
    Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      throw new IOException("MediaStore insert failed");
    }
    InputStream in = activity.getContentResolver().openInputStream(sourceUri);
    try
    {
      OutputStream out = activity.getContentResolver().openOutputStream(uri, "w");
      try
      {
        if ((in == null) || (out == null)) {
          throw new IOException("stream open failed");
        }
        byte[] buffer = new byte[65536];
        int len;
        while ((len = in.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
      }
      catch (Throwable copyError)
      {
        if (out != null) {
          try
          {
            out.close();
          }
          catch (Throwable closeError)
          {
            copyError.addSuppressed(closeError);
          }
        }
        throw copyError;
      }
      out.close();
    }
    catch (Throwable readError)
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Throwable closeError)
        {
          readError.addSuppressed(closeError);
        }
      }
      throw readError;
    }
    in.close();
    ContentValues values2 = new ContentValues();
    values2.put("is_pending", Integer.valueOf(0));
    activity.getContentResolver().update(uri, values2, null, null);
    return uri;
  }
  
  /**
   * Example: "rec.mp4" with tag "flipH" gives "rec-flipH.mp4". A null or blank name gives
   * "screen-recording-flipH.mp4". A leading dot is not treated as an extension.
   */
  public static String buildExportFileName(String originalName, String tag)
  {
    String baseName = originalName != null && !originalName.trim().isEmpty() ? originalName : "screen-recording";
    int dot = baseName.lastIndexOf('.');
    if (dot > 0) {
      baseName = baseName.substring(0, dot);
    }
    return baseName + "-" + tag + ".mp4";
  }
  
  /**
   * A horizontal flip scales x by -1 and a vertical flip scales y by -1, with no rotation. The
   * output size is pinned to the source's display size when getVideoSize succeeds. Bitrate 0 makes
   * exportEditedVideo read the source bitrate.
   */
  public static void exportFlippedVideo(MainActivity activity, Uri sourceUri, String originalName, boolean horizontal, String tag, UriActionCallback callback)
  {
    ScaleParams flip = new ScaleParams(horizontal ? -1.0F : 1.0F, horizontal ? 1.0F : -1.0F, 0.0F);
    List matrixEffects = new ArrayList();
    matrixEffects.add(flip);
    int[] flipSize = getVideoSize(activity, sourceUri);
    if (flipSize != null) {
      matrixEffects.add(OutputSize.of(flipSize[0], flipSize[1]));
    }
    ItemEffects effects = new ItemEffects(ImmutableList.of(), ImmutableList.copyOf(matrixEffects));
    MediaEntry mediaItem = MediaEntry.fromUri(sourceUri);
    EditedItem editedMediaItem = new EditedItem(mediaItem, false, effects);
    exportComposition(activity, editedMediaItem, buildExportFileName(originalName, tag), 0, callback);
  }
  
  public static String getAppVersionString(MainActivity activity)
  {
    try
    {
      PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      long versionCode = info.getLongVersionCode();
      return info.versionName + "." + versionCode;
    }
    catch (Exception ignored) {}
    return "unknown";
  }
  
  public static void exportRotatedVideo(MainActivity activity, Uri sourceUri, String originalName, int rotationDegrees, String tag, UriActionCallback callback)
  {
    // Normalises the angle to the range 0 to under 360; for example, -90 becomes 270 and 450
    // becomes 90. Only exact 90 and 270 swap the output size below; for example, a 1920x1080
    // source rotated 90 degrees is pinned to 1080x1920.
    float degrees = rotationDegrees % 360.0F;
    if (degrees < 0.0F) {
      degrees += 360.0F;
    }
    ScaleParams rotation = new ScaleParams(1.0F, 1.0F, degrees);
    List matrixEffects = new ArrayList();
    matrixEffects.add(rotation);
    int[] rotateSize = getVideoSize(activity, sourceUri);
    if (rotateSize != null)
    {
      int outWidth = rotateSize[0];
      int outHeight = rotateSize[1];
      // Width and height are swapped when the normalised degrees are 90 or 270. The size from
      // getVideoSize is already in display orientation.
      if ((degrees == 90.0F) || (degrees == 270.0F))
      {
        int temp = outWidth;
        outWidth = outHeight;
        outHeight = temp;
      }
      matrixEffects.add(OutputSize.of(outWidth, outHeight));
    }
    ItemEffects effects = new ItemEffects(ImmutableList.of(), ImmutableList.copyOf(matrixEffects));
    MediaEntry mediaItem = MediaEntry.fromUri(sourceUri);
    EditedItem editedMediaItem = new EditedItem(mediaItem, false, effects);
    exportComposition(activity, editedMediaItem, buildExportFileName(originalName, tag), 0, callback);
  }
  
  /**
   * Queries the display name and swallows any failure. A null or blank name becomes
   * "imported-image.png". A ".png" is appended when there is no dot past the first character; for
   * example, "photo" gives "photo.png" and ".nomedia" gives ".nomedia.png".
   */
  public static String getImageDisplayName(MainActivity activity, Uri uri)
  {
    String name = null;
    try
    {
      Cursor cursor = activity.getContentResolver().query(uri, new String[] { "_display_name" }, null, null, null);
      Throwable primaryError = null;
      try
      {
        if ((cursor != null) && (cursor.moveToFirst())) {
          name = cursor.getString(0);
        }
      }
      catch (Throwable error)
      {
        primaryError = error;
        throw error;
      }
      finally
      {
        if (cursor != null) {
          if (primaryError != null) {
            try
            {
              cursor.close();
            }
            catch (Throwable closeError)
            {
              primaryError.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }
    }
    catch (Exception ignored) {}
    if ((name == null) || (name.trim().isEmpty())) {
      name = "imported-image.png";
    }
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name + ".png" : name;
  }
  
  /**
   * Video counterpart of getImageDisplayName, with "imported-video.mp4" and ".mp4" as the
   * fallbacks; for example, "clip" gives "clip.mp4".
   */
  public static String getVideoDisplayName(MainActivity activity, Uri uri)
  {
    String name = null;
    try
    {
      Cursor cursor = activity.getContentResolver().query(uri, new String[] { "_display_name" }, null, null, null);
      Throwable primaryError = null;
      try
      {
        if ((cursor != null) && (cursor.moveToFirst())) {
          name = cursor.getString(0);
        }
      }
      catch (Throwable error)
      {
        primaryError = error;
        throw error;
      }
      finally
      {
        if (cursor != null) {
          if (primaryError != null) {
            try
            {
              cursor.close();
            }
            catch (Throwable closeError)
            {
              primaryError.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }
    }
    catch (Exception ignored) {}
    if ((name == null) || (name.trim().isEmpty())) {
      name = "imported-video.mp4";
    }
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name + ".mp4" : name;
  }
  
  /**
   * Uses the default display's real metrics, including system bars. A square display, a missing
   * service or any exception yields false.
   */
  public static boolean isLandscapeDisplay(Context context)
  {
    try
    {
      WindowManager wm = (WindowManager)context.getSystemService("window");
      if (wm == null) {
        return false;
      }
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(dm);
      return dm.widthPixels > dm.heightPixels;
    }
    catch (Exception ignored) {}
    return false;
  }
  
  /**
   * Weighted luma of the RGB bytes, with alpha ignored. White gives 255, which is light. Pure red
   * gives about 76.2 and pure green about 149.7; both are at or below 150, so both count as dark.
   */
  public static boolean isLightColor(int color)
  {
    double brightness = 0.114D * (color & 0xFF) + (0.587D * (color >> 8 & 0xFF) + 0.299D * (color >> 16 & 0xFF));
    return brightness > 150.0D;
  }
  
  /**
   * True when any active notification of this app has the quick-actions id. A missing service or
   * any exception gives false.
   */
  public static boolean isQuickActionsNotificationActive(Context context)
  {
    NotificationManager nm = (NotificationManager)context.getSystemService("notification");
    if (nm == null) {
      return false;
    }
    try
    {
      for (StatusBarNotification sbn : nm.getActiveNotifications()) {
        if (sbn.getId() == QUICK_ACTIONS_NOTIFICATION_ID) {
          return true;
        }
      }
    }
    catch (Exception ignored) {}
    return false;
  }
  
  /**
   * Only writes a warning with the stack trace; it never rethrows, so analytics failures can't
   * break the caller.
   */
  public static void logAnalyticsError(Exception error)
  {
    Log.w("AppAnalytics", "analytics_error", error);
  }
  
  /**
   * The params bundle and event name go to analytics; any exception, including one from an unset
   * analytics field, is caught and logged.
   */
  public static void logEvent(Bundle params, String eventName)
  {
    if (!analyticsEnabled) {
      return;
    }
    try
    {
      analytics.a(params, eventName);
    }
    catch (Exception error)
    {
      logAnalyticsError(error);
    }
  }
  
  public static void logEventWithoutParams(String eventName)
  {
    if (!analyticsEnabled) {
      return;
    }
    try
    {
      analytics.a(null, eventName);
    }
    catch (Exception error)
    {
      logAnalyticsError(error);
    }
  }
  
  public static void logEventWithParam(String eventName, String paramName, String paramValue)
  {
    if (!analyticsEnabled) {
      return;
    }
    try
    {
      Bundle params = new Bundle();
      params.putString(paramName, paramValue);
      analytics.a(params, eventName);
    }
    catch (Exception error)
    {
      logAnalyticsError(error);
    }
  }
  
  public static void logRecordingCompleted(long durationSeconds)
  {
    if (!analyticsEnabled) {
      return;
    }
    try
    {
      Bundle params = new Bundle();
      params.putLong("duration_seconds", durationSeconds);
      // The file size is always reported as 0; only the duration varies.
      params.putLong("file_size_mb", 0L);
      analytics.a(params, "recording_completed");
    }
    catch (Exception error)
    {
      logAnalyticsError(error);
    }
  }
  
  /**
   * Besides the analytics event, submits a LogTask to the crash reporter's common workers,
   * carrying the milliseconds since the core's start time. Both steps are skipped while analytics
   * is disabled.
   */
  public static void logRecordingError(String errorMessage)
  {
    if (!analyticsEnabled) {
      return;
    }
    try
    {
      Bundle params = new Bundle();
      params.putString("message", errorMessage);
      analytics.a(params, "recording_error");
      
      CrashReporter reporter = CrashReporter.getInstance();
      String logMessage = "Recording error: " + errorMessage;
      ReporterCore core = reporter.core;
      long elapsed = System.currentTimeMillis() - core.startTime;
      core.workers.common.submit(new LogTask(core, elapsed, logMessage, 0));
    }
    catch (Exception error)
    {
      logAnalyticsError(error);
    }
  }

  /**
   * Clears the hidden-for-saved flag, makes sure the low-importance channel exists, then posts an
   * ongoing notification. Its record button stops the service while recording, and otherwise opens
   * the tile launch activity. Each target has its own request code, 1 to 5. The Open button and
   * the content tap share code 3 and an identical intent, so they resolve to the same
   * PendingIntent.
   */
  public static void showQuickActionsNotification(Context context)
  {
    // This key lives in the main app prefs, not in the widget_style file that getWidgetPreferences
    // returns.
    context.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().remove("quick_actions_hidden_for_saved").apply();
    NotificationChannel channel = new NotificationChannel("quick_actions", context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
    channel.setDescription(context.getString(R.string.notification_channel_description));
    channel.setShowBadge(false);
    NotificationManager nm = (NotificationManager)context.getSystemService("notification");
    if (nm != null) {
      nm.createNotificationChannel(channel);
    }
    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_quick_actions);
    // The recording state is read once, when the notification is built; the button doesn't change
    // until this method runs again.
    boolean recording = ScreenRecordingService.recordingActive;
    PendingIntent pending;
    String recordingLabel = context.getString(recording ? R.string.quick_action_stop_recording_description : R.string.quick_action_recording_description);
    rv.setImageViewResource(R.id.notification_quick_recording_icon, recording ? R.drawable.ic_notification_stop : R.drawable.ic_notification_rec);
    rv.setContentDescription(R.id.notification_quick_recording_icon, recordingLabel);
    rv.setTextViewText(R.id.notification_quick_recording_text, recordingLabel);
    if (recording)
    {
      Intent stopIntent = new Intent(context, ScreenRecordingService.class);
      stopIntent.setAction("de.zallarex.screen.recording.app.STOP");
      pending = PendingIntent.getService(context, 5, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    else
    {
      Intent startIntent = new Intent(context, TileLaunchActivity.class);
      startIntent.putExtra("source", "notification");
      startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      pending = PendingIntent.getActivity(context, 1, startIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    rv.setOnClickPendingIntent(R.id.notification_quick_recording_button, pending);
    Intent captureIntent = new Intent(context, ScreenshotCaptureActivity.class);
    captureIntent.putExtra("source", "notification");
    captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    rv.setOnClickPendingIntent(R.id.notification_quick_screenshot_button, PendingIntent.getActivity(context, 2, captureIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    Intent openIntent = new Intent(context, MainActivity.class);
    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    rv.setOnClickPendingIntent(R.id.notification_quick_open_button, PendingIntent.getActivity(context, 3, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    Intent closeIntent = new Intent(context, QuickActionsReceiver.class);
    closeIntent.setAction("de.zallarex.screen.recording.app.QUICK_ACTIONS_DISMISS");
    rv.setOnClickPendingIntent(R.id.notification_quick_close_button, PendingIntent.getBroadcast(context, 4, closeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    
    
    Notification.Builder builder = new Notification.Builder(context, "quick_actions")
      .setSmallIcon(R.drawable.ic_quick_actions)
      .setContentTitle(context.getString(R.string.app_name))
      .setStyle(new Notification.DecoratedCustomViewStyle())
      .setCustomContentView(rv)
      .setCustomBigContentView(rv)
      .setOngoing(true)
      .setShowWhen(true)
      .setVisibility(Notification.VISIBILITY_PUBLIC);
    Intent clickIntent = new Intent(context, MainActivity.class);
    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    builder.setContentIntent(PendingIntent.getActivity(context, 3, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    NotificationManager manager = (NotificationManager)context.getSystemService("notification");
    if (manager != null) {
      try
      {
        // Reusing the fixed id replaces an earlier quick-actions notification instead of stacking
        // a new one. Failures from notify are swallowed.
        manager.notify(QUICK_ACTIONS_NOTIFICATION_ID, builder.build());
      }
      catch (Exception ignored) {}
    }
  }
  
  public static SharedPreferences getWidgetPreferences(Context context)
  {
    return context.getSharedPreferences("widget_style", Context.MODE_PRIVATE);
  }
  
  /**
   * The stored count is clamped to 0..10. A slot is kept only when left and top are 0 or more,
   * right is greater than left and bottom is greater than top. A missing key reads as -1 and drops
   * the slot, so the list can be shorter than the count.
   */
  public static ArrayList loadPrivacyMasks(SharedPreferences prefs, boolean landscape)
  {
    int countKey = landscape ? 1 : 0;
    int count = Math.max(0, Math.min(10, prefs.getInt(countKey != 0 ? "pref_privacy_mask_land_count" : "pref_privacy_mask_count", 0)));
    String keyPrefix = countKey != 0 ? "pref_privacy_mask_land_" : "pref_privacy_mask_";
    ArrayList masks = new ArrayList(count);
    int i = 0;
    for (int n = count; i < n; i++)
    {
      String prefix = keyPrefix + i + "_";
      int left = prefs.getInt(prefix + "left", -1);
      int top = prefs.getInt(prefix + "top", -1);
      int right = prefs.getInt(prefix + "right", -1);
      int bottom = prefs.getInt(prefix + "bottom", -1);
      if ((left >= 0) && (top >= 0) && (right > left) && (bottom > top)) {
        masks.add(new Rect(left, top, right, bottom));
      }
    }
    return masks;
  }
  
  /**
   * Level 3 when 314572800 bytes (300 MiB) or less are free, or the free ratio is 0.08 or less.
   * Level 2 when 1 GiB or less is free, or the ratio is 0.2 or less. Example: 10 GB free of 64 GB
   * is a ratio of about 0.156, so level 2. A total of 0 stays at level 1, and any failure returns
   * null.
   */
  public static StorageInfo getStorageInfo(String path)
  {
    try
    {
      StatFs stat = new StatFs(path);
      long total = stat.getTotalBytes();
      long available = stat.getAvailableBytes();
      // 1 = enough space, 2 = getting low, 3 = nearly full
      int level = 1;
      if (total > 0L)
      {
        float ratio = (float)available / (float)total;
        if ((available <= 314572800L) || (ratio <= 0.08F)) {
          level = 3;
        } else if ((available <= 1073741824L) || (ratio <= 0.2F)) {
          level = 2;
        }
      }
      return new StorageInfo(level, total, available);
    }
    catch (Exception ignored) {}
    return null;
  }
  
  private static final int MEDIA_PROJECTION_CONFIG_MIN_VERSION = 34;
  /**
   * Shared by showQuickActionsNotification and isQuickActionsNotificationActive; both must use the
   * same id for the check to find the posted notification.
   */
  private static final int QUICK_ACTIONS_NOTIFICATION_ID = 2010;
  // builds on which single-app sharing is not offered
  private static final String[] SINGLE_APP_SHARE_EXCLUDED_BUILD_IDS = { "UP1A.230905.011", "UP1A.231005.007", "UP1A.231105.003", "UE1A.230829.019", "UE1A.230829.050", "UQ1A.231205.015", "UQ1A.240105.002", "UQ1A.240205.002", "UQ1A.240205.004" };
  public static final int[] frameRates = { 30, 60, 24, 48, 90, 120 };
 
}
