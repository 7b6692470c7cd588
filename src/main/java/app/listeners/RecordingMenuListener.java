/*
 * Dispatches the popup menu of one recording row to MainActivity, using the item id to choose
 * preview, rename, share, delete, editor, playback or selection mode. Each listener is bound to
 * one recording through its id, content Uri, row layout, title view and name, and names[0] is the
 * display name passed to every action that needs one.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;

public final class RecordingMenuListener
implements PopupMenu.OnMenuItemClickListener {
    /**
     * This is kept as an array and handed to ResultTextCallback together with the title view, so
     * any value written into names[0] there is seen by later clicks on this listener.
     */
    public final String[] names;
    public final TextView textView;
    public final MainActivity activity;
    public final LinearLayout layout;
    public final long recordingId;
    public final Uri uri;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                // Unknown item ids return false, so the menu treats the click as unhandled.
                return false;
            }
            case 1: {
                this.activity.openMediaPreview(this.uri, this.names[0], true);
                return true;
            }
            case 2: {
                this.activity.showRenameDialog(this.uri, this.names[0], new ResultTextCallback(this.names, this.textView, 2));
                return true;
            }
            case 3: {
                this.activity.shareVideo(this.uri);
                return true;
            }
            case 4: {
                this.activity.deleteRecording(this.layout, this.uri);
                return true;
            }
            case 5: {
                this.activity.showEditorMenu(this.recordingId, this.uri, this.names[0]);
                return true;
            }
            case 6: {
                this.activity.playRecording(this.uri);
                return true;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                // Enters multi-select with only this recording selected. The map is cleared before
                // the put, so earlier selections never carry over.
                mainActivity.recordingSelectionMode = true;
                mainActivity.selectedRecordings.clear();
                this.activity.selectedRecordings.put(this.uri, this.names[0]);
                // A persistent flag records that selection mode has been used. apply writes it
                // asynchronously without blocking the click.
                this.activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("recordings_select_used", true).apply();
                this.activity.refreshRecordings();
                Toast.makeText(this.activity, 2131559068, Toast.LENGTH_LONG).show();
                return true;
            }
        }
    }

    public RecordingMenuListener(long recordingId, Uri uri, LinearLayout layout, TextView textView, MainActivity activity, String[] names) {
        this.activity = activity;
        this.uri = uri;
        this.names = names;
        this.recordingId = recordingId;
        this.textView = textView;
        this.layout = layout;
    }
}
