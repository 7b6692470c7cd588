/*
 * Handles a tap on one row of a single-choice list. The row's fixed index is written into a
 * one-element array shared by the listeners of all rows. Every row is then redrawn so that only
 * the picked row carries the highlight drawable.
 */
package app.listeners;

import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

/**
 * Stores the picked index and highlights the matching row.
 */
public final class SelectionClickListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Shared by every row's listener; slot 0 holds the most recently picked index, for whoever
     * reads the choice later.
     */
    public final int[] selectedIndexHolder;
    public final int selectedIndex;
    /**
     * All rows of the list; the position of each row here is compared with the picked index.
     */
    public final View[] items;

    public SelectionClickListener(MainActivity activity, int[] selectedIndexHolder, int selectedIndex, View[] items) {
        this.activity = activity;
        this.selectedIndexHolder = selectedIndexHolder;
        this.selectedIndex = selectedIndex;
        this.items = items;
    }


    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        int picked = selectedIndexHolder[0] = selectedIndex;
        // Highlight the picked row, clear the rest.
        for (int i = 0; i < items.length; i++) {
            // A resource id of 0 removes the background. Padding is set again afterwards because
            // setting a background drawable can replace the view's padding.
            items[i].setBackgroundResource(i == picked ? R.drawable.sra_row_bg : 0);
            items[i].setPadding(activity.dpToPx(5), activity.dpToPx(6), activity.dpToPx(5), activity.dpToPx(6));
        }
    }
}
