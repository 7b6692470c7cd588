/*
 * Maps a fixed integer action code to one main-screen command when a view is clicked. The commands
 * show dialogs, add quick settings tiles or pinned widgets, and launch settings, document pickers,
 * mail or web intents. Others manage which recordings and screenshots are selected. Each instance
 * carries one code and the MainActivity it acts on, so one class serves many buttons. Most cases
 * read or change activity fields such as the selection maps, mode flags and handler, and then ask
 * the activity to redraw. Confirmations go through MainDialogClickListener with their own codes,
 * ZIP exports run on new threads over a copy of the selection, and unknown codes show panel 0.
 */
package app.listeners;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.RecordWidgetProvider;
import de.zallarex.screen.recording.app.RecordingTileService;
import de.zallarex.screen.recording.app.ScreenshotTileService;
import de.zallarex.screen.recording.app.ScreenshotWidgetProvider;
import de.zallarex.screen.recording.app.WidgetConfigActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class MainMenuClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: codes 0 to 28 have their own case, and any other value shows
     * panel 0.
     */
    public final int action;
    /**
     * The activity whose fields and methods every case uses; it stays referenced for as long as
     * the view holds this listener.
     */
    public final MainActivity activity;


    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        switch (action) {
            case 0: {
                // Inflated with a null parent because the dialog supplies the container through
                // setView.
                View content = activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
                AlertDialog d = new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setView(content).create();
                // A transparent window background lets the inflated layout's own background show
                // through; the null check covers a dialog without a window.
                if (d.getWindow() != null) {
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                View pp = content.findViewById(R.id.about_privacy);
                View web = content.findViewById(R.id.about_website);
                // Rows missing from the layout are skipped, so the dialog still opens without a
                // null pointer failure.
                if (pp != null) pp.setOnClickListener(new DialogClickListener(0, d));
                if (web != null) web.setOnClickListener(new DialogButtonListener(activity, d, 0));
                d.show();
                break;
            }
            case 1: {
                activity.onMenuButtonClick();
                break;
            }
            case 2: {
                // Runs the action of the card currently shown, if it has one, then calls
                // scheduleSlideshow so the slideshow continues after the click.
                Runnable a = activity.cards[activity.cardIndex].action;
                if (a != null) a.run();
                activity.scheduleSlideshow();
                break;
            }
            case 3: {
                activity.refreshState();
                break;
            }
            case 4: {
                activity.addQuickSettingsTile(R.drawable.ic_tile_recording,
                        RecordingTileService.class, activity.getString(R.string.tile_record_label));
                break;
            }
            case 5: {
                activity.addQuickSettingsTile(R.drawable.ic_tile_shot,
                        ScreenshotTileService.class, activity.getString(R.string.tile_shot_label));
                break;
            }
            case 6: {
                activity.requestPinWidget(RecordWidgetProvider.class);
                break;
            }
            case 7: {
                activity.requestPinWidget(ScreenshotWidgetProvider.class);
                break;
            }
            case 8: {
                // Guarded so that when no widget manager is available this action does nothing.
                AppWidgetManager awm = AppWidgetManager.getInstance(activity);
                if (awm != null) {
                    int[] recIds = awm.getAppWidgetIds(new ComponentName(activity, RecordWidgetProvider.class));
                    int[] shotIds = awm.getAppWidgetIds(new ComponentName(activity, ScreenshotWidgetProvider.class));
                    ArrayList<Integer> wids = new java.util.ArrayList<>();
                    java.util.List<String> wlabels = new java.util.ArrayList<>();
                    // wids and wlabels are parallel lists, with record widgets first and
                    // screenshot widgets after, so index i in one matches index i in the other.
                    // Labels are numbered only when a kind has more than one widget: two record
                    // widgets become "title 1" and "title 2", while a single one keeps the bare
                    // title.
                    for (int i = 0; i < recIds.length; i++) {
                        wids.add(recIds[i]);
                        wlabels.add(recIds.length > 1 ? activity.getString(R.string.widget_record_title) + " " + (i + 1) : activity.getString(R.string.widget_record_title));
                    }
                    for (int i = 0; i < shotIds.length; i++) {
                        wids.add(shotIds[i]);
                        wlabels.add(shotIds.length > 1 ? activity.getString(R.string.cat_shot_title) + " " + (i + 1) : activity.getString(R.string.cat_shot_title));
                    }
                    // With no widgets the user gets a notice, with exactly one its config screen
                    // opens directly, and with several a picker is shown.
                    if (wids.isEmpty()) {
                        new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                                .setTitle(R.string.widget_settings_title)
                                .setMessage(R.string.widget_settings_no_widgets)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } else if (wids.size() == 1) {
                        android.content.Intent ci = new android.content.Intent(activity, WidgetConfigActivity.class);
                        // The cast unboxes the Integer, so the int overload of putExtra is used
                        // and the id is stored as an int extra.
                        ci.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, (int) wids.get(0));
                        activity.startActivity(ci);
                    } else {
                        // DialogOptionListener receives wids, which is in the same order as
                        // labels, so a tapped item's index lines up with its widget id.
                        String[] labels = wlabels.toArray(new String[0]);
                        new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                                .setTitle(R.string.widget_settings_pick_title)
                                .setItems(labels, new DialogOptionListener(activity, wids, 1))
                                .show();
                    }
                }
                break;
            }
            case 9: {
                activity.openWebsiteAndFinish();
                break;
            }
            case 10: {
                // If the intent cannot be launched, for example because no app handles it, the
                // exception is swallowed and the click does nothing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://vendor.example/privacy")));
                } catch (Exception ignored) {}
                break;
            }
            case 11: {
                try {
                    String subject = activity.getVersionTitle();
                    // The subject is percent-encoded for the mailto URI and also passed as
                    // EXTRA_SUBJECT; createChooser lets the user pick the mail app.
                    String uri = "mailto:info@vendor.example?subject=" + Uri.encode(subject);
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    it.putExtra(Intent.EXTRA_SUBJECT, subject);
                    activity.startActivity(Intent.createChooser(it, activity.getString(R.string.support_email)));
                } catch (Exception ignored) {}
                break;
            }
            case 12: {
                // Show panel 1, then scroll to and highlight the system row.
                activity.showPanel(1);
                // Posting through mainHandler runs VideoSizeTask code 14 on the main thread 220 ms
                // after this click returns, after showPanel(1) has been called.
                activity.mainHandler.postDelayed(new VideoSizeTask(activity, 14), 220L);
                break;
            }
            case 13: {
                // Hides the dim overlay before leaving for the system settings screen.
                if (activity.dimOverlayView != null) activity.dimOverlayView.setVisibility(View.GONE);
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    // The result returns under pendingRequestCode. topOverlayTask is posted to run
                    // shortly after the settings screen is launched.
                    activity.startActivityForResult(intent, activity.pendingRequestCode);
                    activity.refreshState();
                    activity.mainHandler.postDelayed(activity.topOverlayTask, 550L);
                } catch (Exception ignored) {
                    // If settings cannot be opened, the flag records that the permission is still
                    // outstanding, the user is told, and the intro moves on anyway.
                    activity.overlayPermissionPending = true;
                    Toast.makeText(activity, activity.getString(R.string.overlay_open_settings_failed),
                            Toast.LENGTH_LONG).show();
                    activity.onIntroNext();
                }
                break;
            }
            case 14: {
                // With no recordings no dialog is shown; otherwise only the positive button
                // proceeds, through MainDialogClickListener code 10.
                if (activity.allRecordings.isEmpty()) break;
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(R.string.del_all_title)
                        .setMessage(R.string.del_all_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.del_btn, new MainDialogClickListener(activity, 10))
                        .show();
                break;
            }
            case 15: {
                // Opens the system document picker for openable video files with multi-select. The
                // result comes back under request code 3013, which keeps it apart from the image
                // import under 3014.
                Intent i = new Intent("android.intent.action.OPEN_DOCUMENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("video/*");
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try { activity.startActivityForResult(i, 3013); }
                catch (Exception e) {
                    Toast.makeText(activity, R.string.lock_import_unsupported, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 16: {
                // Leaves recording selection mode with an empty selection and redraws the list.
                activity.recordingSelectionMode = false;
                activity.selectedRecordings.clear();
                activity.refreshRecordings();
                break;
            }
            case 17: {
                // Select-all toggle: if the counts match, the selection is emptied, otherwise
                // every recording is added. For example, with 3 of 5 selected, putAll brings the
                // map to 5, and the next click sees equal sizes and clears it. Because keys
                // already present are overwritten, not added again, they are not counted twice.
                if (activity.selectedRecordings.size() == activity.allRecordings.size()) {
                    activity.selectedRecordings.clear();
                } else {
                    activity.selectedRecordings.putAll(activity.allRecordings);
                }
                activity.refreshRecordings();
                break;
            }
            case 18: {
                if (activity.selectedRecordings.isEmpty()) break;
                // The export thread works on this copy, so later changes to the live selection map
                // by the UI do not affect what gets zipped.
                final LinkedHashMap<Uri, String> snap = new LinkedHashMap<>(activity.selectedRecordings);
                Toast.makeText(activity, activity.getString(R.string.svc_zip_preparing), Toast.LENGTH_SHORT).show();
                // Mode 1 marks a recordings export; the screenshot export below uses mode 0.
                new Thread(new ZipExportTask(activity, snap, 1), "sra-zip").start();
                break;
            }
            case 19: {
                if (activity.selectedRecordings.isEmpty()) break;
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(R.string.recording_delete_bulk_title)
                        .setMessage(R.string.recording_delete_bulk_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.del_btn, new MainDialogClickListener(activity, 5))
                        .show();
                break;
            }
            case 20: {
                // A LinkedHashMap's keySet and values iterate in the same insertion order, so
                // keys.get(i) belongs with names.get(i).
                ArrayList<Uri> keys = new ArrayList<>(activity.selectedRecordings.keySet());
                ArrayList<String> names = new ArrayList<>(activity.selectedRecordings.values());
                // Fewer than two selected recordings ends the action with a toast and no dialog.
                if (keys.size() < 2) {
                    Toast.makeText(activity, activity.getString(2131559096), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The renderer and the positive-button listener receive these same two list
                // objects, so any change the renderer makes to them is seen when the user
                // confirms.
                ArrayList<Uri> orderedKeys = new ArrayList<>(keys);
                ArrayList<String> orderedNames = new ArrayList<>(names);
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                // Padding is given in dp and converted to pixels: 16 dp on the sides, 8 dp on top
                // and 4 dp at the bottom.
                int pad = activity.dpToPx(16);
                root.setPadding(pad, activity.dpToPx(8), pad, activity.dpToPx(4));
                TextView hint = new TextView(activity);
                hint.setText(activity.getString(2131558754));
                hint.setTextColor(activity.getColor(2130968599));
                hint.setTextSize(13.0f);
                root.addView(hint);
                LinearLayout rows = new LinearLayout(activity);
                rows.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, activity.dpToPx(8), 0, 0);
                root.addView(rows, params);
                // The renderer gets a holder that points back to itself.
                Runnable[] rendererHolder = new Runnable[1];
                UiTask renderer = new UiTask(activity, rows, orderedKeys, orderedNames,
                        rendererHolder, 1);
                // The holder is filled only after construction because the renderer cannot be
                // passed to its own constructor.
                rendererHolder[0] = renderer;
                // Builds the initial rows before the dialog is shown.
                renderer.run();
                // The ScrollView wraps the whole layout, so a long list scrolls inside the dialog
                // and does not overflow it.
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(root);
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(2131559002)
                        .setView(scroll)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(2131559002,
                                new MediaDialogClickListener(activity, orderedKeys, orderedNames, 1))
                        .show();
                break;
            }
            case 21: {
                // Same picker as code 15, but for images, with results under request code 3014.
                Intent i = new Intent("android.intent.action.OPEN_DOCUMENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("image/*");
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try { activity.startActivityForResult(i, 3014); }
                catch (Exception e) {
                    Toast.makeText(activity, 2131559058, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 22: {
                // With no screenshots the click is ignored; otherwise selection mode starts with
                // nothing selected.
                if (activity.screenshots.isEmpty()) return;
                activity.screenshotSelectionMode = true;
                activity.selectedScreenshots.clear();
                activity.refreshScreenshots();
                break;
            }
            case 23: {
                // Only the positive button proceeds, through MainDialogClickListener code 11,
                // which is used here for deleting all screenshots.
                if (activity.screenshots.isEmpty()) return;
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(R.string.ads_delete_all_title)
                        .setMessage(R.string.ads_delete_all_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.del_btn, new MainDialogClickListener(activity, 11))
                        .show();
                break;
            }
            case 24: {
                activity.checkOverlayPermission();
                break;
            }
            case 25: {
                // Leaves screenshot selection mode and clears the selection before redrawing.
                activity.screenshotSelectionMode = false;
                activity.selectedScreenshots.clear();
                activity.refreshScreenshots();
                break;
            }
            case 26: {
                LinkedHashMap<Uri, String> selected = activity.selectedScreenshots;
                // This is the same select-all toggle as action 17, applied to selectedScreenshots and
                // screenshots.
                if (selected.size() == activity.screenshots.size()) {
                    selected.clear();
                } else {
                    selected.putAll(activity.screenshots);
                }
                activity.refreshScreenshots();
                break;
            }
            case 27: {
                if (activity.selectedScreenshots.isEmpty()) break;
                // Snapshot the selection before handing it to the worker thread.
                final LinkedHashMap<Uri, String> snap = new LinkedHashMap<>(activity.selectedScreenshots);
                Toast.makeText(activity, activity.getString(R.string.svc_zip_preparing), Toast.LENGTH_SHORT).show();
                // Mode 0 marks a screenshots export, unlike mode 1 for recordings.
                new Thread(new ZipExportTask(activity, snap, 0), "sra-shot-zip").start();
                break;
            }
            case 28: {
                // Deletes only the selected screenshots through MainDialogClickListener code 12,
                // where code 11 is used for deleting them all.
                if (activity.selectedScreenshots.isEmpty()) return;
                new AlertDialog.Builder(activity, R.style.Theme_SRA_Dialog)
                        .setTitle(R.string.ads_delete_btn)
                        .setMessage(R.string.ads_delete_selected_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.del_btn, new MainDialogClickListener(activity, 12))
                        .show();
                break;
            }
            default: {
                activity.showPanel(0);
                break;
            }
        }
    }
}
