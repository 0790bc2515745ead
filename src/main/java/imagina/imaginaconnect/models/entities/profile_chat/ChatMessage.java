/*
 * Chat message for ChatKit, built from JSON through createFromJson, from the constructor, or from
 * a Parcel. Dates arrive as text and are parsed with a fresh SimpleDateFormat. A date that does
 * not parse stops createFromJson with a ParseException. In a Parcel the user is written inline and
 * the date as epoch milliseconds, so both must be non-null.
 */
package imagina.imaginaconnect.models.entities.profile_chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A chat message; dates travel as "yyyy-MM-dd HH:mm:ss".
 */
public class ChatMessage implements IMessage, Parcelable {
    /**
     * Pattern shared by stringToDate for parsing message dates.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String id;
    private final String text;
    private final ChatUser user;
    private final Date createdAt;

    public ChatMessage(String id, String text, ChatUser user, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    /**
     * The user is read with ChatUser.CREATOR because writeToParcel writes it inline, without the
     * class name or null marker writeParcelable would add.
     */
    protected ChatMessage(Parcel in) {
        id = in.readString();
        text = in.readString();
        user = ChatUser.CREATOR.createFromParcel(in);
        // The date comes back from its epoch milliseconds.
        createdAt = new Date(in.readLong());
    }

    public static Date stringToDate(String date) throws ParseException {
        // A new formatter for each call, since SimpleDateFormat is not thread-safe. Parsing uses
        // the device's default locale and time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
    }

    public static ChatMessage createFromJson(JSONObject object) throws ParseException {
        // Uses the embedded "user" object when present. Otherwise it builds a user from "user_id"
        // alone, with empty name and avatar.
        JSONObject user = object.optJSONObject("user");
        return new ChatMessage(object.optString("id"), object.optString("content"),
                user != null ? new ChatUser(user) : new ChatUser(object.optString("user_id"), "", ""),
                stringToDate(object.optString("date")));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        // Writes the user's fields straight into this Parcel. user must not be null here.
        user.writeToParcel(dest, flags);
        // Stored as epoch milliseconds, so createdAt must not be null.
        dest.writeLong(createdAt.getTime());
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
