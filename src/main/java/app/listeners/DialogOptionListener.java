/*
 * Reacts to a choice in one of three dialogs, selected by kind, and casts data to match. Kind 0
 * sends the text of an EditText as feedback through an email chooser. Kind 1 opens widget
 * configuration for the widget id at the tapped index. Any other kind applies a storage choice on
 * the TV screen. The storage branch writes to the app's shared preferences, then asks the activity
 * to update its label and refresh storage. In kinds 1 and 2, which is used as an index into the
 * data list, so the list must be in the same order as the dialog items.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import app.util.ToastHelper;
import app.util.Ordinals;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.TvActivity;
import de.zallarex.screen.recording.app.WidgetConfigActivity;

import java.util.ArrayList;

public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object data;

    public DialogOptionListener(Activity activity, Object data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                EditText editText = (EditText) this.data;
                String body;
                // getText can return null; the body is then empty, not an exception.
                if (editText.getText() != null) {
                    body = editText.getText().toString().trim();
                } else {
                    body = "";
                }
                String subject = mainActivity.getAppLabel() + " - feedback";
                // Subject and body are URI-encoded so spaces and ampersands cannot break the
                // mailto query; for example, a body of "a & b" becomes a%20%26%20b.
                String mailto = "mailto:info@support.example?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
                try {
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(mailto));
                    // Subject and body are also set as extras for mail apps that read extras
                    // instead of the mailto query.
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                    intent.putExtra("android.intent.extra.TEXT", body);
                    mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(2131558493)));
                } catch (Exception unused) {
                    // Any failure to start the chooser shows a long toast instead; the method
                    // still goes on to finishFeedback.
                    ToastHelper.show(mainActivity, 2131559077, mainActivity, Toast.LENGTH_LONG);
                }
                // Runs whether or not sending succeeded.
                mainActivity.finishFeedback();
                return;
            case 1:
                Context context = (MainActivity) this.activity;
                ArrayList widgetIds = (ArrayList) this.data;
                // Unboxing assumes the list holds Integer widget ids in the same order as the
                // dialog items.
                int intValue = (Integer) widgetIds.get(which);
                Intent configIntent = new Intent(context, WidgetConfigActivity.class);
                configIntent.putExtra("appWidgetId", intValue);
                context.startActivity(configIntent);
                return;
            default:
                TvActivity tvActivity = (TvActivity) this.activity;
                ArrayList options = (ArrayList) this.data;
                dialog.dismiss();
                FileEntry option = (FileEntry) options.get(which);
                // The ordinal picks the action: 0 clears both the custom folder and the USB
                // volume, 1 stores the chosen USB volume, 2 clears the USB volume and opens the
                // folder picker, and any other value does nothing.
                int ordinal = Ordinals.of(option.type);
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            // Clearing the USB volume first leaves only the folder picked next in
                            // effect.
                            tvActivity.clearUsbVolume();
                            tvActivity.pickFolder();
                        }
                    } else {
                        // USB volume chosen: remember its path
                        tvActivity.clearCustomFolder();
                        // The absolute path is saved under pref_tv_usb_volume_path; the label and
                        // storage refresh after it read the new value.
                        String absolutePath = option.file.getAbsolutePath();
                        tvActivity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit()
                                .putString("pref_tv_usb_volume_path", absolutePath).apply();
                        tvActivity.updateStorageLabel();
                        tvActivity.refreshStorage();
                        SharedPreferences sharedPreferences = tvActivity.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE);
                        // The hint dialog appears only on the first USB choice. The flag is set
                        // before the dialog is shown, so every later choice gets the toast
                        // instead.
                        if (!sharedPreferences.getBoolean("pref_tv_usb_path_hint_shown", false)) {
                            sharedPreferences.edit().putBoolean("pref_tv_usb_path_hint_shown", true).apply();
                            new AlertDialog.Builder(tvActivity).setTitle(tvActivity.getString(2131559135))
                                    .setMessage(tvActivity.getString(2131559138))
                                    .setPositiveButton(tvActivity.getString(2131558454), null).show();
                        } else {
                            Toast.makeText(tvActivity, tvActivity.getString(2131559169), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    tvActivity.clearCustomFolder();
                    tvActivity.clearUsbVolume();
                    tvActivity.updateStorageLabel();
                    tvActivity.refreshStorage();
                }
                return;
        }
    }
}
