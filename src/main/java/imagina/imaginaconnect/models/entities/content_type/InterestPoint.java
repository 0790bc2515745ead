/*
 * Models a map point of interest parsed from JSON and exposes it to search, beacon-based distance
 * sorting and favorites through three interfaces. The constructor assigns defaults first and
 * overwrites only the keys that are present and non-null. It then builds the favorite and the
 * normalized search terms from the parsed values. After construction, setDistance is the only way
 * to change a field.
 */
package imagina.imaginaconnect.models.entities.content_type;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.LabelLocation;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;
import imagina.imaginaconnect.ressources.utils.beacon_detection.SortBeaconDetectable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestPoint implements Searchable, SortBeaconDetectable, FavoriteItem {
    private String image, latitude, longitude, title, description, zoneLabel;
    private ArrayList<String> listTags = new ArrayList<>();
    private ArrayList<ImaginaBeacon> listImaginaBeacons = new ArrayList<>();
    /**
     * distance starts at -3 unless the JSON or setDistance replaces it; position has no default
     * and stays 0 when absent.
     */
    private int id, pointId, distance, position, moduleId, locationId;
    /**
     * Read with getDouble from the zone object; stays 0 when there is no zone.
     */
    private double zoneId;
    private LabelLocation label;
    private boolean isItineraryVisible, zoneHidden;
    private Favorite favorite;

    public InterestPoint(JSONObject jObject) {
        // Defaults are assigned before the try block, so a JSONException part-way through still
        // leaves non-null strings and lists for fields not yet read; image and label have no
        // default and stay null when absent.
        this.id = 0;
        this.locationId = 0;
        this.pointId = 0;
        this.title = "";
        this.description = "";
        this.distance = -3;
        this.latitude = "";
        this.longitude = "";
        this.listTags = new ArrayList<>();
        this.moduleId = 0;
        this.listImaginaBeacons = new ArrayList<>();
        this.zoneId = 0;
        this.zoneLabel = "";
        this.zoneHidden = false;
        this.isItineraryVisible = false;
        // Created outside the try, so getSearchableFields does not return null even when parsing
        // fails before registerSearchableFields runs.
        searchableFields = new ArrayList<>();
        try {
            if (!jObject.isNull("id")) {
                id = jObject.getInt("id");
            }
            if (!jObject.isNull("location_id")) {
                // The JSON location_id fills locationId.
                locationId = jObject.getInt("location_id");
            }
            if (!jObject.isNull("title")) {
                title = jObject.getString("title");
            }
            if (!jObject.isNull("description")) {
                description = jObject.getString("description");
            }
            if (!jObject.isNull("image")) {
                image = jObject.getString("image");
            }
            if (!jObject.isNull("latitude")) {
                latitude = jObject.getString("latitude");
            }
            if (!jObject.isNull("longitude")) {
                longitude = jObject.getString("longitude");
            }
            if (!jObject.isNull("distance")) {
                distance = jObject.getInt("distance");
            }
            if (!jObject.isNull("position")) {
                position = jObject.getInt("position");
            }
            // Each beacon object becomes an ImaginaBeacon, in array order.
            if (!jObject.isNull("beacons")) {
                JSONArray jArrayBeacons = jObject.getJSONArray("beacons");
                JSONObject jObjectBeacon;
                for (int i = 0; i < jArrayBeacons.length(); i++) {
                    jObjectBeacon = jArrayBeacons.getJSONObject(i);
                    listImaginaBeacons.add(new ImaginaBeacon(jObjectBeacon));
                }
            }
            // Inside zone, id, label and is_hidden are all required; the zone counts as hidden
            // only when is_hidden equals 1.
            if (!jObject.isNull("zone")) {
                JSONObject jObjectZone = jObject.getJSONObject("zone");
                zoneId = jObjectZone.getDouble("id");
                zoneLabel = jObjectZone.getString("label");
                zoneHidden = jObjectZone.getInt("is_hidden") == 1;
            }
            if (!jObject.isNull("tags")) {
                JSONArray jArrayTags = jObject.getJSONArray("tags");
                for (int i = 0; i < jArrayTags.length(); i++) {
                    listTags.add(jArrayTags.getString(i));
                }
            }
            if (!jObject.isNull("module_id")) {
                moduleId = jObject.getInt("module_id");
            }
            // Parsed only when label holds a JSON object; a string or number value is ignored and
            // label stays null.
            if (!jObject.isNull("label")
                    && jObject.get("label") instanceof JSONObject) {
                label = new LabelLocation(jObject.getJSONObject("label"));
            }
            if (!jObject.isNull("is_itinerary_visible")) {
                isItineraryVisible = jObject.getInt("is_itinerary_visible") == 1;
            }
            // Runs after module_id has been read because the favorite is created with moduleId;
            // this step and the next are skipped if any earlier key throws.
            favorite = Favorite.createFavorite(jObject, moduleId);
            // Called last so that title and listTags already hold their parsed values.
            registerSearchableFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isItineraryVisible() {
        return isItineraryVisible;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getZoneLabel() {
        return zoneLabel;
    }

    public LabelLocation getLabel() {
        return label;
    }

    private List<String> searchableFields;

    /**
     * Adds the normalized title first, then the normalized tags.
     */
    private void registerSearchableFields() {
        searchableFields.add(SearchEngine.normalize(title));
        searchableFields.addAll(SearchEngine.normalize(listTags));
    }

    @Override
    public List<String> getSearchableFields() {
        return searchableFields;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Replaces the value read from JSON or the -3 default.
     */
    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public double getZoneId() {
        return zoneId;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect this point.
     */
    @Override
    public List<ImaginaBeacon> getImaginaBeacons() {
        return listImaginaBeacons;
    }

    @Override
    public Favorite getFavorite() {
        return favorite;
    }
}
