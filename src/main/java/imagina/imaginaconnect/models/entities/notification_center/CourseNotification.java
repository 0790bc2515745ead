/*
 * Holds a course notification tied to a set of beacons, built from JSON whose text can be kept in
 * data. The single-argument JSON constructor expects every key and stops at the first missing one.
 * The two-argument constructor reads each key only when present and falls back to the supplied
 * course id. The static helpers parse each notification's data string back into a
 * CourseNotification and match it on course id and beacon id.
 */
package imagina.imaginaconnect.models.entities.notification_center;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseNotification {
	/**
	 * These defaults give a notification built with the empty constructor id 0, empty data and its
	 * creation time.
	 */
	public Integer id = 0;
	public String data = "";
	public Date dateUpdate = new Date();

	public int courseId = 0;
	public boolean isSent = false;
	public String title;
	public Integer _id;
	public final ArrayList<ImaginaBeacon> listImaginaBeacons = new ArrayList<>();
	public boolean excluded = false;

	/**
	 * Position in listImaginaBeacons of the beacon matched in getCourseNotificationFromBeacon; 0
	 * otherwise.
	 */
	public int indexBeacon = 0;


	public CourseNotification() {
	}

	public CourseNotification(int id, String data, Date dateUpdate) {
		this.id = id;
		this.data = data;
		this.dateUpdate = dateUpdate;
	}

	/**
	 * Reads id, title, is_sent, course_id and beacons in that order with throwing getters; a
	 * missing key ends parsing there, so for example no "course_id" leaves courseId 0 and the
	 * beacon list empty.
	 */
	public CourseNotification(JSONObject response) {
		try {
			JSONObject object = response;
			id = object.getInt("id");
			title = object.getString("title");

			// Only an integer 1 counts as sent; 0 or any other number gives false.
			isSent = object.getInt("is_sent") == 1;

			courseId = object.getInt("course_id");

			JSONArray arrayChilds = object.getJSONArray("beacons");
			for (int i = 0; i < arrayChilds.length(); i++) {
				JSONObject childObject = arrayChilds.getJSONObject(i);

				ImaginaBeacon beacon = new ImaginaBeacon(childObject);
				listImaginaBeacons.add(beacon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public CourseNotification(JSONObject jsonObject, int idCourse) {
		try {
			if(!jsonObject.isNull("id"))
				id = jsonObject.getInt("id");
			if(!jsonObject.isNull("notification_title"))
				title = jsonObject.getString("notification_title");
			if(!jsonObject.isNull("beacons")) {
				JSONArray array = jsonObject.getJSONArray("beacons");

				for (int i = 0; i < array.length(); i++)
					listImaginaBeacons.add(new ImaginaBeacon(array.getJSONObject(i)));
			}
			// The payload's own course_id wins; idCourse is used only when the key is missing or
			// null.
			if(!jsonObject.isNull("course_id"))
				courseId = jsonObject.getInt("course_id");
			else
				courseId = idCourse;
			if(!jsonObject.isNull("is_sent"))
				isSent = jsonObject.getInt("is_sent") == 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	////	GETTER STATIC

	public static boolean isCurrentCourse(int courseId, int beaconId) {
		// True only when a beacon matches the course and the notification found by beacon id alone
		// also belongs to that course.
		return isBeaconNotificationExist(courseId, beaconId) && CourseNotification.getCourseNotificationFromBeacon(beaconId).courseId == courseId;
	}

	public static ArrayList<CourseNotification> getCourseNotificationsFromCourse(int currentCourse) {
		ArrayList<CourseNotification> listNotificationsFromCourse = new ArrayList<>();

		ArrayList<CourseNotification> listNotifications = new ArrayList<>();

		for (CourseNotification notification : listNotifications) {
			try {
				JSONObject object = new JSONObject(notification.data);
				CourseNotification note = new CourseNotification(object);

				if (note.courseId == currentCourse) {
					// The parsed note keeps the raw data string so it can be stored or parsed
					// again.
					note.data = notification.data;
					listNotificationsFromCourse.add(note);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return listNotificationsFromCourse;
	}

    public static CourseNotification getCourseNotificationFromBeacon(int iBeaconId) {
	    ArrayList<CourseNotification> listNotifications = new ArrayList<>();

	    for(CourseNotification notification : listNotifications) {
            try {
                JSONObject object = new JSONObject(notification.data);
                CourseNotification note = new CourseNotification(object);
	            note.data = notification.data;

                for(int i = 0; i < note.listImaginaBeacons.size(); i++)
                    if(note.listImaginaBeacons.get(i).iBeaconId == iBeaconId) {
                        // Records which beacon matched before returning the first notification
                        // that contains it.
                        note.indexBeacon = i;

                        return note;
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

	    return new CourseNotification();
    }

    public static boolean isBeaconNotificationExist(int courseId, int beaconId) {
        ArrayList<CourseNotification> listNotifications = new ArrayList<>();

        for (CourseNotification notification : listNotifications) {
            try {
                JSONObject object = new JSONObject(notification.data);
                CourseNotification note = new CourseNotification(object);

                for (ImaginaBeacon imaginabeacon : note.listImaginaBeacons)
                    if (imaginabeacon.iBeaconId == beaconId && note.courseId == courseId)
                        return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
