/*
 * Chat participant for ChatKit's IUser, built from explicit values, from a contact's JSON, from a
 * Parcel, or from the stored signed-in user. The three strings travel in a Parcel as id, name and
 * avatar. createLocalUser reads the same "Preferences" file that
 * PreferencesManagerImpl.instantiate opens.
 */
package imagina.imaginaconnect.models.entities.profile_chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IUser;

import org.json.JSONObject;

/**
 * A chat participant: the signed-in user or a contact.
 */
public class ChatUser implements IUser, Parcelable {
    private final String id;
    private final String name;
    private final String avatar;

    public ChatUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    protected ChatUser(Parcel in) {
        // Arguments are evaluated left to right, so the three reads match the write order id,
        // name, avatar.
        this(in.readString(), in.readString(), in.readString());
    }

    public ChatUser(JSONObject object) {
        // The contact's "title" becomes the name and "image" the avatar. A missing key gives an
        // empty string.
        this(object.optString("id"), object.optString("title"), object.optString("image"));
    }

    /**
     * The signed-in user, from the "Preferences" stored at sign-in.
     */
    public static ChatUser createLocalUser(Context context) {
        // Same file name and mode as PreferencesManagerImpl.instantiate, so this sees the values
        // the rest of the app stores there.
        android.content.SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // With nothing stored, the user has id "0" and an empty name and avatar.
        return new ChatUser(preferences.getString("userId", "0"), preferences.getString("userTitle", ""), preferences.getString("userAvatar", ""));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    /**
     * Android rebuilds a ChatUser from a Parcel through this creator.
     */
    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };
}
