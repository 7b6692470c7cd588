/*
 * Serves the buttons of several TV dialogs from one class: action picks the behaviour, and target
 * is cast to the type that action needs, mostly TvActivity. Actions 0 to 7 call into TvActivity to
 * start, open the USB folder picker, delete all recordings, pick a duration, request audio
 * permission, turn off system audio, request capture, or fall back to 1080p. Any other action
 * unchecks target as a CompoundButton.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import de.zallarex.screen.recording.app.TvActivity;

public final class TvDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * The field is typed as KeyEvent.Callback, a common supertype of Activity and View, so it can
     * hold either. A target of the wrong type for its action throws ClassCastException at the
     * cast.
     */
    public final KeyEvent.Callback target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                TvActivity tvActivity = (TvActivity)this.target;
                tvActivity.checkPermissionsAndStart();
                return;
            }
            case 1: {
                TvActivity tvActivity = (TvActivity)this.target;
                tvActivity.openUsbTreePicker();
                return;
            }
            case 2: {
                TvActivity tvActivity = (TvActivity)this.target;
                // Deletion runs on a new, named thread so that MediaStore queries and file deletes
                // stay off the UI thread. TvDeleteRunnable posts the list reload back afterwards.
                new Thread(new TvDeleteRunnable(tvActivity, 0), "tv-delete-all").start();
                return;
            }
            case 3: {
                TvActivity tvActivity = (TvActivity)this.target;
                // which is the chosen item's index, stored unchanged as the duration index.
                tvActivity.maxDurationIndex = which;
                tvActivity.updateMaxDurationLabel();
                tvActivity.savePreferences();
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                ((Activity)this.target).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 3002);
                return;
            }
            case 5: {
                TvActivity tvActivity = (TvActivity)this.target;
                // System audio is turned off before the buttons refresh, and recording is then
                // attempted without it.
                tvActivity.systemAudioEnabled = false;
                tvActivity.updateAudioButtons();
                tvActivity.startRecordingIfSafe();
                return;
            }
            case 6: {
                TvActivity tvActivity = (TvActivity)this.target;
                tvActivity.requestScreenCapture();
                return;
            }
            case 7: {
                TvActivity tvActivity = (TvActivity)this.target;
                // Switch to the 1080p quality preset before requesting capture
                for (int i = 0; i < 4; ++i) {
                    if (!"1080p".equals(TvActivity.qualityLabels[i])) continue;
                    tvActivity.qualityIndex = i;
                    tvActivity.updateQualityButton();
                    break;
                }
                tvActivity.requestScreenCapture();
                return;
            }
        }
        ((CompoundButton)this.target).setChecked(false);
    }
    public TvDialogClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }
}
