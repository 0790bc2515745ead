/*
 * Profile built either from the profile web service's JSON or from a Parcel. The JSON constructor
 * copies scalar fields with org.json defaults and turns three arrays into interests, social
 * networks and activities. It then wraps "configurations" in a nested Configurations.
 * writeToParcel and the Parcel constructor must list the same fields in the same order.
 * Configurations travels as three flat values after the lists. Both constructors assign
 * configurations, so getConfigurations is never null for a built profile.
 */
package imagina.imaginaconnect.models.entities.profile;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem;
import imagina.imaginaconnect.ressources.search.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's profile as the profile web service returns it. Missing keys keep their defaults.
 */
public class Profile implements Parcelable {
    /**
     * 0 when the JSON has no "id".
     */
    public int id;
    public String title;
    public String firstname;
    public String name;
    public String image;
    public String cover;
    public String about;
    public String birthday;
    public String gender;
    public String city;
    public String position;
    public String organization;
    /**
     * True only when the server sends 1. A missing key or any other number gives false.
     */
    public boolean followed;
    public boolean hasMessage;
    public int countFollow;
    public int countFollowers;
    public int countLocationsFollow;
    public int messageNotificationCount;
    /**
     * The lists start empty so the JSON constructor can append. The Parcel constructor replaces
     * them with the lists it reads.
     */
    public List<Filter> listInterests = new ArrayList<>();
    public List<SocialNetwork> listSocialNetworks = new ArrayList<>();
    public List<TimelineItem> listActivities = new ArrayList<>();
    /**
     * Private and set once by each constructor. writeToParcel reads its three values back out.
     */
    private Configurations configurations;

    public Profile(JSONObject object) {
        id = object.optInt("id");
        // Each missing string key gives an empty string here, not null.
        title = object.optString("title");
        firstname = object.optString("firstname");
        name = object.optString("name");
        image = object.optString("image");
        cover = object.optString("cover");
        about = object.optString("about");
        birthday = object.optString("birthday");
        gender = object.optString("gender");
        city = object.optString("city");
        position = object.optString("position");
        organization = object.optString("organization");
        // Same 1-means-true rule for "followed" and "has_message".
        followed = object.optInt("followed") == 1;
        hasMessage = object.optInt("has_message") == 1;
        countFollow = object.optInt("count_follow");
        countFollowers = object.optInt("count_followers");
        countLocationsFollow = object.optInt("count_locations_follow");
        messageNotificationCount = object.optInt("message_notification_count");
        // A missing array gives null. The loop checks for null in its condition, so it then runs
        // zero times.
        JSONArray interests = object.optJSONArray("interests");
        for (int i = 0; interests != null && i < interests.length(); i++) {
            JSONObject interest = interests.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list may be shorter than the
            // array.
            if (interest != null) listInterests.add(Filter.createFromJson(interest));
        }
        JSONArray socialNetworks = object.optJSONArray("social_networks");
        for (int i = 0; socialNetworks != null && i < socialNetworks.length(); i++) {
            JSONObject socialNetwork = socialNetworks.optJSONObject(i);
            if (socialNetwork != null) listSocialNetworks.add(new SocialNetwork(socialNetwork));
        }
        JSONArray activities = object.optJSONArray("activities");
        for (int i = 0; activities != null && i < activities.length(); i++) {
            JSONObject activity = activities.optJSONObject(i);
            if (activity != null) listActivities.add(new TimelineItem(activity));
        }
        // A missing "configurations" object passes null, which gives the defaults: empty language,
        // not a developer and -1.
        configurations = new Configurations(object.optJSONObject("configurations"));
    }

    /**
     * Must read in exactly the order writeToParcel writes. A swapped line would shift every later
     * value.
     */
    protected Profile(Parcel in) {
        id = in.readInt();
        title = in.readString();
        firstname = in.readString();
        name = in.readString();
        image = in.readString();
        cover = in.readString();
        about = in.readString();
        birthday = in.readString();
        gender = in.readString();
        city = in.readString();
        position = in.readString();
        organization = in.readString();
        // Booleans travel as ints, and only 1 reads back as true.
        followed = in.readInt() == 1;
        hasMessage = in.readInt() == 1;
        countFollow = in.readInt();
        countFollowers = in.readInt();
        countLocationsFollow = in.readInt();
        messageNotificationCount = in.readInt();
        // Each typed list needs the matching element CREATOR. The element types must write
        // themselves as Parcelable.
        listInterests = in.createTypedArrayList(Filter.CREATOR);
        listSocialNetworks = in.createTypedArrayList(SocialNetwork.CREATOR);
        listActivities = in.createTypedArrayList(TimelineItem.CREATOR);
        // Java evaluates these arguments left to right. That matches the write order: language,
        // developer flag, refresh interval.
        configurations = new Configurations(in.readString(), in.readInt() == 1, in.readInt());
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(firstname);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(cover);
        dest.writeString(about);
        dest.writeString(birthday);
        dest.writeString(gender);
        dest.writeString(city);
        dest.writeString(position);
        dest.writeString(organization);
        dest.writeInt(followed ? 1 : 0);
        dest.writeInt(hasMessage ? 1 : 0);
        dest.writeInt(countFollow);
        dest.writeInt(countFollowers);
        dest.writeInt(countLocationsFollow);
        dest.writeInt(messageNotificationCount);
        // The three lists are written with writeTypedList, and the Parcel constructor reads each
        // with createTypedArrayList.
        dest.writeTypedList(listInterests);
        dest.writeTypedList(listSocialNetworks);
        dest.writeTypedList(listActivities);
        // Configurations is flattened into three values rather than written as one Parcelable.
        dest.writeString(configurations.getLanguage());
        // The developer flag is stored as 1 or 0.
        dest.writeInt(configurations.isDeveloper() ? 1 : 0);
        dest.writeInt(configurations.getMinimumTimeReactualize());
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * The profile's settings: its language, the developer flag and the shortest refresh interval
     * (-1 when the server sends none).
     */
    public static class Configurations {
        private final String language;
        private final boolean developer;
        private final int minimumTimeReactualize;

        /**
         * With a null object every value falls back: "", false and -1. A
         * "minimum_time_reactualize" that is present but not numeric also gives -1.
         */
        Configurations(JSONObject object) {
            this(object != null ? object.optString("language") : "",
                    object != null && object.optInt("is_developer") == 1,
                    object != null ? object.optInt("minimum_time_reactualize", -1) : -1);
        }

        /**
         * Package-private, used by the Parcel constructor and by the JSON constructor above.
         */
        Configurations(String language, boolean developer, int minimumTimeReactualize) {
            this.language = language;
            this.developer = developer;
            this.minimumTimeReactualize = minimumTimeReactualize;
        }

        public String getLanguage() {
            return language;
        }

        public boolean isDeveloper() {
            return developer;
        }

        public int getMinimumTimeReactualize() {
            return minimumTimeReactualize;
        }
    }
}
