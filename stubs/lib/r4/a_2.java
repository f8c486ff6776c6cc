package r4;

import android.os.Parcel;
import android.os.Parcelable;

/** Stands in for the Vision Barcode (R8 name r4.a_2) that a scan returns in extra "Barcode": p is its value. */
public class a_2 implements Parcelable {
    public final String p;

    public a_2(String value) {
        this.p = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(p);
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel source) {
            return new a_2(source.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
