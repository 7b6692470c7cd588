/*
 * Turns a dialog button click into one MainActivity action, picked by the integer code fixed at
 * construction. The switch covers codes 0 to 16, and any other code goes to the default branch.
 * Most codes just call a method on the activity, two set cancel flags on it, and one writes a
 * preference. Codes 10 and 11 build a delete list from the activity's in-memory map plus a
 * MediaStore query of the app's folder. The default branch opens the system folder picker and
 * falls back to the first save location when no picker exists.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import app.util.ToastHelper;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action runs.
    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, so the action depends only on the code; the
        // listener acts the same on whichever button it is attached to.
        switch (action) {
            case 0: {
                MainActivity activity = this.activity;
                activity.resetSaveLocationIfEmpty();
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                activity.sendDiagnostics();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                activity.showBackgroundDialog();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.showSettingsScreen();
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.showBackgroundDialog();
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                // The selected keys are copied into a new list, so the background delete works on
                // a snapshot that later changes to the selection map do not alter.
                activity.deleteItemsInBackground(new ArrayList<Uri>(activity.selectedRecordings.keySet()));
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                // This is the Delete button of the confirmation dialog shown by
                // SettingsCheckedListener code 5, so permanent deletion is turned on only after
                // the user confirms.
                ToastHelper.putPreference(activity, "screen_recording_app", 0, "pref_delete_permanently", true);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                activity.onIntroNext();
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                activity.openAppSettings();
                return;
            }
            case 9: {
                MainActivity activity = this.activity;
                try {
                    // If no activity handles the settings intent, the exception is swallowed and
                    // nothing is shown.
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (ActivityNotFoundException ignored) {
                }
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                // The set keeps insertion order and drops any query result whose URI equals one
                // already taken from the in-memory map, so no item is queued twice.
                Set<Uri> deleteUris = new LinkedHashSet<>(activity.allRecordings.keySet());
                // @formatter:off
                try (Cursor cursor = activity.getContentResolver().query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                new String[]{"_id"},
                                "relative_path=?",
                                new String[]{"Movies/Screen Recording App/"},
                                null
                        )) {
                    // A null cursor is treated as no rows. Any exception from the query is
                    // swallowed, and deletion still runs on the in-memory URIs alone.
                    while (cursor != null && cursor.moveToNext()) {
                        deleteUris.add(ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)
                        ));
                    }
                } catch (Exception ignored) {
                }
                // @formatter:on
                activity.deleteItemsInBackground(new ArrayList<Uri>(deleteUris));
                return;
            }
            case 11: {
                MainActivity activity = this.activity;
                // This is the same merge as code 10 but for images; the query leaves out rows with
                // MIME type image/gif, so only still screenshots are added.
                Set<Uri> deleteUris = new LinkedHashSet<>(activity.screenshots.keySet());
                // @formatter:off
                try (Cursor cursor = activity.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{"_id"},
                                "relative_path=? AND mime_type<>?",
                                new String[]{"Pictures/Screen Recording App/", "image/gif"},
                                null
                        )) {
                    while (cursor != null && cursor.moveToNext()) {
                        deleteUris.add(ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)
                        ));
                    }
                } catch (Exception ignored) {
                }
                // @formatter:on
                activity.deleteItemsInBackground(new ArrayList<Uri>(deleteUris));
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                activity.deleteItemsInBackground(new ArrayList<Uri>(activity.selectedScreenshots.keySet()));
                return;
            }
            case 13: {
                MainActivity activity = this.activity;
                activity.sendDiagnostics();
                return;
            }
            case 14: {
                // Only raises the flag on the activity; this listener stops no work itself.
                this.activity.gifCancelled = true;
                return;
            }
            case 15: {
                this.activity.trimCancelRequested = true;
                return;
            }
            case 16: {
                MainActivity activity = this.activity;
                activity.buildOutputFileName();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Read, write and persistable grants are requested so the returned tree URI can be
                // read and written and its grant can be made persistable.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                try {
                    // The picker's answer comes back through the activity's onActivityResult with
                    // request code 3004, so that code must match the one checked there.
                    activity.startActivityForResult(intent, 3004);
                } catch (ActivityNotFoundException ignored) {
                    // No folder picker available: fall back to the first save location.
                    activity.saveLocationSpinner.setSelection(0);
                    // The stored index is reset to 0 as well, so the saved preference agrees with
                    // the spinner.
                    activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit()
                            .putInt("pref_save_location_idx", 0).apply();
                    // The label is refreshed only after both the spinner and the preference hold
                    // index 0.
                    activity.updateSaveLocationLabel();
                    Toast.makeText(activity, activity.getString(R.string.save_folder_no_picker), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
