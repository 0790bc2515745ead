/*
 * Models one timeline activity, built either from a JSON object or from a Parcel when passed
 * between Android components. The JSON constructor reads common identity fields, then branches on
 * the "action" value (stored in mediaType) to fill type-specific data such as interests, friend or
 * location proposals, video, survey or sponsored text, and finally reads the social counters.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * Parcel data is read back by position.
 */
package imagina.imaginaconnect.models.entities.module.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.models.entities.Friend;
import imagina.imaginaconnect.models.entities.Interest;
import imagina.imaginaconnect.models.entities.LocationItem;
import imagina.imaginaconnect.ressources.ExtensionsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineItem implements Parcelable {
	public final static String TYPE_PUBLICATION = "add_publication";
	public final static String TYPE_MEDIA = "add_media";
	public final static String TYPE_PICTURE = "add_photo";
	public final static String TYPE_VIDEO = "add_video";
	public final static String TYPE_YOUTUBE = "add_youtube";
	public final static String TYPE_VIMEO = "add_vimeo";
	public final static String TYPE_POSITION = "add_position";
	public final static String TYPE_USER_PROPOSITION = "users_propositions";
	public final static String TYPE_LOCATION_PROPOSITION = "locations_propositions";

	public String idConnect;
	public String activityId;
	public String labelUser;
	public String imageUser;
	public String action;
	public String photo;
	public String latitude;
	public String longitude;
	public String publication;
	public String mediaType;
	public String labelConnect;
	public String imageConnect;
	private String vimeoUrl;
	private String youtubeUrl;
	private String dateFormatted;
	public String userId;
	public String videoTitle;
	public String videoDescription;
	public String videoPreview;
	public String question;
	public String campaignId;
	/**
	 * Tri-state flags: when parcelled, null is kept distinct from false through the byte encoding
	 * in writeToParcel.
	 */
	public Boolean read;
	public Boolean check;
	public Boolean check2;
	public String titleSponsored;
	public String contentSponsored;
	public String photoSponsored;
	public ArrayList<Interest> listInterests;
	public ArrayList<String> listPropositions;
	public ArrayList<Friend> listFriends;
	public ArrayList<LocationItem> listLocations;
	private String mediaUrl;

	// Social part
	public int liked = 0;
	/**
	 * Like the other counters here, stays 0 for item types that return before "action_data" is
	 * read.
	 */
	public int countLike = 0;
	public int commented = 0;
	public int countComment = 0;
	public int shared = 0;
	public int countShare = 0;

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; adding or moving a field on one
	 * side without the other shifts every later read.
	 */
	protected TimelineItem(Parcel in) {
		// Replaced below by the lists read from the Parcel.
		listFriends = new ArrayList<>();
		listLocations = new ArrayList<>();
		listInterests = new ArrayList<>();
		listPropositions = new ArrayList<>();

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

		listInterests = in.createTypedArrayList(Interest.CREATOR);
		listFriends = in.createTypedArrayList(Friend.CREATOR);
		listLocations = in.createTypedArrayList(LocationItem.CREATOR);

		videoTitle = in.readString();
		videoDescription = in.readString();
		videoPreview = in.readString();

		question = in.readString();
		listPropositions = in.createStringArrayList();
		campaignId = in.readString();

		// Decodes the tri-state byte: 0 gives null, 1 gives true and any other value, such as the
		// 2 written for false, gives false.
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
	 * Any JSONException from a getString or getInt on a missing or mistyped key is caught at the
	 * end, so the item keeps whatever was set before the failing read and defaults for the rest;
	 * callers get no signal of the failure.
	 */
	public TimelineItem(JSONObject object) {

		listFriends = new ArrayList<>();
		listLocations = new ArrayList<>();
		listInterests = new ArrayList<>();
		listPropositions = new ArrayList<>();

		try {
			activityId = object.getString("activity_id");
			idConnect = object.getString("item_id");
			labelConnect = object.getString("item_title");
			imageConnect = object.getString("item_photo");
			labelUser = object.getString("user_title");
			imageUser = object.getString("user_photo");
			action = object.getString("label");
			// The "action" key holds the item type used by every branch below, while the "label"
			// key fills the action field.
			mediaType = object.getString("action");
			dateFormatted = object.optString("date_formatted");
			userId = object.getString("user_id");

			// Type-specific parsing: "interests" reads its list from "data2" and its question from
			// "data1", the proposition types read friends or locations from "data1", and "video",
			// "survey" and "text" each need a "campaign_id". An unmatched type parses none of
			// these.
			if (mediaType.equals("interests")) {
				JSONArray arrayInterests = object.getJSONArray("data2");

				for (int i = 0; i < arrayInterests.length(); i++) {
					JSONObject childObject = arrayInterests.getJSONObject(i);

					listInterests.add(new Interest(childObject));
				}

				question = object.getString("data1");
			} else if (mediaType.equals(TYPE_USER_PROPOSITION)) {
				JSONArray arrayFriends = object.getJSONArray("data1");

				for (int i = 0; i < arrayFriends.length(); i++) {
					JSONObject childObject = arrayFriends.getJSONObject(i);

					listFriends.add(new Friend(childObject));
				}
			} else if (mediaType.equals(TYPE_LOCATION_PROPOSITION)) {
				JSONArray arrayLocations = object.getJSONArray("data1");

				for (int i = 0; i < arrayLocations.length(); i++) {
					JSONObject childObject = arrayLocations.getJSONObject(i);

					listLocations.add(new LocationItem(childObject));
				}
			} else if (mediaType.equals("video")) {
				videoTitle = object.getString("video_title");
				videoDescription = object.getString("video_description");
				videoPreview = object.getString("video_preview");
				campaignId = object.getString("campaign_id");
			} else if (mediaType.equals("survey")) {
				question = object.getString("question");

				JSONArray arrayPropositions = object.getJSONArray("propositions_list");

				for (int i = 0; i < arrayPropositions.length(); i++)
					listPropositions.add(arrayPropositions.getString(i));

				campaignId = object.getString("campaign_id");
			} else if (mediaType.equals("text")) {
				titleSponsored = object.getString("title_sponsored");
				contentSponsored = object.getString("content_sponsored");
				photoSponsored = object.getString("photo_sponsored");
				campaignId = object.getString("campaign_id");
			}

			// The generic slots data1 to data4 are read for every type, guarded by isNull so
			// absent or null values leave the field null.
			if (!object.isNull("data1"))
				publication = object.getString("data1");
			if (!object.isNull("data2"))
				photo = object.getString("data2");
			if (!object.isNull("data3"))
				latitude = object.getString("data3");
			if (!object.isNull("data4"))
				longitude = object.getString("data4");

			youtubeUrl = ExtensionsKt.getStringOrNull(object, "data5");
			vimeoUrl = ExtensionsKt.getStringOrNull(object, "data6");
			mediaUrl = ExtensionsKt.getStringOrNull(object, "data7");

			// Do not parse unused data

			if (mediaType.equals("interests") || mediaType.equals(TYPE_LOCATION_PROPOSITION)
					|| mediaType.equals(TYPE_USER_PROPOSITION) || mediaType.equals("video")
					|| mediaType.equals("survey") || mediaType.equals("text"))
				return;

			// Only the remaining types reach this point, because the return above skips interests,
			// proposition, video, survey and text items. "action_data" and its four required
			// counters must be present, or the catch leaves the unread counters at 0.
			JSONObject actionData = object.getJSONObject("action_data");

			liked = actionData.getInt("liked");
			countLike = actionData.getInt("count_like");
			commented = actionData.getInt("commented");
			countComment = actionData.getInt("count_comment");

			// Share values are optional: a missing or null entry keeps the count at 0.
			if (!actionData.isNull("shared"))
				shared = actionData.getInt("shared");

			if (!actionData.isNull("count_share"))
				countShare = actionData.getInt("count_share");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVimeoUrl() {
		return this.vimeoUrl;
	}

	public String getYoutubeUrl() {
		return this.youtubeUrl;
	}

	public String getMediaUrl() {
		return this.mediaUrl;
	}

	public String getDate() {
		return this.dateFormatted;
	}

	/**
	 * Rebuilds items from a Parcel through the positional constructor above.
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order here is the read order of the Parcel constructor; keep both in step.
		out.writeString(idConnect);
		out.writeString(activityId);
		out.writeString(labelUser);
		out.writeString(imageUser);
		out.writeString(action);
		out.writeString(photo);
		out.writeString(latitude);
		out.writeString(longitude);
		out.writeString(publication);
		out.writeString(mediaType);
		out.writeString(labelConnect);
		out.writeString(imageConnect);
		out.writeString(dateFormatted);

		out.writeInt(liked);
		out.writeInt(countLike);
		out.writeInt(commented);
		out.writeInt(countComment);
		out.writeInt(shared);
		out.writeInt(countShare);

		out.writeString(userId);

		// Typed lists are written with their element types' own Parcelable code and read back with
		// the matching CREATOR.
		out.writeTypedList(listInterests);
		out.writeTypedList(listFriends);
		out.writeTypedList(listLocations);

		out.writeString(videoTitle);
		out.writeString(videoDescription);
		out.writeString(videoPreview);

		out.writeString(question);
		out.writeStringList(listPropositions);
		out.writeString(campaignId);

		// Encodes each Boolean as one byte: null as 0, true as 1, false as 2. For example, check
		// == false writes 2 and reads back as false.
		out.writeByte((byte) (read == null ? 0 : read ? 1 : 2));
		out.writeByte((byte) (check == null ? 0 : check ? 1 : 2));
		out.writeByte((byte) (check2 == null ? 0 : check2 ? 1 : 2));

		out.writeString(titleSponsored);
		out.writeString(contentSponsored);
		out.writeString(photoSponsored);

		out.writeString(youtubeUrl);
		out.writeString(vimeoUrl);
		out.writeString(mediaUrl);
	}
}
