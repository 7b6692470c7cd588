/*
 * Opens the store listing of the app chosen in the dialog, building its URL from the second
 * element of links[which] plus a fixed tracking parameter. Both modes build the same URL.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.recording.app.MainActivity;

public final class StoreLinkClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    /**
     * Each row needs at least two entries; index 1 holds the package id put into the URL.
     */
    public final String[][] links;

    public StoreLinkClickListener(MainActivity activity, String[][] links, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.links = links;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> activity.openStoreListing("https://play.google.com/store/apps/details?id="
                    + links[which][1]
                    + "&utm_source=example-screen-recording-app");
            default -> activity.openStoreListing("https://play.google.com/store/apps/details?id="
                    + links[which][1]
                    + "&utm_source=example-screen-recording-app");
        }
    }
}
