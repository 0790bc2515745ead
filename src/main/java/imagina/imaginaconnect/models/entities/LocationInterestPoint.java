/*
 * Describes a point of interest within a location. It is parsed from JSON, with defaults for
 * missing keys, and holds its beacons, zone details, tags and module id. Two static comparators
 * sort lists by distance or by display position, and getStrings gives SearchView the title and
 * tags to filter on. Unlike the other keys, position is read without a null check, so a missing
 * position throws; because the try block stops there, beacons, zone, tags and module id then keep
 * their defaults.
 */
package imagina.imaginaconnect.models.entities;

import imagina.imaginaconnect.ressources.classes.SearchView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationInterestPoint implements SearchView.Searchable {

    /**
     * Attributs
     **/
    public LabelLocation label;
    public int id = 0;
    public int locationId = 0;
    public int pointId = 0;
    public int ibeaconId = 0;
    public String title = "";
    public String description = "";
    public int distance = 0;
    public Double proximity = 0.0;
    public ArrayList<String> listProximity = new ArrayList<>();
    public String latitude = "";
    public String longitude = "";
    public int zone = 4;
    public double proximityAverage = 4;
    public double accuracyAverage = 4;
    public ArrayList<String> listTags = new ArrayList<>();

    public int zoneDemo = 0;
    public ArrayList<ImaginaBeacon> listImaginaBeacons = new ArrayList<>();
    /**
     * Holds the zone's id, read with getDouble from the nested zone object.
     */
    public double zoneId = 0;
    public String zoneLabel = "";
    public boolean zoneHidden = false;

    public int moduleId = 0;
    public String image;


    public int position; // Correspond à l'ordre d'affichage

    /**
     * Constructors
     **/
    public LocationInterestPoint() {
    }

    /**
     * Latitude and longitude are kept as strings here, as they are in the JSON constructor.
     */
    public LocationInterestPoint(int id, int idLocation, int idPOI, int idBeacon, String latitude, String longitude) {
        this.id = id;
        this.locationId = idLocation;
        this.pointId = idPOI;
        this.ibeaconId = idBeacon;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationInterestPoint(JSONObject object) {
        try {
            if (!object.isNull("id"))
                this.id = object.getInt("id");

            if (!object.isNull("location_id"))
                this.locationId = object.getInt("location_id");

            if (!object.isNull("ibeacon_id"))
                this.ibeaconId = object.getInt("ibeacon_id");

            if (!object.isNull("title"))
                this.title = object.getString("title");

            if (!object.isNull("description"))
                this.description = object.getString("description");

            if (!object.isNull("image"))
                this.image = object.getString("image");

            if (!object.isNull("latitude"))
                this.latitude = object.getString("latitude");

            if (!object.isNull("longitude"))
                this.longitude = object.getString("longitude");

            if (!object.isNull("zone_demo"))
                this.zoneDemo = object.getInt("zone_demo");

            if (!object.isNull("distance"))
                this.distance = object.getInt("distance");

            // Required key: without it, parsing ends here and every field parsed below keeps its
            // default.
            this.position = object.getInt("position");

            if (!object.isNull("beacons")) {
                JSONArray arrayBeacons = object.getJSONArray("beacons");
                for (int i = 0; i < arrayBeacons.length(); i++) {
                    JSONObject jObjectBeacon = arrayBeacons.getJSONObject(i);
                    ImaginaBeacon imaginaBeacon = new ImaginaBeacon(jObjectBeacon);
                    this.listImaginaBeacons.add(imaginaBeacon);
                }
            }

            // The zone object must contain id, label and is_hidden; only is_hidden equal to 1
            // hides the zone. A missing entry throws and skips tags and module_id.
            if (!object.isNull("zone")) {
                JSONObject objectZone = object.getJSONObject("zone");
                this.zoneId = objectZone.getDouble("id");
                this.zoneLabel = objectZone.getString("label");
                this.zoneHidden = objectZone.getInt("is_hidden") == 1;
            }

            // Each tag is appended as text; getString turns non-string values such as numbers into
            // their string form.
            if (!object.isNull("tags")) {
                JSONArray arrayTags = object.getJSONArray("tags");
                for (int i = 0; i < arrayTags.length(); i++) {
                    this.listTags.add(arrayTags.getString(i));
                }
            }

            if (!object.isNull("module_id"))
                this.moduleId = object.getInt("module_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ascending by distance, so a point at 30 sorts before one at 120. Integer.compare avoids the
     * overflow that subtracting two ints could cause.
     */
    public static Comparator<LocationInterestPoint> comparatorByGeolocalization = (b1, b2) -> Integer.compare(b1.distance, b2.distance);
    /**
     * Ascending by position, the display order that the JSON constructor reads.
     */
    public static Comparator<LocationInterestPoint> comparatorByPosition = (b1, b2) -> Integer.compare(b1.position, b2.position);

    @Override
    public List<String> getStrings() {
        // The title comes first, then all tags. Since title defaults to "", the list always has at
        // least one entry.
        List<String> results = new ArrayList<String>();
        results.add(this.title);
        results.addAll(this.listTags);
        return results;
    }
}
