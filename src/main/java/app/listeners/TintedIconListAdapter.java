/*
 * Adapts a text array into rows of the platform's simple_list_item_1 layout, each with a leading
 * icon taken from icons at the same position and tinted the same color as the text. Both modes
 * style rows the same way. The context argument goes to ArrayAdapter, and the other activity
 * supplies the color and the dp conversion.
 */
package app.listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.zallarex.screen.recording.app.MainActivity;

public final class TintedIconListAdapter extends ArrayAdapter {
    public final int mode;
    public final MainActivity activity;
    /**
     * Matched to items by position; if it is shorter than items, getView throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int[] icons;

    public TintedIconListAdapter(MainActivity mainActivity, MainActivity context, CharSequence[] items, int[] icons, int mode) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
        this.mode = mode;
        this.activity = mainActivity;
        this.icons = icons;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        int mode = this.mode;
        int[] icons = this.icons;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                // super.getView reuses convertView and binds the text; the styling is applied
                // again on every call because a reused row keeps its earlier state.
                View row = super.getView(position, convertView, parent);
                TextView label = (TextView) row.findViewById(android.R.id.text1);
                label.setTextColor(mainActivity.getColor(2130968597));
                // The icon is drawn at its intrinsic size on the left, and 0 clears the other
                // three sides.
                label.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                label.setCompoundDrawablePadding(mainActivity.dpToPx(18));
                // Tints the icon with the same color as the text.
                label.setCompoundDrawableTintList(ColorStateList.valueOf(mainActivity.getColor(2130968597)));
                return row;
            }
            default: {
                View row = super.getView(position, convertView, parent);
                TextView label = (TextView) row.findViewById(android.R.id.text1);
                label.setTextColor(mainActivity.getColor(2130968597));
                label.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                label.setCompoundDrawablePadding(mainActivity.dpToPx(18));
                label.setCompoundDrawableTintList(ColorStateList.valueOf(mainActivity.getColor(2130968597)));
                return row;
            }
        }
    }
}
