/*
 * Holds a user's account settings, read from a server JSON object and passed between Android
 * components as a Parcelable. The JSON constructor reads eight required string flags, then an
 * optional deletion-password flag and two optional arrays that are both parsed into
 * LanguageSetting entries. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. A JSON error is printed and leaves every field after the failing one
 * at its default.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings implements Parcelable{
    public String privateAccount;
    public String copyPhoto;
    public String notificationLike;
    public String notificationComment;
    public String notificationShare;
    public String notificationFollower;
    public String notificationLocationProximity;
    public String notificationLocationAlert;

    /**
     * Both lists start empty, so the getters return an empty list rather than null when the JSON
     * has no such array; time zones reuse the LanguageSetting type.
     */
    private List<LanguageSetting> languages = new ArrayList<>();
    private List<LanguageSetting> timeZones = new ArrayList<>();

    /**
     * Defaults to true and keeps that value if parsing fails before the
     * password_required_for_deletion key is read.
     */
    private boolean passwordRequiredForDeletion = true;

    protected AccountSettings(Parcel in) {
        privateAccount = in.readString();
        copyPhoto = in.readString();
        notificationLike = in.readString();
        notificationComment = in.readString();
        notificationShare = in.readString();
        notificationFollower = in.readString();
        notificationLocationProximity = in.readString();
        notificationLocationAlert = in.readString();
        // Must mirror the writeList calls in writeToParcel; the LanguageSetting class loader is
        // needed to rebuild the list elements.
        languages = in.readArrayList(LanguageSetting.class.getClassLoader());
        timeZones = in.readArrayList(LanguageSetting.class.getClassLoader());
        // Stored as 1 or 0 because writeToParcel writes the boolean with writeInt.
        passwordRequiredForDeletion = in.readInt() == 1;
    }

    public AccountSettings(JSONObject json){
        try {
            // getString throws when a key is missing, and the catch then skips every later field,
            // including both lists and the password flag.
            this.privateAccount = json.getString("private_account");
            this.copyPhoto = json.getString("copy_photo");
            this.notificationLike = json.getString("notification_like");
            this.notificationComment = json.getString("notification_comment");
            this.notificationShare = json.getString("notification_share");
            this.notificationFollower = json.getString("notification_follower");
            this.notificationLocationProximity = json.getString("notification_location_proximity");
            this.notificationLocationAlert = json.getString("notification_location_alert");

            // optInt yields 0 for a missing or non-numeric value, so only an exact 1 means true: 1
            // gives true, while 0, 2 or an absent key give false.
            this.passwordRequiredForDeletion = json.optInt("password_required_for_deletion") == 1;

            JSONArray jsonLanguages = json.optJSONArray("languages");
            if(jsonLanguages != null){
                for (int i = 0; i < jsonLanguages.length(); i++){
                    // getJSONObject throws if an element is not an object; the loop stops there,
                    // entries already added are kept, and time zones are not read.
                    languages.add(LanguageSetting.createFromJson(jsonLanguages.getJSONObject(i)));
                }
            }
            JSONArray jsonTimeZones = json.optJSONArray("timezones");
            if(jsonTimeZones != null){
                for (int i = 0; i < jsonTimeZones.length(); i++){
                    timeZones.add(LanguageSetting.createFromJson(jsonTimeZones.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this object.
     */
    public List<LanguageSetting> getLanguages() {
        return languages;
    }

    public List<LanguageSetting> getTimeZones() {
        return timeZones;
    }

    public boolean isPasswordRequiredForDeletion() {
        return passwordRequiredForDeletion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(privateAccount);
        dest.writeString(copyPhoto);
        dest.writeString(notificationLike);
        dest.writeString(notificationComment);
        dest.writeString(notificationShare);
        dest.writeString(notificationFollower);
        dest.writeString(notificationLocationProximity);
        dest.writeString(notificationLocationAlert);
        // Order here must stay in step with the Parcel constructor.
        dest.writeList(languages);
        dest.writeList(timeZones);
        dest.writeInt(passwordRequiredForDeletion ? 1 : 0);
    }

    public static final Creator<AccountSettings> CREATOR = new Creator<AccountSettings>() {
        @Override
        public AccountSettings createFromParcel(Parcel in) {
            return new AccountSettings(in);
        }

        @Override
        public AccountSettings[] newArray(int size) {
            return new AccountSettings[size];
        }
    };
}
