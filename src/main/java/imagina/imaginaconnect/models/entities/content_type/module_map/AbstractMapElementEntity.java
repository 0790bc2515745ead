package imagina.imaginaconnect.models.entities.content_type.module_map;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.LabelLocation;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that must be implemented by all Map Element Entities. {@link MarkerEntity},{@link LineEntity},{@link PolygonEntity}...
 */
public abstract class AbstractMapElementEntity implements BeaconDetectable, Searchable, FavoriteItem {

    /** Element's id */
    private int id;
    /** Element's module id */
    private int moduleId;
    /** Element's title */
    private String title;
    /** Element's image */
    private String image;
    /** Level's id of the element */
    private int levelId;
    /** List of tags linked to the element */
    private List<String> tags = new ArrayList<>();
    /** If the element is clickable */
    private boolean isClickable = false;
    /** If the itinerary passing by the element is visible  */
    private boolean isItineraryVisible = false;
    /** If the element is disabled */
    private boolean isDisabled = false;
    /** If the element is excluded from search */
    private boolean isSearchDisabled = false;
    /** If the element is always visible */
    private boolean isAlwaysDisplayed = false;

    /** fields to search when user use search */
    private final List<String> searchableFields = new ArrayList<>();
    /** Label used to display information about the element */
    private LabelLocation label;
    /** List of beacons linked to the element. Beacons are linked to a specific zone */
    private final List<ImaginaBeacon> imaginaBeacons = new ArrayList<>();
    /** Element's Zone id */
    private double zoneId;
    /** Element's Zone label */
    private String zoneLabel;
    /** If the element's zone is hidden */
    private boolean zoneIsHidden;
    /** Favorite linked to the element */
    private final Favorite favorite;
    /** Element's notification title */
    private final String notificationTitle;
    /** Element's description */
    private final String description;


    /**
     * Constructor
     * @param object json element containing json data of the Map Element
     * @throws JSONException if json parsing failed
     */
    public AbstractMapElementEntity(JSONObject object) throws JSONException {

        // Missing or null keys keep the field defaults (0, null, false). Order matters: moduleId
        // is read before the favorite is created from it, and title and tags are read before the
        // searchable fields are registered at the end.
        if (!object.isNull("id")) {
            this.id = object.getInt("id");
        }

        if (!object.isNull("module_id")) {
            this.moduleId = object.getInt("module_id");
        }

        if (!object.isNull("title")) {
            this.title = object.getString("title");
        }

        if (!object.isNull("image")) {
            this.image = object.getString("image");
        }

        if (!object.isNull("level")) {
            this.levelId = object.getInt("level");
        }

        //Validate if it's clickable
        if (!object.isNull("information_is_clickable")) {
            // Only the value 1 turns a flag on; 0 or any other number leaves it off. The same rule
            // applies to every flag below.
            this.isClickable = object.getInt("information_is_clickable") == 1;
        }

        //Validate if it visible on itinerary
        if (!object.isNull("is_itinerary_visible")) {
            this.isItineraryVisible = object.getInt("is_itinerary_visible") == 1;
        }

        //Add tags
        if (!object.isNull("tags")) {
            JSONArray tagsArray = object.getJSONArray("tags");
            for (int x = 0; x < tagsArray.length(); x++) {
                this.tags.add(tagsArray.getString(x));
            }
        }

        //Add Label
        if (!object.isNull("label") && object.get("label") instanceof JSONObject) {
            // The label is parsed only when the value is a JSON object; a string or array is
            // skipped and the label stays null, with no exception.
            this.label = new LabelLocation(object.getJSONObject("label"));
        }

        //Validate if it's disabled
        if (!object.isNull("is_disabled")) {
            this.isDisabled = object.getInt("is_disabled") == 1;
        }

        //Validate if it's always displayed
        if (!object.isNull("is_always_displayed")) {
            isAlwaysDisplayed = object.getInt("is_always_displayed") == 1;
        }

        //Get imagina beacons list
        if (!object.isNull("beacons")) {
            JSONArray resultAux = object.getJSONArray("beacons");
            for (int i = 0; i < resultAux.length(); i++) {
                // Each entry must be an object. Any other entry throws, and the whole element
                // fails to build.
                this.imaginaBeacons.add(new ImaginaBeacon(resultAux.getJSONObject(i)));
            }
        }

        //Get zone information
        if (!object.isNull("zone")) {
            JSONObject zoneAux = object.getJSONObject("zone");
            if (!zoneAux.isNull("id")) {
                // The zone id is read as a double, unlike the int ids above.
                this.zoneId = zoneAux.getDouble("id");
            }
            if (!zoneAux.isNull("label")) {
                this.zoneLabel = zoneAux.getString("label");
            }
            if (!zoneAux.isNull("is_hidden")) {
                this.zoneIsHidden = zoneAux.getInt("is_hidden") == 1;
            }
        }
        // Get favorite information
        favorite = Favorite.createFavorite(object, moduleId);
        // Get notification title
        notificationTitle = object.optString("notification_title");
        // get description
        description = object.optString("description");
        // Register Searchable Fields
        registerSearchableFields();
    }

    /**
     * Returns whether the specified object is equals.
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, and the subclass is not checked. A marker and a polygon with
        // the same id are equal, which affects removeAll in MapEntity.
        return o instanceof AbstractMapElementEntity && ((AbstractMapElementEntity) o).id == this.getId();
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Gets id of the element
     * @return element's id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the element's id
     * @param id element's id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gets module's id of the element
     * @return module's id
     */
    public int getModuleId() {
        return moduleId;
    }

    /**
     * Sets the element's module id
     * @param moduleId element's module id to set
     */
    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Gets element's image
     * @return element's image
     */
    public String getImage() {
        return image;
    }

    /**
     * Sets the element's image
     * @param image element's image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Gets element's title
     * @return element's title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the element's title
     * @param title element's title to set
     */
    public void setTitle(String title) {
        // Searchable fields are captured once in the constructor, so a title set here is not
        // searchable.
        this.title = title;
    }

    /**
     * Gets if element is clickable
     * @return true if element is clickable | false if element is not clickable
     */
    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Sets the element clickable or not
     * @param clickable true if element is clickable, false if not
     */
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Gets level's id of the element
     * @return level's id
     */
    public int getLevelId() {
        return levelId;
    }

    /**
     * Sets the element's level id
     * @param levelId level's id to set
     */
    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    /**
     * Gets tags list of the element
     * @return tags list
     */
    public List<String> getTags() {
        // Returns the live list; changing it changes the element's tags but not its searchable
        // fields.
        return tags;
    }

    /**
     * Sets the element's tags list
     * @param tags tag list to set
     */
    public void setTags(List<String> tags) {
        // Replaces the list without re-registering searchable fields, so search still matches the
        // tags given at construction.
        this.tags = tags;
    }

    /**
     * Gets if Itinerary is visible
     * @return true if the itinerary can pass by the element | false otherwise
     */
    public boolean isItineraryVisible() {
        return isItineraryVisible;
    }

    /**
     * Gets element's label of displaying its information
     * @return label of the element
     */
    public LabelLocation getLabel() {
        return label;
    }

    /**
     * Gets list of imagina beacons of the element
     * @return imagina beacons list
     */
    @Override
    public List<ImaginaBeacon> getImaginaBeacons() {
        // Returns the live list, which is filled only from the "beacons" key.
        return imaginaBeacons;
    }

    /**
     * Gets if the element is disabled
     * @return true if the element is disabled | false otherwise
     */
    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * Gets if the element is not searchable
     * @return true if the user can't find the element in search | false otherwise
     */
    public boolean isSearchDisabled() {
        // Never read from JSON; it stays false unless the setter is called.
        return isSearchDisabled;
    }

    /**
     * Sets the element searchable or not
     * @param searchDisabled true if the element is not searchable | false if the element is searchable
     */
    public void setSearchDisabled(boolean searchDisabled) {
        isSearchDisabled = searchDisabled;
    }

    /**
     * Gets if element is always displayed
     * @return true if the element is always displayed | false otherwise
     */
    public boolean isAlwaysDisplayed() {
        return isAlwaysDisplayed;
    }

    /**
     * Gets the notification title of the element
     * @return element's notification title
     */
    public String getNotificationTitle() {
        // optString returns an empty string, not null, when the key is missing.
        return notificationTitle;
    }

    /**
     * Gets element's description
     * @return element's description
     */
    public String getDescription() { return this.description;}

    @Override
    public Favorite getFavorite() {
        return favorite;
    }

    /**
     * Register all the fields that user can use to find the element
     */
    private void registerSearchableFields() {
        // Title
        this.searchableFields.add(SearchEngine.normalize(getTitle()));
        // Tags
        this.searchableFields.addAll(SearchEngine.normalize(getTags()));
    }

    @Override
    public List<String> getSearchableFields() {
        // Returns the live list of normalized title and tag values built in the constructor.
        return this.searchableFields;
    }

}
