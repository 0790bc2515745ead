/*
 * Represents an entry in the notification center, either parsed from JSON or created locally for a
 * module or a map point. The JSON constructor guards each key with isNull, so absent or null
 * values keep the field defaults. The two factories use the private no-argument constructor and
 * mark the result as an unread, unseen module notification.
 */
package imagina.imaginaconnect.models.entities.notification_center;

import android.content.Context;

import imagina.imaginaconnect.models.entities.module.map.MapPoint;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.LocalizationHelperKt;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	public int id;
	public String title;
	public String content;
	public int itemId;
	/**
	 * Stays 0 when the JSON has no location_id or the notification comes from a map point.
	 */
	public int locationId = 0;
	public String itemType;
	private String itemTypeAdditional;
	public String image;
	public String typeIcon;
	public boolean isSeen;
	public boolean isRead;
	private String dateFormatted;
	public int has_follow;

	private Notification() { }

	public Notification(JSONObject jsonObject) {
		try {
			if(!jsonObject.isNull("id"))
				id = jsonObject.getInt("id");
			if(!jsonObject.isNull("title"))
				title = jsonObject.getString("title");
			if(!jsonObject.isNull("content"))
				content = jsonObject.getString("content");
			if(!jsonObject.isNull("item_id"))
				itemId = jsonObject.getInt("item_id");
			if(!jsonObject.isNull("item_type"))
				itemType = jsonObject.getString("item_type");
			if(!jsonObject.isNull("image"))
				image = jsonObject.getString("image");
			if(!jsonObject.isNull("type_icon"))
				typeIcon = jsonObject.getString("type_icon");
			// optString yields an empty string rather than null when date_formatted is absent.
			dateFormatted = jsonObject.optString("date_formatted");
			if(!jsonObject.isNull("is_seen"))
				isSeen = jsonObject.getInt("is_seen") == 1;
			if(!jsonObject.isNull("is_read"))
				isRead = jsonObject.getInt("is_read") == 1;
			if(!jsonObject.isNull("has_follow"))
			    has_follow = jsonObject.getInt("has_follow");
			if(!jsonObject.isNull("location_id"))
				locationId = jsonObject.getInt("location_id");

			itemTypeAdditional = jsonObject.optString("item_type_additional");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the date null, unlike the map point factory, which stamps the current time.
	 */
	public static Notification createLocalNotification(Module module, String labelNotif) {
		Notification notification = new Notification();

		notification.title = module.title;
		notification.content = labelNotif;
		notification.itemType = "module";
		notification.itemId = module.id;
		notification.isRead = false;
		notification.isSeen = false;
		notification.locationId = module.locationId;
		notification.image = module.image;

		return notification;
	}

	public static Notification createLocalNotification(Context context, MapPoint mapPoint) {
		Notification notification = new Notification();

		notification.title = mapPoint.getNotificationTitle();
		notification.content = mapPoint.getDescription();
		notification.itemType = "module";
		// The module id is cast to int to fit itemId.
		notification.itemId = (int)mapPoint.getModuleId();
		notification.image = mapPoint.getImage();
		notification.isRead = false;
		notification.isSeen = false;
		notification.setDateFormatted(context, new Date());

		return notification;
	}

	private void setDateFormatted(Context context, Date date) {
		// Formats with the pattern year-month-day and 24-hour time, using the locale that
		// getLocaleOrDefault returns for the given context.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocalizationHelperKt.getLocaleOrDefault(context));
		
		dateFormatted = simpleDateFormat.format(date);
	}

	/**
	 * Empty after parsing JSON without date_formatted, and null for a module-based local
	 * notification.
	 */
	public String getDate() { return dateFormatted; }

	public String getItemTypeAdditional() { return itemTypeAdditional; }
}
