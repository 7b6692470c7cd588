// Stand-in for the video transformer's asset loader factory: it makes the loader of one edited item.
package app.sequence;

import android.os.Looper;

import transform.EditedItem;

public interface LoaderFactory {
    SequenceLoader create(EditedItem item, Looper looper, SequenceLoader listener);
}
