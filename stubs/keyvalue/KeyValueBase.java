// Stand-in for the media player's key/value metadata entry base (VorbisComment's base class).
package keyvalue;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No equals or hashCode here, unlike VorbisComment, which compares key and value.
 */
public abstract class KeyValueBase implements Parcelable {
    public final String key;
    public final String value;

    public KeyValueBase(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValueBase(Parcel in) {
        this(in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
