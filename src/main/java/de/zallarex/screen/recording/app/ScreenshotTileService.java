package de.zallarex.screen.recording.app;

import android.content.Intent;
import android.service.quicksettings.TileService;

/** Quick-settings tile that takes a screenshot: a tap opens ScreenshotCaptureActivity. */
public class ScreenshotTileService extends TileService {

    @Override
    public void onClick() {
        RecordingTileService.startAndCollapse(this, new Intent(this, ScreenshotCaptureActivity.class));
    }
}
