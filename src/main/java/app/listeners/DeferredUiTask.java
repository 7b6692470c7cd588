/*
 * Runnable whose target and flag meaning depend on kind. Kind 0 hides or shows a floating
 * service's root view. Kind 1 refreshes the recordings list and shows a success or failure toast.
 * Any other kind posts a ScrollRunnable with a merge result message to the activity's UI thread.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import app.billing.IapManager;
import app.state.RecordingState;
import app.util.ToastHelper;

public final class DeferredUiTask implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public DeferredUiTask(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                View v1 = ((IdleFloatieService) target).rootView;

                if (v1 != null) {
                    // flag true hides the view with GONE and false shows it; a null root view is
                    // skipped.
                    v1.setVisibility(flag ? View.GONE : View.VISIBLE);
                }

                break;
            case 1:
                MainActivity host1 = (MainActivity) target;
                host1.refreshRecordings();
                ToastHelper.show(host1, flag ? R.string.info_success : R.string.error_failed, host1, Toast.LENGTH_SHORT);
                break;
            default:
                IapManager mgr = (IapManager) target;
                RecordingState state = mgr.host;
                // In this branch flag true means failure and picks error_merging.
                int msgResId = flag ? R.string.error_merging : R.string.success;
                MainActivity host = (MainActivity) state.activity;
                host.runOnUiThread(new ScrollRunnable(host, msgResId, 0));
                break;
        }
    }
}
