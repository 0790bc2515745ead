/*
 * Holds the display theme (named color strings, a footer image and a main color) read from JSON
 * and carried as both Serializable and Parcelable. Each color key is read only when present and
 * non-null, so absent entries stay null. The Parcel constructor reads fields in the same order
 * writeToParcel writes them, ending with the isSet byte and then mainColor.
 */
package imagina.imaginaconnect.models.entities;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Customization implements Serializable, Parcelable {

    public String colorTitle, colorType, colorHeader, colorBackground, colorTabbar, colorItemTabbar, colorItemTabbarSelected, colorPart, colorPartTitle, imageFooter;
    /**
     * The JSON constructor never sets this; it is only carried through the parcel, so a value set
     * by callers survives the round trip.
     */
    public boolean isSet = false;

    private String mainColor;

    public Customization(JSONObject json){
        try {
            // isNull is true for both a missing key and an explicit JSON null, so these reads
            // never throw for absent keys and leave the field null.
            if(!json.isNull("color_title")) this.colorTitle = json.getString("color_title");
            if(!json.isNull("color_type")) this.colorType = json.getString("color_type");
            if(!json.isNull("color_header")) this.colorHeader = json.getString("color_header");
            if(!json.isNull("color_background")) this.colorBackground = json.getString("color_background");
            if(!json.isNull("color_tabbar")) this.colorTabbar = json.getString("color_tabbar");
            if(!json.isNull("color_item_tabbar")) this.colorItemTabbar = json.getString("color_item_tabbar");
            if(!json.isNull("color_item_tabbar_selected")) this.colorItemTabbarSelected = json.getString("color_item_tabbar_selected");
            if(!json.isNull("color_part")) this.colorPart = json.getString("color_part");
            if(!json.isNull("color_title_part")) this.colorPartTitle = json.getString("color_title_part");
            if(!json.isNull("image_footer")) this.imageFooter = json.getString("image_footer");
            // Unlike the guarded reads above, optString never throws, so mainColor gets the
            // library's fallback string instead of staying null.
            mainColor = json.optString("main_color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, including the
     * null fields left by missing keys; "#FF0000" returns opaque red as an ARGB int.
     */
    public static int parseColor(String colorName){
        return Color.parseColor(colorName);
    }

    protected Customization(Parcel in) {
        colorTitle = in.readString();
        colorType = in.readString();
        colorHeader = in.readString();
        colorBackground = in.readString();
        colorTabbar = in.readString();
        colorItemTabbar = in.readString();
        colorItemTabbarSelected = in.readString();
        colorPart = in.readString();
        colorPartTitle = in.readString();
        imageFooter = in.readString();
        // Any nonzero byte means true, matching the 1 or 0 written by writeToParcel.
        isSet = in.readByte() != 0;
        mainColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(colorTitle);
        dest.writeString(colorType);
        dest.writeString(colorHeader);
        dest.writeString(colorBackground);
        dest.writeString(colorTabbar);
        dest.writeString(colorItemTabbar);
        dest.writeString(colorItemTabbarSelected);
        dest.writeString(colorPart);
        dest.writeString(colorPartTitle);
        dest.writeString(imageFooter);
        dest.writeByte((byte) (isSet ? 1 : 0));
        dest.writeString(mainColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMainColor() {
        return mainColor;
    }

    public static final Creator<Customization> CREATOR = new Creator<Customization>() {
        @Override
        public Customization createFromParcel(Parcel in) {
            return new Customization(in);
        }

        @Override
        public Customization[] newArray(int size) {
            return new Customization[size];
        }
    };
}
