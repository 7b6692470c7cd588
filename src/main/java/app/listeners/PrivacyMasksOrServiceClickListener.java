/*
 * Serves two unrelated click actions through untyped fields whose real types depend on the code.
 * Code 0 expects a PrivacyMasksActivity context and SharedPreferences data; any other code expects
 * a ScreenRecordingService context and a DrawTool, and a wrong pairing fails with a
 * ClassCastException. Code 0 saves the edited masks and returns them as the activity result, while
 * the other code selects a drawing tool on the service.
 */
package app.listeners;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;

import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.ScreenRecordingService;

import java.util.ArrayList;

public final class PrivacyMasksOrServiceClickListener implements View.OnClickListener {
    public final int action;
    public final ContextWrapper context;
    public final Object data;

    public PrivacyMasksOrServiceClickListener(ContextWrapper context, Object data, int action) {
        this.action = action;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Save the masks in screen coordinates and return them to the caller.
                PrivacyMasksActivity activity = (PrivacyMasksActivity) context;
                SharedPreferences prefs = (SharedPreferences) data;

                int[] loc = new int[2];
                activity.maskView.getLocationOnScreen(loc);
                ArrayList<Rect> copy = activity.maskView.getMaskRects();
                int n = copy.size();
                for (int i = 0; i < n; i++) {
                    copy.get(i).offset(loc[0], loc[1]);
                }

                // The masks are saved under the current orientation before the result is set, as
                // in PrivacyMasksClickListener's rotate action.
                RecordingUtils.savePrivacyMasks(prefs, RecordingUtils.isLandscapeDisplay(activity), copy);

                Intent intent1 = new Intent();
                // The rects are flattened into extras: two masks give count 2 plus keys 0_left
                // through 1_bottom.
                intent1.putExtra("count", copy.size());
                int j = 0;
                for (; j < copy.size(); j++) {
                    Rect rect = copy.get(j);
                    intent1.putExtra(j + "_left", rect.left);
                    intent1.putExtra(j + "_top", rect.top);
                    intent1.putExtra(j + "_right", rect.right);
                    intent1.putExtra(j + "_bottom", rect.bottom);
                }
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.finish();

                break;
            }
            default: {
                ScreenRecordingService service = (ScreenRecordingService) context;
                // Select the drawing tool
                service.currentTool = (DrawTool) data;
                // The tool is stored on the service even when no canvas exists, and
                // updateToolStates runs in both cases.
                if (service.annotationCanvas != null) service.annotationCanvas.setTool(service.currentTool);
                service.updateToolStates();
                break;
            }
        }
    }
}
