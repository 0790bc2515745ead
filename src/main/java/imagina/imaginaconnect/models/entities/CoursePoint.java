/*
 * Builds one course point on a map from a JSON object, copying each key that is present and not
 * null into a public field; any key that is absent keeps its default. All keys are read in a
 * single try block, so a JSONException from a key of the wrong type stops all later keys from
 * being read, and those fields keep their defaults. Nested beacon entries become ImaginaBeacon
 * objects. The favorite is built last, so it receives the module id that has already been parsed,
 * and getFavorite returns it through the FavoriteItem interface.
 */
package imagina.imaginaconnect.models.entities;

import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePoint implements FavoriteItem {

    /**
     * Attributs
     **/
    public int id;
    /**
     * In the JSON constructor this is true only when is_checked is exactly 1, so a value of 0 or 2
     * gives false.
     */
    public boolean isChecked;
    public double latitude;
    public double longitude;
    public String image;
    public String imageChecked;
    public String itemType;
    public int itemId;
    public int moduleId;
    public String moduleTitle;
    public String moduleImage;
    /**
     * The defaults here (false, and 0 for both zoom levels) are kept whenever the matching JSON
     * key is missing or null.
     */
    public boolean isSent = false;
    public int fromZoomLevel = 0;
    public int toZoomLevel = 0;
    public String notificationTitle;
    public String layerId;
    public String sourceId;
    /**
     * Null for objects built with the other constructors; the JSON constructor sets it to an empty
     * list before reading "beacons".
     */
    public List<ImaginaBeacon> imaginaBeacons;
    public int indexBeacon;
    private Favorite favorite;

    /**
     * Constructeurs
     **/
    public CoursePoint() {
    }

    /**
     * Leaves imageChecked, the module fields, the zoom levels, the beacon list and the favorite
     * unset, so they stay null or zero.
     */
    public CoursePoint(int id, boolean isChecked, double latitude, double longitude, String image, String itemType, int itemId) {
        this.id = id;
        this.isChecked = isChecked;
        this.latitude = latitude;
        this.longitude = longitude;
        this.image = image;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public CoursePoint(JSONObject object) {
        System.out.println("[COURSEPOINT] object: " + object);
        try {
            if (!object.isNull("id"))
                this.id = object.getInt("id");

            // getInt throws on a non-numeric value, and that would skip every key after this one.
            if (!object.isNull("is_checked"))
                this.isChecked = (object.getInt("is_checked") == 1);

            if (!object.isNull("latitude"))
                this.latitude = object.getDouble("latitude");

            if (!object.isNull("longitude"))
                this.longitude = object.getDouble("longitude");

            if (!object.isNull("image"))
                this.image = object.getString("image");

            if (!object.isNull("item_type"))
                this.itemType = object.getString("item_type");

            if (!object.isNull("item_id"))
                this.itemId = object.getInt("item_id");

            // Falls back to image, so this must run after image is parsed; if both keys are
            // missing, both fields stay null.
            if (!object.isNull("image_checked"))
                this.imageChecked = object.getString("image_checked");
            else {
                this.imageChecked = image;
            }

            if (!object.isNull("module_id"))
                this.moduleId = object.getInt("module_id");

            if (!object.isNull("module_image"))
                this.moduleImage = object.getString("module_image");

            if (!object.isNull("module_title"))
                this.moduleTitle = object.getString("module_title");

            System.out.println("[COURSEPOINT] is_sent before: " + this.isSent + ", null? " + object.isNull("is_sent"));
            if (!object.isNull("is_sent")) {
                // getBoolean takes a JSON boolean or a "true"/"false" string; a numeric 1 throws
                // and aborts parsing of all later keys.
                this.isSent = (object.getBoolean("is_sent"));
                System.out.println("[COURSEPOINT] is_sent if: " + this.isSent);
            }

            System.out.println("[COURSEPOINT] is_sent after: " + this.isSent);

            // Created before "beacons" is checked, so callers get an empty list rather than null
            // when the key is missing.
            this.imaginaBeacons = new ArrayList<>();
            if (!object.isNull("beacons")) {
                JSONArray arrayBeacons = object.getJSONArray("beacons");
                for (int i = 0; i < arrayBeacons.length(); i++) {
                    JSONObject itemBeacon = arrayBeacons.getJSONObject(i);
                    this.imaginaBeacons.add(new ImaginaBeacon(itemBeacon));
                }
            }

            if (!object.isNull("notification_title"))
                this.notificationTitle = object.getString("notification_title");

            if (!object.isNull("from_zoom_level"))
                this.fromZoomLevel = object.getInt("from_zoom_level");

            if (!object.isNull("to_zoom_level"))
                this.toZoomLevel = object.getInt("to_zoom_level");

            // Placed after module_id so the favorite gets the parsed module id; if an earlier key
            // throws, this line is skipped and favorite stays null.
            this.favorite = Favorite.createFavorite(object, moduleId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters / Setters
     **/

    @Override
    public Favorite getFavorite() {
        // Null for points built with the other constructors or when JSON parsing failed before the
        // favorite was built.
        return this.favorite;
    }

}
