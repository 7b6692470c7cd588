// Stand-in for the obfuscated AndroidX IntentSenderRequest bundled with the app.
package androidx.activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class f_2 implements Parcelable {
    public final IntentSender r;
    public final Intent s;
    public final int t;
    public final int u;

    public f_2(IntentSender sender, Intent fillInIntent, int flagsMask, int flagsValues) {
        this.r = sender;
        this.s = fillInIntent;
        this.t = flagsMask;
        this.u = flagsValues;
    }

    public static final Parcelable.Creator<f_2> CREATOR = new Parcelable.Creator<f_2>() {
        @Override
        public f_2 createFromParcel(Parcel in) {
            return new f_2(in.readParcelable(IntentSender.class.getClassLoader(), IntentSender.class),
                    in.readParcelable(Intent.class.getClassLoader(), Intent.class), in.readInt(), in.readInt());
        }

        @Override
        public f_2[] newArray(int size) {
            return new f_2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(r, flags);
        dest.writeParcelable(s, flags);
        dest.writeInt(t);
        dest.writeInt(u);
    }
}
