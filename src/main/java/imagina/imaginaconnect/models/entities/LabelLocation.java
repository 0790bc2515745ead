/*
 * Holds a text label with its background, border and text colors, built directly, from JSON, or
 * from a Parcel. Only the JSON path checks the colors: each missing or invalid one is replaced
 * with white for the background or black for the border and text. The Parcel constructor and
 * writeToParcel keep the same four-field order.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.ressources.utils.ColorUtilsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelLocation implements Parcelable {
    public String value;
    public String backgroundColor;
    public String borderColor;
    public String textColor;

    private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";
    private static final String DEFAULT_BORDER_COLOR = "#000000";

    /**
     * This constructor stores the colors as given, with no validation or defaults.
     */
    public LabelLocation(String value, String backgroundColor, String borderColor, String textColor) {
        this.value = value;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }

    public LabelLocation(JSONObject json){
        try {
            if(!json.isNull("value")) this.value = json.getString("value");
            if(!json.isNull("background_color")) this.backgroundColor = json.getString("background_color");
            if(!json.isNull("border_color")) this.borderColor = json.getString("border_color");
            if(!json.isNull("text_color")) this.textColor = json.getString("text_color");

            // Runs after the reads, so a key that is absent, null or holds a color isValidColor
            // rejects falls back to the default; a label with no color keys gets a white
            // background with black border and text.
            if(!ColorUtilsKt.isValidColor(backgroundColor)) this.backgroundColor = DEFAULT_BACKGROUND_COLOR;
            if(!ColorUtilsKt.isValidColor(borderColor)) this.borderColor = DEFAULT_BORDER_COLOR;
            if(!ColorUtilsKt.isValidColor(textColor)) this.textColor = "#000000";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the order writeToParcel writes: value, background, border, text.
     */
    protected LabelLocation(Parcel in) {
        value = in.readString();
        backgroundColor = in.readString();
        borderColor = in.readString();
        textColor = in.readString();
    }

    /**
     * True for a null value, which is the result when the JSON value key is absent, and for a
     * zero-length string.
     */
    public boolean isEmpty(){
        return value == null || value.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(backgroundColor);
        dest.writeString(borderColor);
        dest.writeString(textColor);
    }

    public static final Creator<LabelLocation> CREATOR = new Creator<LabelLocation>() {
        @Override
        public LabelLocation createFromParcel(Parcel in) {
            return new LabelLocation(in);
        }

        @Override
        public LabelLocation[] newArray(int size) {
            return new LabelLocation[size];
        }
    };
}
