/*
 * On a long press of a file row, opens a popup of seven file actions anchored to the row layout.
 * It passes every field it holds to a RecordingMenuListener, which receives the chosen item.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Shows a popup menu of file actions on long click.
 */
public final class FileLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final LinearLayout layout;
    public final Uri uri;
    public final String[] names;
    public final long fileId;
    public final TextView label;

    public FileLongClickListener(long fileId, Uri uri, LinearLayout layout, TextView label, MainActivity activity, String[] names) {
        this.activity = activity;
        this.layout = layout;
        this.uri = uri;
        this.names = names;
        this.fileId = fileId;
        this.label = label;
    }

    @Override
    public boolean onLongClick(View view) {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(activity, layout);
        // The arguments are group, item ID, order and title resource. IDs do not follow display
        // order, so the visible sequence is IDs 1, 5, 7, 6, 2, 3, 4, and a click reports the
        // item's ID, not its position.
        menu.getMenu().add(0, 1, 0, 2131558463);
        menu.getMenu().add(0, 5, 1, 2131558448);
        menu.getMenu().add(0, 7, 2, 2131558753);
        menu.getMenu().add(0, 6, 3, 2131558473);
        menu.getMenu().add(0, 2, 4, 2131558470);
        menu.getMenu().add(0, 3, 5, 2131558475);
        menu.getMenu().add(0, 4, 6, 2131558445);
        menu.setOnMenuItemClickListener(new RecordingMenuListener(fileId, uri, layout, label, activity, names));
        menu.show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }

}
