/*
 * Interest read from a timeline entry's JSON or rebuilt from a Parcel, where id and value are
 * written and read in the same order.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An interest proposed in a timeline entry.
 */
public class Interest implements Parcelable {
    public int id;
    public String value;

    /**
     * A missing "id" gives 0 and a missing "value" gives an empty string.
     */
    public Interest(JSONObject object) {
        id = object.optInt("id");
        value = object.optString("value");
    }

    /**
     * Reads in the order writeToParcel writes: the int first, then the string.
     */
    protected Interest(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }

    /**
     * Android uses this creator to rebuild an Interest from a Parcel, and newArray only sizes an
     * empty array.
     */
    public static final Creator<Interest> CREATOR = new Creator<Interest>() {
        @Override
        public Interest createFromParcel(Parcel in) {
            return new Interest(in);
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };
}
