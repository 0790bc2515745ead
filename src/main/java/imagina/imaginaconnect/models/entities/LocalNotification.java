/*
 * Records a notification tied to a beacon identified by major and minor strings, with its sent
 * state, distance, creation date and an excluded flag. JSON-built entries are stamped with the
 * current time and marked not excluded. The two-string constructor makes an excluded entry that
 * holds only major, minor and the date. Fields are boxed, so the getters that return primitives
 * unbox them and throw NullPointerException on a field that was never set.
 */
package imagina.imaginaconnect.models.entities;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {

    /**
     * A separate id from notificationId, set only through setId; no constructor assigns it.
     */
    private Integer id;
    private Integer notificationId;
    private String content;
    private String major;
    private String minor;
    /**
     * isSent() unboxes this, so calling it on an entry from the default or major/minor constructor
     * throws NullPointerException.
     */
    private Boolean isSent;
    private Double distance;
    private Date date;
    private Boolean excluded;

    public LocalNotification() {
    }

    public LocalNotification(int idNotification, String content, String major, String minor, boolean isSent, Double distance, Date date, boolean excluded) {
        this.notificationId = idNotification;
        this.content = content;
        this.major = major;
        this.minor = minor;
        this.isSent = isSent;
        this.distance = distance;
        this.date = date;
        this.excluded = excluded;
    }

    /**
     * Stores the JSON "module" value as content. is_sent is read as text and counts as sent only
     * when that text is "1", so a JSON true gives false. Any missing key throws, leaving the later
     * fields null.
     */
    public LocalNotification(JSONObject object) {
        try {
            this.notificationId = object.getInt("id");
            this.content = object.getString("module");
            this.major = object.getString("major");
            this.minor = object.getString("minor");
            this.isSent = object.getString("is_sent").equals("1");
            this.distance = object.getDouble("distance");
            this.date = Calendar.getInstance().getTime();
            this.excluded = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the beacon as excluded; notificationId, isSent and distance stay null.
     */
    public LocalNotification(String major, String minor) {
        this.major = major;
        this.minor = minor;
        this.date = Calendar.getInstance().getTime();
        this.excluded = true;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    /**
     * Gett0rs / Setters
     **/
    public int getIdNotification() {
        // Returns the same value as getNotificationId, but unboxed to int, so it throws when
        // notificationId is null.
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

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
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

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }


}
