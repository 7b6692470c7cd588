package app.listeners;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Shows a popup menu for a recording row when it is long-pressed. Item
 * clicks go to a MenuItemClickListener built from the same captured fields.
 */
public final class RecordingLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final LinearLayout container;
    public final Uri uri;
    public final String[] names;
    public final TextView label;

    public RecordingLongClickListener(Uri uri, LinearLayout container, TextView label,
                                      MainActivity activity, String[] names) {
        this.activity = activity;
        this.container = container;
        this.uri = uri;
        this.names = names;
        this.label = label;
    }

    @Override
    public boolean onLongClick(View v) {
        MainActivity activity = this.activity;
        PopupMenu popup = new PopupMenu(activity, container);
        // The item ids (1–5) are what MenuItemClickListener receives, each labelled with what it does
        // there (1 open, 5 details, 2 rename, 3 share). The order argument puts details second even
        // though its id is 5.
        popup.getMenu().add(0, 1, 0, R.string.open_button);
        popup.getMenu().add(0, 5, 1, R.string.more_info_button);
        popup.getMenu().add(0, 2, 2, R.string.rename_button);
        popup.getMenu().add(0, 3, 3, R.string.share_button);
        popup.getMenu().add(0, 4, 4, R.string.row_menu_delete);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(uri, container, label, activity, names));

        popup.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
