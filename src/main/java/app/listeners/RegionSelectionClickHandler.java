/*
 * Handles the buttons of the region-selection screen by kind: 0 resets the selection, 1 cancels, 2
 * clears the saved region, and any other kind saves the drawn region. A saved region is stored
 * under the pref_region_* keys in the app's shared preferences and is also returned to the caller
 * as extras. Every branch except reset finishes the activity with a result.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

public final class RegionSelectionClickHandler implements View.OnClickListener {
    public final int kind;
    public final RegionSelectionActivity activity;

    public RegionSelectionClickHandler(RegionSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RegionSelectionActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.resetSelection();
                return;
            case 1:
                // Cancelled, so the caller keeps its previous region.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            case 2:
                // All five keys, including the orientation flag, are removed together so no
                // partial region is left. RESULT_OK without extras tells this case apart from
                // cancel.
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().remove("pref_region_left")
                        .remove("pref_region_top").remove("pref_region_right").remove("pref_region_bottom")
                        .remove("pref_region_landscape").apply();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            default:
                // Store the selected region in screen coordinates and hand it back to the caller
                Rect region = activity.selectorView.getRegion();
                int[] location = new int[2];
                activity.selectorView.getLocationOnScreen(location);
                // The view reports the region in its own coordinates, and offsetting by the view's
                // screen position converts it; for example, left 10 in a view at screen x 40
                // becomes left 50.
                region.offset(location[0], location[1]);
                // The orientation at save time is stored beside the four edges.
                activity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putInt("pref_region_left", region.left)
                        .putInt("pref_region_top", region.top).putInt("pref_region_right", region.right)
                        .putInt("pref_region_bottom", region.bottom)
                        .putBoolean("pref_region_landscape", RecordingUtils.isLandscapeDisplay(activity))
                        .apply();
                Intent intent = new Intent();
                intent.putExtra("extra_region_left", region.left);
                intent.putExtra("extra_region_top", region.top);
                intent.putExtra("extra_region_right", region.right);
                intent.putExtra("extra_region_bottom", region.bottom);
                activity.setResult(Activity.RESULT_OK, intent);
                // A recording in progress is sent an update action so it can take up the new
                // region. A failure to start the service is ignored, and the activity still
                // finishes.
                if (ScreenRecordingService.recordingActive) {
                    try {
                        activity.startService(new Intent(activity, ScreenRecordingService.class)
                                .setAction("de.zallarex.screen.recording.app.UPDATE_REGION"));
                    } catch (Exception unused) {
                    }
                }
                activity.finish();
                return;
        }
    }
}
