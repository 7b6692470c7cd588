/*
 * Runs one screenshot preview action per button, picked by mode. Modes 0 to 2 act on the
 * activity's screenshotUri, and modes 1, 3 and 6 hand off to MainActivity with an action string.
 * Every mode but the default finishes the preview afterwards; the default only calls
 * handleDefaultAction and leaves the activity open.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.ScreenshotPreviewActivity;

/**
 * Click listener for the screenshot preview action buttons.
 */
public final class PreviewActionListener implements View.OnClickListener {

    public final ScreenshotPreviewActivity activity;
    public final int mode;

    public PreviewActionListener(ScreenshotPreviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                try {
                    // The system delete request is tried first. Only when it returns false is the
                    // row deleted directly, and a toast appears only if at least one row was
                    // removed, so a count of zero stays silent.
                    if (MainActivity.requestSystemDelete(activity, activity.screenshotUri)) {
                        Toast.makeText(activity, activity.getString(2131559072), Toast.LENGTH_SHORT).show();
                    } else if (activity.getContentResolver().delete(activity.screenshotUri, null, null) > 0) {
                        Toast.makeText(activity, activity.getString(2131559105), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure on either path shows an error toast, and the preview still
                    // closes below.
                    Toast.makeText(activity, activity.getString(2131559030), Toast.LENGTH_LONG).show();
                }
                activity.finish();
                return;
            }
            case 1: {
                Intent editIntent = new Intent(activity, MainActivity.class);
                editIntent.setAction("de.zallarex.screen.recording.app.EDIT_SCREENSHOT");
                editIntent.putExtra("de.zallarex.screen.recording.app.EDIT_SCREENSHOT_URI", activity.screenshotUri.toString());
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and
                // delivers the intent to it instead of stacking a new copy. The URI travels as a
                // string extra.
                editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(editIntent);
                activity.finish();
                return;
            }
            case 2: {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/png");
                    shareIntent.putExtra("android.intent.extra.STREAM", activity.screenshotUri);
                    // The read grant lets the receiving app open the content URI, which it could
                    // not read otherwise.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(2131558497)));
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(2131559080), Toast.LENGTH_LONG).show();
                }
                activity.finish();
                return;
            }
            case 3: {
                Intent listIntent = new Intent(activity, MainActivity.class);
                listIntent.setAction("de.zallarex.screen.recording.app.SHOW_SCREENSHOTS");
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(listIntent);
                activity.finish();
                return;
            }
            case 4:
            case 5: {
                activity.finish();
                return;
            }
            case 6: {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setAction("de.zallarex.screen.recording.app.GO_PRO");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            default: {
                // Unlike the other modes, this path does not finish the activity here.
                activity.handleDefaultAction();
            }
        }
    }

}
