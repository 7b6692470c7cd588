/*
 * Performs one deferred MainActivity action chosen by an integer code: codes 0 to 20 each have a
 * case, and any other code hides the close button. The actions cover stepping the card slideshow,
 * picker dialogs of store links, opening store listings, toasts, scrolling a view into sight with
 * a highlight, and showing or hiding activity views. Each case reads or writes activity fields and
 * views directly, so it has to run on the main thread. MainMenuClickListener posts code 14 this
 * way.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.util.Locale;

/**
 * Runs one of several {@link MainActivity} actions, chosen by {@code action}.
 */
public final class VideoSizeTask implements Runnable {

    /**
     * Chooses the case in run; only codes 0 to 20 have their own case.
     */
    public final int action;
    public final MainActivity activity;


    public VideoSizeTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        switch (action) {
            case 0: {
                // Advances the slideshow with wrap-around: with 4 cards, index 3 becomes (3 + 1) %
                // 4 = 0. The next advance is then scheduled again.
                activity.cardIndex = (activity.cardIndex + 1) % activity.cards.length;
                activity.showPage(activity.cardIndex, true);
                activity.scheduleSlideshow();
                break;
            }
            case 1: {
                activity.openWebsiteAndFinish();
                break;
            }
            case 2: {
                activity.resetToIdle();
                break;
            }
            case 3: {
                // Each row is a label and package pair; only the labels are shown, and
                // StoreLinkClickListener receives the whole table so the tapped index can be
                // looked up in it.
                String[][] remotes = {
                        {"Universal", "de.zallarex.screen.mirroring.app"},
                        {"Roku", "de.zallarex.screen.mirroring.app.roku"},
                        {"Amazon Fire TV", "de.zallarex.screen.mirroring.app.firetv"},
                        {"Chromecast", "de.zallarex.screen.mirroring.app.chromecast"}
                };
                String[] names = new String[remotes.length];
                for (int i = 0; i < names.length; i++) names[i] = remotes[i][0];
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(activity.getString(R.string.pick_remote_title))
                        .setItems(names, new StoreLinkClickListener(activity, remotes, 0))
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .show();
                break;
            }
            case 4: {
                // Pick the store listing by SIM, then network, then locale country.
                boolean us = false;
                detect: {
                    try {
                        // getSystemService may return null, and any exception from the telephony
                        // calls falls through to the locale check below.
                        TelephonyManager tm =
                                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            String iso = tm.getSimCountryIso();
                            if (iso == null || iso.isEmpty()) iso = tm.getNetworkCountryIso();
                            if (iso != null && !iso.isEmpty()) {
                                us = iso.equalsIgnoreCase("us");
                                // A non-empty ISO code from the SIM or the network settles the
                                // answer and skips the locale fallback; "US" and "us" both count.
                                break detect;
                            }
                        }
                    } catch (Exception ignored) {}
                    // Reached when there is no telephony manager, both ISO codes are empty, or a
                    // call threw.
                    us = java.util.Locale.getDefault().getCountry().equalsIgnoreCase("US");
                }
                // A US result picks the first package id; every other country gets the second.
                String pkg = us ? "de.zallarex.universal.tv.remote.control" : "de.zallarex.roku.tv.remote.control";
                activity.openStoreListing("https://play.google.com/store/apps/details?id=" + pkg
                        + "&utm_source=2k-screen-recording-app");
                break;
            }
            case 5: {
                activity.openStoreListing("https://play.google.com/store/apps/details?id=de.zallarex.document.qrcode.scanner"
                        + "&utm_source=2k-screen-recording-app");
                break;
            }
            case 6: {
                // The same label and package layout as the remote table above, with
                // StoreLinkClickListener mode 1 instead of 0.
                String[][] receivers = {
                        {"Chromecast", "de.zallarex.castbrowser"},
                        {"Samsung TV", "de.zallarex.video.tv.cast.browser.samsung"},
                        {"LG TV", "de.zallarex.video.tv.cast.browser.lg"},
                        {"Roku", "de.zallarex.video.tv.cast.browser.roku"},
                        {"Amazon Fire TV", "de.zallarex.video.tv.cast.browser.firetv"},
                        {"DLNA / Smart TV", "de.zallarex.video.tv.cast.browser.dlna"},
                        {"Sony TV", "de.zallarex.video.tv.cast.browser.sony"}
                };
                String[] names = new String[receivers.length];
                for (int i = 0; i < names.length; i++) names[i] = receivers[i][0];
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(activity.getString(R.string.svc_video_pick))
                        .setItems(names, new StoreLinkClickListener(activity, receivers, 1))
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .show();
                break;
            }
            case 7: {
                activity.refreshRecordings();
                Toast.makeText(activity, activity.getString(R.string.toast_refreshed), Toast.LENGTH_SHORT).show();
                break;
            }
            case 8: {
                // Passes 6000 ms to postDelayedHide.
                activity.postDelayedHide(6_000L);
                break;
            }
            case 9: {
                Toast.makeText(activity, R.string.recording_start_failed, Toast.LENGTH_SHORT).show();
                break;
            }
            case 10: {
                Toast.makeText(activity, R.string.notifications_required, Toast.LENGTH_SHORT).show();
                break;
            }
            case 11: {
                // Scrolls the footer container fully into view, then clears newUris and drops the
                // footer reference, so a later run of this case scrolls nothing until a new
                // container is set.
                final View container = activity.footerContainer;
                if (container != null) {
                    // false asks for a smooth scroll rather than an immediate jump.
                    container.requestRectangleOnScreen(
                            new Rect(0, 0, container.getWidth(), container.getHeight()), false);
                }
                activity.newUris.clear();
                activity.footerContainer = null;
                break;
            }
            case 12: {
                // The view may not be in the current layout, in which case nothing happens; code
                // 14 does the same for the sub_system row.
                View target = activity.findViewById(R.id.rb_external);
                if (target != null) {
                    target.requestRectangleOnScreen(
                            new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight()), false);
                    MainActivity.highlightView(target, R.drawable.rb_highlight_red);
                }
                break;
            }
            case 13: {
                activity.primaryButton.setVisibility(View.VISIBLE);
                activity.updateSecondaryButton();
                break;
            }
            case 14: {
                View target = activity.findViewById(R.id.sub_system);
                if (target != null) {
                    target.requestRectangleOnScreen(
                            new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight()), false);
                    MainActivity.highlightView(target, R.drawable.rb_highlight_red);
                }
                break;
            }
            case 15: {
                // Panel 3 is shown only when the first panel is absent or not visible, so it never
                // replaces a visible first panel.
                if (activity.firstPanelView == null || activity.firstPanelView.getVisibility() != View.VISIBLE) {
                    activity.showPanel(3);
                }
                break;
            }
            case 16: {
                // The ad is shown only if one is loaded and the first panel is absent or hidden,
                // the same condition as code 15.
                if (activity.adBundle != null && (activity.firstPanelView == null
                        || activity.firstPanelView.getVisibility() != View.VISIBLE)) {
                    activity.adBundle.show();
                }
                break;
            }
            case 17: {
                if (activity.backView != null) activity.backView.setVisibility(View.GONE);
                break;
            }
            case 18: {
                if (activity.backView != null) activity.backView.setVisibility(View.VISIBLE);
                break;
            }
            case 19: {
                activity.resetLastStopState();
                break;
            }
            case 20: {
                activity.updatePreviewTransform();
                break;
            }
            default: {
                // Any code without its own case lands here and hides the close button, if there is
                // one.
                if (activity.closeButton != null) activity.closeButton.setVisibility(View.GONE);
                break;
            }
        }
    }
}
