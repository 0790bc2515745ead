/*
 * Describes a notification tied to a course and to a list of ImaginaBeacon entries, with a raw
 * data string, an update date, and flags for the sent and excluded states. It can be created
 * empty, from stored id, data and date values, or parsed from JSON by either of two constructors.
 * One constructor is strict and reads a notification object; the other tolerates missing keys in
 * course data and falls back to a given course id.
 */
package imagina.imaginaconnect.models.entities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseNotification {
	/**
	 * Boxed and left null by every constructor, whereas id defaults to 0.
	 */
	public Integer _id;
	public Integer id = 0;
	/**
	 * Defaults to an empty string and is set only by the stored-value constructor or by callers.
	 */
	public String data = "";
	public Date dateUpdate = new Date();
	public String title;
	public final ArrayList<ImaginaBeacon> listImaginaBeacons = new ArrayList<>();
	public boolean isSent = false;
	public int courseId = 0;
	/**
	 * Position of a matched beacon within listImaginaBeacons; stays 0 unless it is set.
	 */
	public int indexBeacon = 0;
	public boolean excluded = false;


	public CourseNotification() {

	}

	public CourseNotification(int id, String data, Date dateUpdate) {
		this.id = id;
		this.data = data;
		this.dateUpdate = dateUpdate;
	}

	/**
	 * Strict parse: id, title, is_sent, course_id and beacons are all required and are read in
	 * that order with get methods that throw on a missing key. On failure the exception is printed
	 * and the members read so far are kept; for example, a missing course_id leaves courseId at 0
	 * and no beacons.
	 */
	public CourseNotification(JSONObject notificationObj) {
		try {
			this.id = notificationObj.getInt("id");
			this.title = notificationObj.getString("title");
			// The notification counts as sent only when is_sent equals 1.
			this.isSent = notificationObj.getInt("is_sent") == 1;
			this.courseId = notificationObj.getInt("course_id");

			JSONArray beaconArr = notificationObj.getJSONArray("beacons");
			for (int i = 0; i < beaconArr.length(); i++) {
				JSONObject beaconEntity = beaconArr.getJSONObject(i);
				listImaginaBeacons.add(new ImaginaBeacon(beaconEntity));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tolerant parse: every key is optional, and the title comes from notification_title rather
	 * than title.
	 */
	public CourseNotification(JSONObject data, int courseId) {
		try {
			if (!data.isNull("id"))
				this.id = data.getInt("id");

			if (!data.isNull("notification_title"))
				this.title = data.getString("notification_title");

			if (!data.isNull("beacons")) {
				JSONArray beaconArr = data.getJSONArray("beacons");
				for (int i = 0; i < beaconArr.length(); i++) {
					JSONObject beaconObj = beaconArr.getJSONObject(i);
					listImaginaBeacons.add(new ImaginaBeacon(beaconObj));
				}
			}


			// The JSON value wins over the argument: with no course_id key and 7 passed in,
			// courseId is 7. A failure while reading beacons skips this step, leaving courseId at
			// 0 even when an argument was given.
			if (!data.isNull("course_id")) {
				this.courseId = data.getInt("course_id");
			} else {
				this.courseId = courseId;
			}


			// isSent stays false unless is_sent is present and equal to 1.
			if (!data.isNull("is_sent")) {
				this.isSent = data.getInt("is_sent") == 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isCurrentCourse(int courseId, int beaconId) {

		return isBeaconNotificationExist(courseId, beaconId) && getCourseNotificationFromBeacon(beaconId).courseId == courseId;

	}

	/**
	 * return list of course notifications from course
	 */
	public static ArrayList<CourseNotification> getCourseNotificationsFromCourse(int courseId) {
		ArrayList<CourseNotification> list = new ArrayList<>();
		ArrayList<CourseNotification> notifications = new ArrayList<>();
		for (CourseNotification notification : notifications) {

			try {
				JSONObject notificationRoot = new JSONObject(notification.data);
				CourseNotification courseNotification = new CourseNotification(notificationRoot);

				if (courseNotification.courseId == courseId) {
					courseNotification.data = notification.data;
					list.add(courseNotification);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return list;
	}

	public static CourseNotification getCourseNotificationFromBeacon(int beaconId) {
		ArrayList<CourseNotification> notifications = new ArrayList<>();

		for (CourseNotification notification : notifications) {

			try {
				JSONObject notificationRoot = new JSONObject(notification.data);
				CourseNotification courseNotification = new CourseNotification(notificationRoot);

				courseNotification.data = notification.data;

				for (int i = 0; i < courseNotification.listImaginaBeacons.size(); i++) {
					if (courseNotification.listImaginaBeacons.get(i).iBeaconId == beaconId) {
						courseNotification.indexBeacon = i;
						return courseNotification;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// return an empty notification
		return new CourseNotification();
	}

	/**
	 * notification exist for the beacon ?
	 *
	 * @param beaconId Integer beaconId
	 */
	public static boolean isBeaconNotificationExist(int courseId, int beaconId) {

		ArrayList<CourseNotification> notifications = new ArrayList<>();

		for (CourseNotification notification : notifications) {

			try {
				JSONObject notificationRoot = new JSONObject(notification.data);
				CourseNotification courseNotification = new CourseNotification(notificationRoot);

				for (ImaginaBeacon beacon : courseNotification.listImaginaBeacons) {

					if (beacon.iBeaconId == beaconId && courseNotification.courseId == courseId) {
						return true;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return false;
	}
}
