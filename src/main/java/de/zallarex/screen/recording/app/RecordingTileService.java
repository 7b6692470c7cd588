package de.zallarex.screen.recording.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * Quick-settings tile that records the screen. The tile shows as active while a recording runs;
 * a tap opens TileLaunchActivity, which asks for consent and starts the recording (and just
 * closes while one runs).
 */
public class RecordingTileService extends TileService {

    @Override
    public void onStartListening() {
        Tile tile = getQsTile();
        if (tile == null) return;
        tile.setState(ScreenRecordingService.recordingActive ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        startAndCollapse(this, new Intent(this, TileLaunchActivity.class));
    }

    /** Opens the activity of a tile tap, tagged source=tile, and closes the quick-settings panel. */
    public static void startAndCollapse(TileService tileService, Intent intent) {
        intent.putExtra("source", "tile");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // From API 34 a tile may start an activity only through a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            tileService.startActivityAndCollapse(PendingIntent.getActivity(tileService, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            tileService.startActivityAndCollapse(intent);
        }
    }
}
