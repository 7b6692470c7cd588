// Stand-in for the mobile ads SDK's ad overlay: its activity and close state (2 = closed by the user).
package ui;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;
    public int state;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
