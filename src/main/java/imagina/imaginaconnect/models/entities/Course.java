/*
 * Builds a course from JSON: its id, title, icon, raw directions object, ordered list of
 * CoursePoint entries, and a Configurations block. That block holds display switches, a
 * description, duration, distance and beacon regions. The constructor first unwraps optional
 * "result" and "contents" wrappers, then reads each key; Configurations in turn parses its nested
 * objects and the "uuid" array. A JSONException anywhere ends parsing early and leaves the
 * remaining members at their defaults.
 */
package imagina.imaginaconnect.models.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course {
    public int id;
    public String title;
    public String icon;
    public boolean selected = false;
    public final ArrayList<CoursePoint> listPoints = new ArrayList<>();
    /**
     * The default block is kept when the response has no configurations or when parsing stops
     * before reaching them.
     */
    private Configurations configurations = new Configurations();

    /**
     * Kept as raw JSON and set only when directions is an object.
     */
    public JSONObject direction;

    public Course(JSONObject courseObj) {
        try {
            // Unwraps up to two levels in this order, so {"result":{"contents":{"id":5}}} and
            // {"id":5} both yield id 5; a contents wrapper at the top level is also unwrapped when
            // result is absent.
            if (!courseObj.isNull("result")) courseObj = courseObj.getJSONObject("result");
            if (!courseObj.isNull("contents")) courseObj = courseObj.getJSONObject("contents");

            if (!courseObj.isNull("id")) this.id = courseObj.getInt("id");
            if (!courseObj.isNull("title")) this.title = courseObj.getString("title");
            if (!courseObj.isNull("icon")) this.icon = courseObj.getString("icon");
            // get is reached only for a non-null key; an array or string value is skipped rather
            // than failing, and direction stays null.
            if (!courseObj.isNull("directions") && courseObj.get("directions") instanceof JSONObject) {
                this.direction = courseObj.getJSONObject("directions");
            }

            // Points keep the array's order; an element that is not an object throws and ends
            // parsing, and the points added so far are kept.
            if (!courseObj.isNull("points")) {
                JSONArray pointsJA = courseObj.getJSONArray("points");
                System.out.println("[COURSE] points length: " + pointsJA.length());
                for (int i = 0; i < pointsJA.length(); i++) {
                    JSONObject pointObj = pointsJA.getJSONObject(i);
                    System.out.println("[COURSE] current point n°" + i + ": " + pointObj);
                    listPoints.add(new CoursePoint(pointObj));
                }
            }

            if (!courseObj.isNull("configurations")) {
                // Assigned only after the whole block parses, so a failure inside it keeps the
                // default configuration.
                configurations = new Configurations(courseObj.getJSONObject("configurations"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Configurations {
        private boolean displayMap = false, displayCurrentPosition = false,
                displayDurationButton = false, displayDistanceButton = false;

        private String description, courseDuration, courseDistance;

        private boolean displayInfoButton = true;
        private final ArrayList<RegionBeacons> regionBeacons = new ArrayList<>();


        private Configurations() {
        }

        /**
         * Switches become true only for an integer 1, and optInt reads a missing key as 0.
         * description becomes an empty string rather than null when absent. Duration and distance
         * are objects shaped like {"is_display":1,"value":"..."}; when one is missing, its button
         * stays off and its value stays null.
         */
        private Configurations(JSONObject jsonObject) throws JSONException {
            displayMap = jsonObject.optInt("display_map") == 1;
            displayCurrentPosition = jsonObject.optInt("display_current_position") == 1;
            description = jsonObject.optString("description");

            JSONObject durationJo = jsonObject.optJSONObject("duration");
            if(durationJo != null) {
                displayDurationButton = durationJo.optInt("is_display") == 1;
                courseDuration = durationJo.optString("value");
            }

            JSONObject distanceJo = jsonObject.optJSONObject("distance");
            if(distanceJo != null) {
                displayDistanceButton = distanceJo.optInt("is_display") == 1;
                courseDistance = distanceJo.optString("value");
            }

            // Each uuid element must be an object; a non-object throws out of this constructor, so
            // the enclosing Course keeps its default configuration.
            JSONArray uuidJa = jsonObject.optJSONArray("uuid");
            if(uuidJa != null) {
                for(int i=0; i<uuidJa.length(); i++)
                    regionBeacons.add(new RegionBeacons(uuidJa.getJSONObject(i)));
            }
        }

        public String getDescription() {
            return description;
        }

        public boolean isDisplayCurrentPosition() {
            return displayCurrentPosition;
        }

        public boolean isDisplayMap() {
            return displayMap;
        }

        public boolean isDisplayDurationButton() {
            return displayDurationButton;
        }

        public String getCourseDuration() {
            return courseDuration;
        }

        public boolean isDisplayDistanceButton() {
            return displayDistanceButton;
        }

        public String getCourseDistance() {
            return courseDistance;
        }

        public boolean isDisplayInfoButton() {
            return displayInfoButton;
        }

        public ArrayList<RegionBeacons> getRegionBeacons() {
            return regionBeacons;
        }
    }

    public Configurations getConfigurations() {
        return configurations;
    }
}
