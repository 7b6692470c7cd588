package app.listeners;

import android.net.Uri;

/**
 * Receives a {@link Uri} together with its display name.
 */
public interface UriCallback {
    /**
     * UriActionCallback passes both values on to MainActivity without checking them for null.
     */
    void onUriSelected(Uri uri, String title);
}
