package actions;

import android.net.Uri;

import app.listeners.UriActionCallback;
import app.listeners.UriCallback;

/**
 * The end of an export started by UriResultForwarder: once the clipped part is saved, the URI and label
 * chosen before the export reach the callback.
 */
public final class MainAction implements UriCallback {
    public final UriActionCallback callback;
    public final Uri uri;
    public final String label;

    public MainAction(UriActionCallback callback, Uri uri, String label) {
        this.callback = callback;
        this.uri = uri;
        this.label = label;
    }

    @Override
    public void onUriSelected(Uri savedUri, String savedName) {
        callback.onUriSelected(uri, label);
    }
}
