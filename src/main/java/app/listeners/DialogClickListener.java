package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import de.zallarex.screen.recording.app.MainActivity;

/**
 * Click listener for {@code MainActivity}: {@code action} 0 and 1 dismiss the {@link AlertDialog}
 * held in {@code target}; any other value runs the {@link Runnable} held in {@code target}.
 */
public final class DialogClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0 and 1 behave the same. The target must be an AlertDialog for them and a
        // Runnable for any other action, or the cast throws.
        switch (this.action) {
            case 0:
                AlertDialog dialog = (AlertDialog) this.target;
                dialog.dismiss();
                return;
            case 1:
                AlertDialog dialog2 = (AlertDialog) this.target;
                dialog2.dismiss();
                return;
            default:
                Runnable onClose = (Runnable) this.target;
                // The runnable runs on the click thread, with no dialog dismissed first.
                onClose.run();
                return;
        }
    }
}
