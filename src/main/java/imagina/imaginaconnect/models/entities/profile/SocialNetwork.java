/*
 * Social network entry of a profile, built from JSON or a Parcel. Title, link and image are public
 * and can change. Prefix, placeholder and the display flag are fixed at construction and read
 * through getters. writeToParcel and the Parcel constructor list all six values in the same order.
 */
package imagina.imaginaconnect.models.entities.profile;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A social network of a profile: its title, the user's link and the prefix that makes it an address.
 */
public class SocialNetwork implements Parcelable {
    /**
     * Public and not final, so screens can change title, link or image after parsing.
     */
    public String title;
    public String link;
    public String image;
    /**
     * Final, so these keep what the server or the Parcel gave.
     */
    private final String prefix;
    private final String placeholder;
    private final boolean display;

    /**
     * Missing string keys give empty strings.
     */
    public SocialNetwork(JSONObject object) {
        title = object.optString("title");
        link = object.optString("link");
        image = object.optString("image");
        prefix = object.optString("prefix");
        placeholder = object.optString("placeholder");
        // Displayed only when "is_display" is exactly 1.
        display = object.optInt("is_display") == 1;
    }

    /**
     * Reads the five strings and then the flag, in the order writeToParcel writes them.
     */
    protected SocialNetwork(Parcel in) {
        title = in.readString();
        link = in.readString();
        image = in.readString();
        prefix = in.readString();
        placeholder = in.readString();
        // The flag comes back true only from 1.
        display = in.readInt() == 1;
    }

    public String getLink() {
        return link;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isDisplay() {
        return display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(image);
        dest.writeString(prefix);
        dest.writeString(placeholder);
        dest.writeInt(display ? 1 : 0);
    }

    /**
     * Android rebuilds a SocialNetwork from a Parcel through this creator.
     */
    public static final Creator<SocialNetwork> CREATOR = new Creator<SocialNetwork>() {
        @Override
        public SocialNetwork createFromParcel(Parcel in) {
            return new SocialNetwork(in);
        }

        @Override
        public SocialNetwork[] newArray(int size) {
            return new SocialNetwork[size];
        }
    };
}
