/*
 * Holds a notification keyed by major and minor strings, with its content, distance, sent and
 * excluded flags and a timestamp. It is filled from a JSON object, from stored values through the
 * full constructor, or as an excluded marker from just major and minor. Setters let callers update
 * it afterwards.
 */
package imagina.imaginaconnect.models.entities.notification_center;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {
	private Integer notificationId;
	private String content;
	private String major;
	private String minor;
	private Boolean isSent;
	private Date date;
	private Boolean excluded;
	private Double distance;
	private Integer id;

	public LocalNotification() {
	}

	public LocalNotification(int idNotification, String content, String major, String minor, boolean wasSent, Double distance, Date date, boolean excluded) {
		this.notificationId = idNotification;
		this.content = content;
		this.major = major;
		this.minor = minor;
		this.isSent = wasSent;
		this.distance = distance;
		this.date = date;
		this.excluded = excluded;
	}

	/**
	 * The content comes from the "module" key, and is_sent is read as a string, so only the text
	 * "1" marks it sent. A missing key stops parsing there and leaves the date and excluded flag
	 * unset along with the later fields.
	 */
	public LocalNotification(JSONObject response) {
		try {
			notificationId = response.getInt("id");
			content = response.getString("module");
			major = response.getString("major");
			minor = response.getString("minor");
			isSent = response.getString("is_sent").equals("1");

			distance = response.getDouble("distance");

			date = Calendar.getInstance().getTime();
			excluded = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a marker that is excluded from the start and stamped with the current time; id,
	 * content, distance and the sent flag stay null.
	 */
	public LocalNotification(String major, String minor) {
		this.major = major;
		this.minor = minor;
		date = Calendar.getInstance().getTime();
		excluded = true;
	}

	public Integer getNotificationId() {
		return notificationId;
	}

	public int getIdNotification() {
		return notificationId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) { this.isSent = isSent; }

	public void setNotificationId(int idNotification) {
		this.notificationId = idNotification;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setId(Integer id) {this.id = id;}

	public Integer getId() {return id;}
}
