/*
 * Handles the two seek bars of the widget configuration screen by writing into the activity's
 * color or opacity field and calling refreshPreview. The hue bar also turns dynamic color off and
 * syncs the dark foreground switch, the same steps WidgetClickListener runs for a preset color.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Switch;

import de.zallarex.screen.recording.app.R;
import de.zallarex.screen.recording.app.WidgetConfigActivity;

/**
 * Seek bar listener for the widget configuration screen: {@code index} 0 is the hue bar,
 * any other value the opacity bar.
 */
public final class WidgetSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int index;
    public final WidgetConfigActivity activity;

    public WidgetSeekBarListener(WidgetConfigActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (this.index) {
            case 0:
                // Only user drags change the color, so setting the bar's progress from code does
                // not override a chosen color.
                if (fromUser) {
                    WidgetConfigActivity activity = this.activity;
                    // Progress is the hue in degrees with saturation and value fixed, so 120 gives
                    // a fairly bright green.
                    activity.color = Color.HSVToColor(new float[]{ progress, 0.85F, 0.95F });
                    activity.dynamicColor = false;
                    Switch dynamic = (Switch) activity.findViewById(R.id.widget_switch_dynamic);
                    if (dynamic != null && dynamic.isChecked()) {
                        dynamic.setChecked(false);
                    }
                    activity.syncDarkForegroundSwitch();
                    activity.refreshPreview();
                }
                return;
            default:
                WidgetConfigActivity activity2 = this.activity;
                // Opacity has a floor of 15 and reacts to every change, including ones set from
                // code: a progress of 10 stores 15.
                activity2.opacity = Math.max(15, progress);
                activity2.refreshPreview();
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
