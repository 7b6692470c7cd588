// Stand-in for the media player's merged Parcelable.Creator: kind 19 rebuilds a ParcelableKeyValue.
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.ParcelableKeyValue;

public final class KeyValueCreator implements Parcelable.Creator<ParcelableKeyValue> {
    public final int kind;

    public KeyValueCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ParcelableKeyValue createFromParcel(Parcel in) {
        // Ignores kind, so every kind rebuilds a ParcelableKeyValue.
        return new ParcelableKeyValue(in);
    }

    @Override
    public ParcelableKeyValue[] newArray(int size) {
        return new ParcelableKeyValue[size];
    }
}
