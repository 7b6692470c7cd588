/*
 * Handles taps on the idle floatie's buttons, chosen by kind. Kind 0 collapses the panel, 1 opens
 * ScreenshotCaptureActivity, 2 brings MainActivity forward, 3 clears or picks a recording region,
 * 4 opens PrivacyMasksActivity, and any other kind dismisses the floatie. Activities are started
 * from the service, so each intent carries FLAG_ACTIVITY_NEW_TASK. The region and always-on
 * settings are stored in the "screen_recording_app" shared preferences.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.zallarex.screen.recording.app.IdleFloatieService;
import de.zallarex.screen.recording.app.MainActivity;
import de.zallarex.screen.recording.app.PrivacyMasksActivity;
import de.zallarex.screen.recording.app.RegionSelectionActivity;
import de.zallarex.screen.recording.app.ScreenshotCaptureActivity;

public final class IdleFloatieClickListener implements View.OnClickListener {
	public final int kind;
	public final IdleFloatieService service;

	public IdleFloatieClickListener(IdleFloatieService service, int kind) {
		this.kind = kind;
		this.service = service;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(final View view) {
		switch (this.kind) {
			case 0:
				this.service.collapsePanel();
				return;
			case 1:
				final IdleFloatieService service = this.service;
				service.getClass();
				final Intent intent = new Intent(service, ScreenshotCaptureActivity.class);
				// The "source" extra marks a floatie launch. Unlike kinds 2 to 4, the panel is not
				// collapsed before starting.
				intent.putExtra("source", "floatie");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				service.startActivity(intent);
				return;
			case 2:
				this.service.collapsePanel();
				final Intent intent2 = new Intent(this.service, MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
				// stacking a new one.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.service.startActivity(intent2);
				return;
			case 3:
				// Works as a toggle. With a saved region, the four region keys are removed and no
				// activity opens; without one, the selection screen opens.
				if (this.service.hasSavedRegion()) {
					this.service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().remove("pref_region_left").remove("pref_region_top").remove("pref_region_right").remove("pref_region_bottom").apply();
					// apply updates the in-memory preferences at once, so the refreshed icon
					// already sees the cleared region.
					this.service.refreshToggleIcon();
					Toast.makeText(this.service, 2131559097, Toast.LENGTH_SHORT).show();
					return;
				}
				this.service.collapsePanel();
				final Intent intent3 = new Intent(this.service, RegionSelectionActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				this.service.startActivity(intent3);
				return;
			case 4:
				this.service.collapsePanel();
				final Intent intent4 = new Intent(this.service, PrivacyMasksActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				this.service.startActivity(intent4);
				return;
			default:
				// Clears the always-on preference, reports the dismissal through a state
				// broadcast, then stops this service.
				this.service.getSharedPreferences("screen_recording_app", Context.MODE_PRIVATE).edit().putBoolean("pref_floatie_always_on", false).apply();
				final Intent intent5 = new Intent("de.zallarex.screen.recording.app.ACTION_STATE");
				// setPackage limits delivery of the broadcast to receivers in this app's package.
				intent5.setPackage(this.service.getPackageName());
				intent5.putExtra("state", "idle_floatie_dismissed");
				this.service.sendBroadcast(intent5);
				this.service.stopSelf();
		}
	}
}
