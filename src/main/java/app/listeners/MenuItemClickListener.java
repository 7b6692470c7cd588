/*
 * Sends the chosen popup menu entry of one list item to the matching activity action, always on
 * the same Uri and current name. For a rename it passes a callback built on the shared names array
 * and the item's text view, so whatever that callback writes can be seen by this listener on later
 * clicks.
 */
package app.listeners;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Handles the popup menu of one item. Ids 1 to 5 map to actions, and names[0] holds the current
 * name.
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final Uri uri;
    public final LinearLayout layout;
    public final String[] names;
    public final TextView textView;
    public final MainActivity activity;

    public MenuItemClickListener(Uri uri, LinearLayout layout, TextView textView, MainActivity activity, String[] names) {
        this.activity = activity;
        this.uri = uri;
        this.names = names;
        this.textView = textView;
        this.layout = layout;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        String title;
        switch (item.getItemId()) {
            case 1:
                activity.showScreenshotDialog(uri, names[0]);
                return true;
            case 2:
                title = names[0];
                // names[0] is passed as the current title for the rename.
                ResultTextCallback finalPath = new ResultTextCallback(names, textView, 0);
                activity.showRenameDialog(uri, title, finalPath);
                return true;
            case 3:
                activity.shareImage(uri);
                return true;
            case 4:
                activity.deleteRecording(layout, uri);
                return true;
            case 5:
                activity.showDetailsDialog(uri, names[0]);
                return true;
            default:
                // Returning false for unknown ids leaves the click for other handlers.
                return false;
        }
    }
}
