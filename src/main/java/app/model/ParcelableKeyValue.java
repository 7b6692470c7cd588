/*
 * Key/value pair that can be written to an Android Parcel and rebuilt from one; both constructors
 * pass straight to KeyValueBase.
 */
package app.model;

import keyvalue.KeyValueBase;

import creators.KeyValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableKeyValue extends KeyValueBase {
    public static final Parcelable.Creator<ParcelableKeyValue> CREATOR = new KeyValueCreator(19);

    public ParcelableKeyValue(Parcel parcel) {
        super(parcel);
    }

    public ParcelableKeyValue(String key, String value) {
        super(key, value);
    }
}
