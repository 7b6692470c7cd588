/*
 * Keeps an edge-docked floating card on screen while no recording runs, as a foreground service
 * with a low-importance ongoing notification. startIfEnabled starts the service only when the
 * always-on preference is set, the device is not a TV and overlay permission is granted.
 * onStartCommand promotes the service to foreground first, then adjusts opacity, stops, or adds
 * the window once; a non-null rootView marks the window as shown. collapsePanel and
 * applyGestureExclusion reuse scale and onLeftSide to keep the window docked, and onDestroy
 * cancels animations and removes the window.
 */
package de.zallarex.screen.recording.app;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.listeners.IdleFloatieClickListener;
import app.listeners.FloatieTouchListener;
import app.listeners.IdleFloatieTouchListener;

public class IdleFloatieService extends Service {

    /**
     * A device counts as TV if it has the leanback or television feature, the Fire TV feature, or runs in
     * television UI mode.
     */
    public static boolean isTelevision(final Context ctx) {
        // The UI-mode mask drops the night bits so only the device type is compared.
        final PackageManager pm = ctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || pm.hasSystemFeature("amazon.hardware.fire_tv")
                || (ctx.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void startIfEnabled(Context ctx) {
        if (!ctx.getSharedPreferences(
                        "screen_recording_app", MODE_PRIVATE)
                .getBoolean("pref_floatie_always_on", false)) return;
        if (isTelevision(ctx)) return;
        if (!Settings.canDrawOverlays(ctx)) return;
        Intent i = new Intent(ctx, IdleFloatieService.class);
        try {
            // A blocked start is logged and dropped instead of throwing to the caller.
            ctx.startForegroundService(i);
        } catch (Exception e) {
            android.util.Log.w("IdleFloatieService",
                    "startIfEnabled: foreground-service start blocked from background", e);
        }
    }

    /**
     * Set in onStartCommand and cleared in onDestroy; methods that touch the window return early
     * while it is null.
     */
    public WindowManager windowManager;
    /**
     * Non-null only while the overlay is attached, because an addView failure resets it, so it
     * doubles as the already-showing flag.
     */
    public View rootView;
    /**
     * The collapsed card, stretched over the root and mirrored on the left side; panelView is the
     * expanded panel it swaps with.
     */
    public View touchView;
    public View panelView;
    /** Toggle button whose icon reflects the saved-region state. */
    public ImageButton toggleButton;
    /** Collapsed width. */
    public int baseWidth;
    public int baseHeight;
    public int expandedHeight;
    /** Y position applied on the next collapse, or -1. */
    public int pendingY = -1;
    /**
     * True when the side preference is 1, which puts the card at x = 0 and mirrors it.
     */
    public boolean onLeftSide = false;
    /**
     * Points at the running service once onStartCommand passes its stop checks.
     */
    public static IdleFloatieService instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cancelled and dropped in onDestroy so no update runs against a removed view.
     */
    public ValueAnimator sizeAnimator;
    /** Pref-driven UI scale (0.7 small / 1.0 large). */
    public float scale = 1.0f;

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreated on every start; creating a channel whose id already exists only refreshes
            // its name and description.
            NotificationChannel ch = new NotificationChannel(
                    "idle_floatie",
                    getString(R.string.idle_floatie_channel_name),
                    NotificationManager.IMPORTANCE_LOW);
            ch.setDescription(getString(R.string.idle_floatie_channel_desc));
            ch.setShowBadge(false);
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(ch);
        }
        Notification notification = new Notification.Builder(this, "idle_floatie")
                .setContentTitle(getString(R.string.idle_floatie_notif_title))
                .setContentText(getString(R.string.idle_floatie_notif_text))
                .setSmallIcon(R.drawable.ic_app_notification)
                .setOngoing(true)
                .build();

        // Promotion comes before every early return, because a service started with
        // startForegroundService must call startForeground promptly or Android raises an error.
        try {
            // From Android 14 a foreground service type must be given, and this one uses the
            // special-use type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(2020, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(2020, notification);
            }
        } catch (Exception e) {
            android.util.Log.w("IdleFloatieService",
                    "startForeground refused - not promoting to FGS", e);
            // If promotion is refused, the service stops instead of running in the background.
            stopSelf();
            return START_NOT_STICKY;
        }

        // Never show the floatie on TV.
        if (isTelevision(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // An opacity update only changes alpha on an existing overlay and skips everything below.
        // For example, 0.1 clamps to 0.30 and a missing extra gives 1.0. With no overlay it does
        // nothing and creates no window.
        if (intent != null && "de.zallarex.screen.recording.app.IDLE_FLOATIE_SET_OPACITY".equals(intent.getAction())) {
            final float opacity = intent.getFloatExtra("extra_opacity", 1.0f);
            if (rootView != null) {
                rootView.setAlpha(Math.max(0.30f, Math.min(1.0f, opacity)));
            }
            return START_STICKY;
        }

        if (ScreenRecordingService.recordingActive) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Set before the already-showing check, so repeated starts keep it pointing here.
        instance = this;

        // Already showing.
        if (rootView != null) {
            return START_STICKY;
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the service stays started but shows nothing.
        if (windowManager == null) return START_STICKY;

        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.overlay_idle_bubble, null);
        touchView = rootView.findViewById(R.id.idleBubbleCard);
        panelView = rootView.findViewById(R.id.idleExpandedPanel);

        touchView.setOnTouchListener(new IdleFloatieTouchListener(this));
        rootView.setOnTouchListener(new FloatieTouchListener(this));

        ImageButton fullBtn = rootView.findViewById(R.id.idleActionFull);
        ImageButton regionBtn = rootView.findViewById(R.id.idleActionRegion);
        ImageButton windowBtn = rootView.findViewById(R.id.idleActionWindow);
        ImageButton toggleBtn = rootView.findViewById(R.id.idleActionToggle);
        ImageButton pickerBtn = rootView.findViewById(R.id.idleActionPicker);
        // The second argument matches the button it is attached to: 0 full, 1 region, 2 window, 3
        // toggle, 4 settings and 5 picker. Buttons missing from the layout are skipped.
        if (fullBtn != null) fullBtn.setOnClickListener(new IdleFloatieClickListener(this, 0));
        if (regionBtn != null) regionBtn.setOnClickListener(new IdleFloatieClickListener(this, 1));
        if (windowBtn != null) windowBtn.setOnClickListener(new IdleFloatieClickListener(this, 2));
        // Stored before refreshToggleIcon runs, because that method reads this field.
        toggleButton = toggleBtn;
        if (toggleBtn != null) {
            toggleBtn.setOnClickListener(new IdleFloatieClickListener(this, 3));
        }
        refreshToggleIcon();
        ImageButton settingsBtn = rootView.findViewById(R.id.idleActionSettings);
        if (settingsBtn != null) {
            settingsBtn.setOnClickListener(new IdleFloatieClickListener(this, 4));
        }
        if (pickerBtn != null) {
            pickerBtn.setOnClickListener(new IdleFloatieClickListener(this, 5));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        SharedPreferences prefs = getSharedPreferences(
                "screen_recording_app", MODE_PRIVATE);
        // Pref-driven UI scale, applied to the card and its icon.
        scale = prefs.getBoolean("pref_floatie_size_small", false) ? 0.7f : 1.0f;
        // Collapsed card: 36dp wide, 56dp tall.
        int cardWidth = Math.round(36f * dm.density * scale);
        // With density 3 and the small scale 0.7, 36 dp rounds to 76 px and 56 dp rounds to 118
        // px.
        int cardHeight = Math.round(56f * dm.density * scale);
        baseWidth = cardWidth;
        baseHeight = cardHeight;
        expandedHeight = cardHeight;
        if (touchView != null) {
            ViewGroup.LayoutParams touchParams = touchView.getLayoutParams();
            touchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            touchParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            touchView.setLayoutParams(touchParams);
        }
        // Scale icon to match the card.
        View iconView = rootView.findViewById(R.id.idleBubbleIcon);
        if (iconView != null) {
            ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            // The icon is 22 dp square with a 3 dp start margin, both multiplied by the scale.
            iconParams.width = Math.round(22f * dm.density * scale);
            iconParams.height = Math.round(22f * dm.density * scale);
            if (iconParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) iconParams)
                        .setMarginStart(Math.round(3f * dm.density * scale));
            }
            iconView.setLayoutParams(iconParams);
        }

        // TYPE_APPLICATION_OVERLAY is required from Android 8; older versions fall back to
        // TYPE_PHONE.
        int wmType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input stays with the app below. Not touch-modal, so touches
        // outside the window pass through. Outside touches still reach the window as
        // ACTION_OUTSIDE.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                cardWidth, cardHeight, wmType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y plain offsets from the screen's top-left corner.
        lp.gravity = Gravity.TOP | Gravity.START;

        // Mirror the card when docked on the left side.
        onLeftSide = prefs.getInt("pref_idle_floatie_side", 0) == 1;
        // The default y is 30% of screen height, for example 720 px on a display 2400 px tall.
        int savedY = prefs.getInt("pref_idle_floatie_y", (int) (dm.heightPixels * 0.3f));
        lp.y = savedY;
        // On the right side, x is the screen width minus the card width, never below 0. For
        // example, 1080 minus 76 gives 1004.
        lp.x = onLeftSide ? 0 : Math.max(0, dm.widthPixels - cardWidth);

        if (touchView != null) touchView.setScaleX(onLeftSide ? -1f : 1f);

        try {
            // If the window cannot be added, rootView is reset so onDestroy skips removing it and
            // a later start inflates again.
            windowManager.addView(rootView, lp);
        } catch (Exception e) {
            rootView = null;
            stopSelf();
            return START_STICKY;
        }
        applyGestureExclusion(cardWidth, cardHeight);
        // Apply the saved opacity, clamped to 30-100%.
        final int pct = Math.max(30, Math.min(100,
                prefs.getInt("pref_floatie_opacity_pct", 100)));
        final float alpha = pct / 100f;
        if (rootView != null) rootView.setAlpha(Math.max(0.30f, Math.min(1.0f, alpha)));
        return START_STICKY;
    }

    /** Re-apply gesture exclusion after any WindowManager layout resize. */
    public final void applyGestureExclusion(int widthPx, int heightPx) {
        // The exclusion rects exist from Android 10 (API 29).
        if (rootView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        // One rectangle from the window's origin covers its full size in window coordinates, so
        // system edge gestures do not act over the card.
        java.util.ArrayList<Rect> rects = new java.util.ArrayList<>();
        rects.add(new Rect(0, 0, widthPx, heightPx));
        try { rootView.setSystemGestureExclusionRects(rects); } catch (Exception ignored) {}
    }

    /** Hides the panel and shrinks the window back to the edge card. */
    public final void collapsePanel() {
        if (windowManager == null) return;
        View rootView = this.rootView;
        // Every view must exist, so this is a no-op before the overlay is shown and after
        // teardown.
        if (rootView == null || touchView == null || panelView == null) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Same size formula as onStartCommand, using the stored scale so the collapsed card
        // matches its first size.
        int width = Math.round(dm.density * 36f * scale);
        int height = Math.round(dm.density * 56f * scale);
        panelView.setVisibility(View.GONE);
        touchView.setVisibility(View.VISIBLE);
        lp.width = width;
        lp.height = height;
        // x is recomputed from the current screen width, so the card stays docked after the width
        // changes.
        lp.x = onLeftSide ? 0 : Math.max(0, dm.widthPixels - width);
        // pendingY applies once and is then reset to -1; at -1 the current y is kept.
        if (pendingY >= 0) {
            lp.y = pendingY;
            pendingY = -1;
        }
        try { windowManager.updateViewLayout(this.rootView, lp); } catch (Exception ignored) {}
        applyGestureExclusion(lp.width, lp.height);
    }

    /** Update the toggle icon to reflect whether a region is saved. */
    public final void refreshToggleIcon() {
        if (toggleButton == null) return;
        boolean hasRegion = hasSavedRegion();
        // Shows the pause icon when a region is saved and the resume icon otherwise.
        toggleButton.setImageResource(hasRegion
                ? R.drawable.ic_idle_pause
                : R.drawable.ic_idle_resume);
    }

    public final boolean hasSavedRegion() {
        SharedPreferences prefs = getSharedPreferences(
                "screen_recording_app", MODE_PRIVATE);
        int left = prefs.getInt("pref_region_left", -1);
        int top = prefs.getInt("pref_region_top", -1);
        int right = prefs.getInt("pref_region_right", -1);
        int bottom = prefs.getInt("pref_region_bottom", -1);
        // A region counts only when all four values are stored, the edges are non-negative and
        // width and height are positive. Left 100 with right 100 gives false, and a missing key
        // reads as -1, which also gives false.
        return left >= 0 && top >= 0 && right > left && bottom > top;
    }

    @Override
    public final void onDestroy() {
        // Cleared only when it still points here, so a newer instance keeps its reference.
        if (instance == this) instance = null;
        // Cancel + null in-flight animator before dropping the view.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
        if (touchView != null) {
            touchView.animate().cancel();
        }
        if (rootView != null && windowManager != null) {
            // Removal errors are ignored so teardown always reaches super.onDestroy.
            try { windowManager.removeView(rootView); } catch (Exception ignored) {}
        }
        // Cleared so later calls to collapsePanel or applyGestureExclusion return early.
        rootView = null;
        touchView = null;
        panelView = null;
        windowManager = null;
        super.onDestroy();
    }
}
