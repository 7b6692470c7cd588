/*
 * Manages the non-cancelable loading dialog stored in manager.loadingDialog, with kind choosing
 * dismiss or show. Show inflates the dialog layout, builds the dialog with the loading theme and
 * stores it before showing it. Dismiss closes the dialog if it is showing and then clears the
 * field.
 */
package app.ads.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.ads.AppOpenAdManager;

/**
 * Dismisses (kind 0) or shows (any other kind) the app-open loading dialog.
 */
public final class AppOpenDialogTask implements Runnable {

    public final int kind;
    public final AppOpenAdManager manager;

    public AppOpenDialogTask(AppOpenAdManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        AppOpenAdManager manager = this.manager;
        switch (kind) {
            case 0: {
                try {
                    Dialog dialog = manager.loadingDialog;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Throwable _ignored) { }
                manager.loadingDialog = null;
                return;
            }
            default: {
                MainActivity activity = manager.activity;
                try {
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_open_ad, null);
                    // The field is set before show() so kind 0 can find the dialog and dismiss it.
                    // If inflation or show throws, the error is swallowed and the field may be
                    // unchanged or hold a dialog that never showed.
                    manager.loadingDialog = new AlertDialog.Builder(activity,
                            R.style.LoadAdAlertDialogTheme)
                            .setView(view)
                            .setCancelable(false)
                            .create();
                    manager.loadingDialog.show();
                } catch (Throwable _ignored) { }
                return;
            }
        }
    }
}
