package imagina.imaginaconnect.models.entities.content_type.module_map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a Marker Entity inside of a map
 */
public class MarkerEntity extends AbstractMapElementEntity {

    /** Description about the marker*/
    private String description;
    /** Latitude of the marker*/
    private double latitude;
    /** Longitude of the marker*/
    private double longitude;
    /** Image's marker associated to the marker*/
    private String imageUrl;
    /**
     * Image's selected marker associated to the marker
     * <p>
     * Used to detect when a marker is clicked
     *
     * @see #isClickable()
     */
    private String imageSelectedUrl;
    /**
     * Search Image's selected marker associated to the marker
     * <p>
     * Used to detect when a marker is found in Search
     *
     * @see #getSearchableFields()
     */
    private String imageSearchUrl;
    /** Image's marker identifier */
    private String imageId;
    /** Image's marker selected identifier */
    private String imageSelectedId;
    /** Image's marker searched identifier */
    private String imageSearchId;
    /** If this entity is ready to be converted to geojson object */
    private boolean ready;

    /**
     * Constructor
     * @param object json object containing all data about the marker
     * @throws JSONException throws JSONException if parsing fails
     */
    public MarkerEntity(JSONObject object) throws JSONException {
        // The base constructor runs first, so shared fields and searchable fields are set before
        // the marker fields.
        super(object);

        if (!object.isNull("description")) {
            // This field hides the base description. The base reads it with optString (empty when
            // missing), but getDescription returns this one, which stays null when the key is
            // missing.
            this.description = object.getString("description");
        }

        if (!object.isNull("latitude")) {
            // 0 when missing, so a marker without coordinates sits at 0, 0.
            this.latitude = object.getDouble("latitude");
        }

        if (!object.isNull("longitude")) {
            this.longitude = object.getDouble("longitude");
        }

        if (!object.isNull("marker_image")) {
            this.imageUrl = object.getString("marker_image");
        }

        if (!object.isNull("marker_image_checked")) {
            this.imageSelectedUrl = object.getString("marker_image_checked");
        }

        // An empty string when missing, unlike the two image URLs above, which stay null.
        this.imageSearchUrl = object.optString("marker_image_search");
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Gets the latitude of the marker
     * @return marker's latitude
     */
    public double getMLatitude() {
        return this.latitude;
    }

    /**
     * Gets the longitude of the marker
     * @return marker's longitude
     */
    public double getMLongitude() {
        return this.longitude;
    }

    /**
     * Gets marker's image url
     * @return marker's image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Gets marker's selected image url
     * @return marker's image url
     */
    public String getImageSelectedUrl() {
        return imageSelectedUrl;
    }

    /**
     * Gets marker's image search url
     * @return marker's image url
     */
    public String getImageSearchUrl() {
        return imageSearchUrl;
    }

    /**
     * Gets marker's image identifier
     * @return marker's image identifier
     */
    public String getImageId() {
        // Not read from JSON; null until setImageId is called.
        return imageId;
    }

    /**
     * Sets marker's image identifier
     * @param imageId marker's image identifier to set
     */
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * Gets marker's image selected identifier
     * @return marker's image selected identifier
     */
    public String getImageSelectedId() {
        return imageSelectedId;
    }

    /**
     * Sets marker's image selected identifier
     * @param imageSelectedId marker's image selected identifier to set
     */
    public void setImageSelectedId(String imageSelectedId) {
        this.imageSelectedId = imageSelectedId;
    }

    /**
     * Gets marker's search image identifier
     * @return marker's search image identifier
     */
    public String getImageSearchId() {
        return imageSearchId;
    }

    /**
     * Sets marker's search image identifier
     * @param imageSearchId marker's search image identifier to set
     */
    public void setImageSearchId(String imageSearchId) {
        this.imageSearchId = imageSearchId;
    }

    /**
     * Gets if marker's entity is ready
     * @return true if entity is ready to be converted to geojson | false otherwise
     */
    public boolean isReady() {
        // Not read from JSON; false until setReady(true) is called.
        return ready;
    }

    /**
     * Sets if marker's entity is ready
     * @param ready true when the entity is ready to be converted to geojson
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
