/*
 * Runs one of six branches, chosen by mode, in a single Runnable: image-save result, a list of
 * slot rows with arrow buttons, two time labels, a filter picker, a video copy and the video-copy
 * result. Four constructors pack differently typed arguments into the untyped primary, secondary,
 * tertiary and extra fields, and run casts them back by mode. A constructor must therefore be
 * paired with a mode whose branch expects those types. Mode 4 does the file work, then queues mode
 * 5 through runOnUiThread to report the outcome.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.effect.PreviewImageTask;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public final class UiTask implements Runnable {
	/**
	 * 0 image saved, 1 slot list, 2 time labels, 3 filter picker, 4 video copy; any other value
	 * runs the video-copied branch.
	 */
	public final int mode;
	public final Object primary;
	public final Object secondary;
	public final MainActivity activity;
	public final Object tertiary;
	public final Serializable extra;

	// Save result modes: 0 (image saved) or 5 (video copied)
	public UiTask(AlertDialog dialog, Uri uri, MainActivity activity, Object callback, String name, int mode) {
		this.mode = mode;
		this.primary = dialog;
		this.secondary = uri;
		this.activity = activity;
		this.tertiary = callback;
		this.extra = name;
	}

	// Filter picker mode
	public UiTask(MainActivity activity, Bitmap bitmap, Uri uri, String name, UriActionCallback callback) {
		this.mode = 3;
		this.activity = activity;
		this.primary = bitmap;
		this.secondary = uri;
		this.extra = name;
		this.tertiary = callback;
	}

	// View update modes: 1 (reorderable slot list) or 2 (two time labels)
	public UiTask(MainActivity activity, View view, Object first, Object second, Object third, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.primary = view;
		this.secondary = first;
		this.tertiary = second;
		// Runnable[] in mode 1 and long[] in mode 2 pass this cast because every Java array is
		// Serializable.
		this.extra = (Serializable) third;
	}

	// Copy video file to gallery mode
	public UiTask(MainActivity activity, File tmpFile, String name, AlertDialog dialog, UriCallback callback) {
		this.mode = 4;
		this.activity = activity;
		this.secondary = tmpFile;
		this.extra = name;
		this.primary = dialog;
		this.tertiary = callback;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				Dialog dialog = (Dialog) primary; Uri savedUri = (Uri) secondary;
				UriActionCallback callback = (UriActionCallback) tertiary; String uiSavedName = (String) extra;
				if (dialog.isShowing()) dialog.dismiss();
				if (savedUri != null) {
					Toast.makeText(activity, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
					if (callback != null) callback.onUriSelected(savedUri, uiSavedName);
				} else {
					Toast.makeText(activity, R.string.image_save_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 1: {
				LinearLayout rowLayout = (LinearLayout) primary; ArrayList<String> slots = (ArrayList<String>) secondary;
				ArrayList<String> labels = (ArrayList<String>) tertiary; Runnable[] pickers = (Runnable[]) extra;
				MainActivity activity = this.activity;
				rowLayout.removeAllViews();
				// labels is read in step with slots and needs at least as many entries; e.g. three
				// slots give rows numbered 1 to 3, and createActionButton gets false for ↑ on row
				// 1 and for ↓ on row 3.
				for (int ri = 0; ri < slots.size(); ri++) {
					LinearLayout rowItem = new LinearLayout(activity);
					rowItem.setOrientation(LinearLayout.HORIZONTAL);
					rowItem.setGravity(Gravity.CENTER_VERTICAL);
					rowItem.setPadding(0, activity.dpToPx(6), 0, activity.dpToPx(6));
					TextView indexLabel = new TextView(activity);
					indexLabel.setText((ri + 1) + ". " + labels.get(ri));
					indexLabel.setTextColor(activity.getColor(R.color.primary_text_color));
					indexLabel.setTextSize(14.0f);
					indexLabel.setMaxLines(1);
					indexLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					rowItem.addView(indexLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
					// Each arrow gets a MultiTaskRunnable over the same lists and row index, with
					// 0 for ↑ and 1 for ↓.
					rowItem.addView(activity.createActionButton("↑", ri > 0,
							new MultiTaskRunnable(slots, ri, labels, pickers, 0)));
					rowItem.addView(activity.createActionButton("↓", ri < slots.size() - 1,
							new MultiTaskRunnable(slots, ri, labels, pickers, 1)));
					rowLayout.addView(rowItem);
				}
				break;
			}
			case 2: {
				TextView startLabel = (TextView) primary; long[] startValue = (long[]) secondary;
				TextView endLabel = (TextView) tertiary; long[] endValue = (long[]) extra;
				// Each time is read from element 0 of a long[], so the label shows whatever that
				// holder contains when this runs.
				startLabel.setText(activity.getString(R.string.start_time_label, MainActivity.formatMinutesSeconds(startValue[0])));
				endLabel.setText(activity.getString(R.string.end_time_label, MainActivity.formatMinutesSeconds(endValue[0])));
				break;
			}
			case 3: {
				Bitmap pickerBitmap = (Bitmap) primary; Uri outputUri = (Uri) secondary; String capName = (String) extra;
				UriActionCallback afterFilter = (UriActionCallback) tertiary;
				activity.showFilterPicker(pickerBitmap, new PreviewImageTask(activity, outputUri, capName, afterFilter));
				break;
			}
			case 4: {
				MainActivity activity = this.activity;
				File tmpFile = (File) secondary; String copiedName = (String) extra; AlertDialog outputDialog = (AlertDialog) primary;
				UriCallback outCb = (UriCallback) tertiary;
				Uri copiedUri = null;
				try {
					// A failed copy is swallowed and leaves copiedUri null, which mode 5 reports
					// as save_failed.
					copiedUri = RecordingUtils.copyVideoFileToGallery(activity, tmpFile, copiedName);
				} catch (Exception ignored) {
				} finally {
					// The temporary file is deleted whether or not the copy worked.
					tmpFile.delete();
				}
				// Mode 5 touches the dialog and shows toasts, so it is posted to the UI thread; if
				// mode 4 already runs on that thread, it runs at once.
				activity.runOnUiThread(new UiTask(outputDialog, copiedUri, activity, outCb, copiedName, 5));
				break;
			}
			// Mode 5 reports a copied video: success shows preview_trimmed and passes the URI and
			// name to the callback.
			default: {
				Dialog dialog = (Dialog) primary; Uri masterUri = (Uri) secondary;
				UriCallback cbTarget = (UriCallback) tertiary; String savedName = (String) extra;
				if (dialog.isShowing()) dialog.dismiss();
				if (masterUri != null) {
					Toast.makeText(activity, R.string.preview_trimmed, Toast.LENGTH_SHORT).show();
					if (cbTarget != null) cbTarget.onUriSelected(masterUri, savedName);
				} else {
					Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
