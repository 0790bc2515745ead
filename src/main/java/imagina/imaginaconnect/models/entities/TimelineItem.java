/*
 * Holds one activity-feed entry, built either from a server JSON object or rebuilt from a Parcel
 * when passed between Android components. The JSON constructor reads the common user and item
 * fields, then branches on the "action" value (stored in mediaType) to fill type-specific lists or
 * sponsored fields. It reads the like, comment and share counters from action_data only for types
 * outside the six it branches on. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because Parcel data carries no field names. The getters expose the
 * private date and media URL fields, which only the two constructors set.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.ressources.ExtensionsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineItem implements Parcelable {
    /**
     * publication, photo, latitude and longitude come from the generic data1 to data4 keys
     * whatever the type, so what they hold depends on mediaType.
     */
    public String idConnect, activityId, labelUser, imageUser, action, photo, latitude, longitude, publication, mediaType, labelConnect, imageConnect;
    /**
     * liked and commented keep the integers from action_data as given; they and the counts stay 0
     * for the six types that skip action_data.
     */
    public int liked = 0, countLike = 0, commented = 0, countComment = 0;
    public ArrayList<Friend> listFriends = new ArrayList<>();
    public ArrayList<LocationItem> listLocations = new ArrayList<>();
    public int shared = 0, countShare = 0;
    public ArrayList<Interest> listInterests = new ArrayList<>();
    public String videoTitle, videoDescription, videoPreview, question, userId, campaignId, titleSponsored, contentSponsored, photoSponsored;
    public ArrayList<String> listPropositions = new ArrayList<>();
    /**
     * Neither constructor reads these from JSON, so a JSON-built item starts with all three null;
     * they travel through the Parcel as one byte each.
     */
    public Boolean read, check, check2;
    /**
     * Of these constants, the JSON constructor tests only TYPE_USER_PROPOSITION and
     * TYPE_LOCATION_PROPOSITION.
     */
    public static final String TYPE_PICTURE = "add_photo";
    public static final String TYPE_YOUTUBE = "add_youtube";
    public static final String TYPE_VIMEO = "add_vimeo";
    public static final String TYPE_MEDIA = "add_media";
    public static final String TYPE_VIDEO = "add_video";
    public static final String TYPE_POSITION = "add_position";
    public static final String TYPE_PUBLICATION = "add_publication";
    public static final String TYPE_USER_PROPOSITION = "users_propositions";
    public static final String TYPE_LOCATION_PROPOSITION = "locations_propositions";

    private String dateFormatted;
    private String youtubeUrl;
    private String vimeoUrl;
    private String mediaUrl;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later read and corrupts the rebuilt item.
     */
    protected TimelineItem(Parcel in) {
        idConnect = in.readString();
        activityId = in.readString();
        labelUser = in.readString();
        imageUser = in.readString();
        action = in.readString();
        photo = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        publication = in.readString();
        mediaType = in.readString();
        labelConnect = in.readString();
        imageConnect = in.readString();
        dateFormatted = in.readString();
        liked = in.readInt();
        countLike = in.readInt();
        commented = in.readInt();
        countComment = in.readInt();
        shared = in.readInt();
        countShare = in.readInt();
        userId = in.readString();
        // createTypedArrayList pairs with writeTypedList, so the three lists must be read in the
        // order they were written: interests, friends, then locations.
        listInterests = in.createTypedArrayList(Interest.CREATOR);
        listFriends = in.createTypedArrayList(Friend.CREATOR);
        listLocations = in.createTypedArrayList(LocationItem.CREATOR);
        videoTitle = in.readString();
        videoDescription = in.readString();
        videoPreview = in.readString();
        question = in.readString();
        listPropositions = in.createStringArrayList();
        campaignId = in.readString();
        // 0 restores null and 1 restores true; any other byte, such as the 2 written for false,
        // restores false.
        byte tmpRead = in.readByte();
        read = tmpRead == 0 ? null : tmpRead == 1;
        byte tmpCheck = in.readByte();
        check = tmpCheck == 0 ? null : tmpCheck == 1;
        byte tmpCheck2 = in.readByte();
        check2 = tmpCheck2 == 0 ? null : tmpCheck2 == 1;
        titleSponsored = in.readString();
        contentSponsored = in.readString();
        photoSponsored = in.readString();
        youtubeUrl = in.readString();
        vimeoUrl = in.readString();
        mediaUrl = in.readString();
    }

    /**
     * Required keys use getString, so a missing or null key throws a JSONException; the catch only
     * logs it, and that field and every later one keep their defaults (null, 0 or an empty list).
     */
    public TimelineItem(JSONObject jObject) {
        try {
            activityId = jObject.getString("activity_id");
            idConnect = jObject.getString("item_id");
            labelConnect = jObject.getString("item_title");
            imageConnect = jObject.getString("item_photo");

            labelUser = jObject.getString("user_title");
            imageUser = jObject.getString("user_photo");
            action = jObject.getString("label");
            mediaType = jObject.getString("action");
            dateFormatted = jObject.optString("date_formatted");
            userId = jObject.getString("user_id");
            // Only one type branch runs; for "interests" each object in the data2 array becomes an
            // Interest, and data1 becomes the question text.
            if (mediaType.equals("interests")) {
                for (int k = 0; k < jObject.getJSONArray("data2").length(); k++) {
                    listInterests.add(new Interest(jObject.getJSONArray("data2").getJSONObject(k)));
                }
                question = jObject.getString("data1");
            } else if (mediaType.equals(TYPE_USER_PROPOSITION)) {
                // For the two proposition types, data1 is an array whose objects become Friend or
                // LocationItem entries in array order.
                for (int k = 0; k < jObject.getJSONArray("data1").length(); k++) {
                    listFriends.add(new Friend(jObject.getJSONArray("data1").getJSONObject(k)));
                }
            } else if (mediaType.equals(TYPE_LOCATION_PROPOSITION)) {
                for (int k = 0; k < jObject.getJSONArray("data1").length(); k++) {
                    listLocations.add(new LocationItem(jObject.getJSONArray("data1").getJSONObject(k)));
                }
            } else if (mediaType.equals("video")) {
                videoTitle = jObject.getString("video_title");
                videoDescription = jObject.getString("video_description");
                videoPreview = jObject.getString("video_preview");
                campaignId = jObject.getString("campaign_id");
            } else if (mediaType.equals("survey")) {
                question = jObject.getString("question");
                for (int k = 0; k < jObject.getJSONArray("propositions_list").length(); k++) {
                    listPropositions.add(jObject.getJSONArray("propositions_list").getString(k));
                }
                campaignId = jObject.getString("campaign_id");
            } else if (mediaType.equals("text")) {
                titleSponsored = jObject.getString("title_sponsored");
                contentSponsored = jObject.getString("content_sponsored");
                photoSponsored = jObject.getString("photo_sponsored");
                campaignId = jObject.getString("campaign_id");
            }
            // These generic reads run for every type after the branch above, so an interests entry
            // also stores its data1 question in publication; an array value here is stored as its
            // JSON text.
            if (!jObject.isNull("data1")) {
                publication = jObject.getString("data1");
            }
            if (!jObject.isNull("data2")) {
                photo = jObject.getString("data2");
            }
            if (!jObject.isNull("data3")) {
                latitude = jObject.getString("data3");
            }
            if (!jObject.isNull("data4")) {
                longitude = jObject.getString("data4");
            }
            // data5 to data7 are read through ExtensionsKt.getStringOrNull instead of the isNull
            // checks used above.
            youtubeUrl = ExtensionsKt.getStringOrNull(jObject, "data5");
            vimeoUrl = ExtensionsKt.getStringOrNull(jObject, "data6");
            mediaUrl = ExtensionsKt.getStringOrNull(jObject, "data7");
            // action_data is required only for types outside the six handled above; for those six,
            // the like, comment and share counters keep their initial 0.
            if (!mediaType.equals("interests") && !mediaType.equals(TYPE_LOCATION_PROPOSITION) && !mediaType.equals(TYPE_USER_PROPOSITION) && !mediaType.equals("video") && !mediaType.equals("survey") && !mediaType.equals("text")) {
                JSONObject jObjectDataAction = jObject.getJSONObject("action_data");
                liked = jObjectDataAction.getInt("liked");
                countLike = jObjectDataAction.getInt("count_like");
                commented = jObjectDataAction.getInt("commented");
                countComment = jObjectDataAction.getInt("count_comment");
                // shared and count_share are optional and stay 0 when null or absent.
                if (!jObjectDataAction.isNull("shared")) {
                    shared = jObjectDataAction.getInt("shared");
                }
                if (!jObjectDataAction.isNull("count_share")) {
                    countShare = jObjectDataAction.getInt("count_share");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVimeoUrl() {
        return vimeoUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getDate() {
        return dateFormatted;
    }

    /**
     * Parcelable factory that rebuilds items through the Parcel constructor; newArray lets Android
     * allocate typed arrays.
     */
    public static final Creator<TimelineItem> CREATOR = new Creator<TimelineItem>() {
        @Override
        public TimelineItem createFromParcel(Parcel in) {
            return new TimelineItem(in);
        }

        @Override
        public TimelineItem[] newArray(int size) {
            return new TimelineItem[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; the write order must match the reads in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idConnect);
        parcel.writeString(activityId);
        parcel.writeString(labelUser);
        parcel.writeString(imageUser);
        parcel.writeString(action);
        parcel.writeString(photo);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(publication);
        parcel.writeString(mediaType);
        parcel.writeString(labelConnect);
        parcel.writeString(imageConnect);
        parcel.writeString(dateFormatted);
        parcel.writeInt(liked);
        parcel.writeInt(countLike);
        parcel.writeInt(commented);
        parcel.writeInt(countComment);
        parcel.writeInt(shared);
        parcel.writeInt(countShare);
        parcel.writeString(userId);
        parcel.writeTypedList(listInterests);
        parcel.writeTypedList(listFriends);
        parcel.writeTypedList(listLocations);
        parcel.writeString(videoTitle);
        parcel.writeString(videoDescription);
        parcel.writeString(videoPreview);
        parcel.writeString(question);
        parcel.writeStringList(listPropositions);
        parcel.writeString(campaignId);
        // Each nullable Boolean is packed into one byte: 0 for null, 1 for true, 2 for false.
        parcel.writeByte((byte) (read == null ? 0 : read ? 1 : 2));
        parcel.writeByte((byte) (check == null ? 0 : check ? 1 : 2));
        parcel.writeByte((byte) (check2 == null ? 0 : check2 ? 1 : 2));
        parcel.writeString(titleSponsored);
        parcel.writeString(contentSponsored);
        parcel.writeString(photoSponsored);
        parcel.writeString(youtubeUrl);
        parcel.writeString(vimeoUrl);
        parcel.writeString(mediaUrl);
    }
}
