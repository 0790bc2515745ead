/*
 * A Room-stored location record that is built from a server JSON payload. The JSON constructor
 * first strips an optional "result" envelope. It then parses the configurations and recursively
 * builds the sub-locations, the four actions, the no-result texts, the message, the modules and
 * the informations. Last, it keeps the stripped JSON text in data. The Room constructor re-runs
 * that parse on the stored data, then overwrites the persisted columns, so the transient parsed
 * state is rebuilt on every load. Equality and hashing depend only on the location id.
 */
package imagina.imaginaconnect.models.entities.location;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.module.module.ModuleMessage;
import imagina.imaginaconnect.ressources.ExtensionsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "location")
public class LocationObject implements Serializable {
    /**
     * Copied from the parsed configurations id, or restored from the column on load. equals and
     * hashCode use only this value, so two rows with the same location_id compare equal even when
     * their _id differs.
     */
    @ColumnInfo(name = "location_id")
    public Integer id = 0;
    /**
     * Left null by every constructor so that Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer _id;
    /**
     * The stripped JSON text that the Room constructor parses again to rebuild the configurations,
     * actions, modules and other transient state.
     */
    public String data = "";
    /**
     * No constructor fills this from JSON; only the Room constructor sets it.
     */
    @ColumnInfo(name = "_last_update_date_time")
    public Date dateUpdate;
    @ColumnInfo(name = "is_offline")
    public Boolean isOffline = false;
    @ColumnInfo(name = "data_tags")
    public String dataTags = "";
    @ColumnInfo(name = "is_development_data")
    public Boolean isDevelopmentData = false;
    @ColumnInfo(name = "location_api_version")
    public Float locationApiVersion = 1.0F; // 1 by default

    /**
     * Room ignores this field, but the Room constructor still fills it by re-parsing data, and it
     * reads 0 when "distance" is absent.
     */
    @Ignore
    public int distance = 0;
    @Ignore
    public boolean followed = false;
    @Ignore
    public int followCount = 0;

    /**
     * Holds full LocationObjects parsed from this object's own "sub_locations" array. Because the
     * field is transient, Java serialization skips it.
     */
    public transient ArrayList<LocationObject> listSubLocations = new ArrayList<>();

    /**
     * Stays null when the payload has no "no_result" object; with that object but a missing key,
     * it becomes the empty string.
     */
    @Ignore
    public String noResultMessage;
    @Ignore
    public String noResultImage;

    // ACTIONS
    private transient FollowAction followAction = FollowAction.create();
    /**
     * The actions start as hidden default instances, so the getters never return null. The JSON
     * constructor replaces only those whose data is present.
     */
    private transient ItineraryAction itineraryAction = ItineraryAction.create();
    private transient WelcomeFormAction welcomeFormAction = WelcomeFormAction.create();
    private transient AuthenticationAction authenticationAction = AuthenticationAction.create();

    /**
     * Null only after the no-arg constructor; getMinimumTimeReactualize guards against that case.
     */
    private transient Configurations configurations;
    /**
     * Null unless the payload carries a "message" object.
     */
    private transient ModuleMessage message;
    private transient ArrayList<Module> modules = new ArrayList<>();
    private transient ArrayList<LocationInformation> informations = new ArrayList<>();

    /**
     * Leaves configurations and message null and id at 0.
     */
    @Ignore
    public LocationObject() {
    }

    /**
     * Builds the whole object tree from a payload. Missing keys yield defaults rather than
     * exceptions, because only the opt* readers are used.
     */
    @Ignore
    public LocationObject(JSONObject jsonObject) {
        JSONObject result = jsonObject.optJSONObject("result");
        // Both the wrapped form {"result":{...}} and the bare object are accepted, and all later
        // reads go against the inner object.
        jsonObject = result != null ? result : jsonObject;

        // Configurations
        JSONObject jsonConfigurations = jsonObject.optJSONObject("configurations");
        // When there is no "configurations" object, the flat root is read as configurations. For
        // example, {"id":5,"title":"A"} gives id 5. This step must come before id is assigned
        // below, and a missing "id" gives 0.
        configurations = Configurations.createFromJson(jsonConfigurations != null ? jsonConfigurations : jsonObject);

        // Subs Locations
        JSONArray jsonSubLocations = jsonObject.optJSONArray("sub_locations");
        // Each element is parsed with the full constructor, so sub-locations may carry their own
        // "result" wrapper and their own nested sub_locations. Elements that are not objects are
        // skipped.
        if (jsonSubLocations != null) {
            for(int i = 0; i < jsonSubLocations.length(); i++) {
                JSONObject jsonSubLocation = jsonSubLocations.optJSONObject(i);
                if (jsonSubLocation != null)
                    listSubLocations.add(new LocationObject(jsonSubLocation));
            }
        }

        // Id
        id = configurations.getId();

        distance = jsonObject.optInt("distance");

        JSONObject jsonActions = jsonObject.optJSONObject("actions");
        // A payload without "actions" keeps all four default actions hidden.
        if (jsonActions != null) {
            // FollowAction reads "followed" straight from the actions object. With actions present
            // but no such key, optInt gives 0, so the action is displayed with isFollow false.
            followAction = FollowAction.create(jsonActions);

            JSONObject jsonItineraryAction = jsonActions.optJSONObject("itinerary");
            // Each sub-action is replaced only when its own object exists; the others keep their
            // hidden defaults.
            if (jsonItineraryAction != null)
                itineraryAction = ItineraryAction.create(jsonItineraryAction);

            JSONObject jsonWelcomeFormAction = jsonActions.optJSONObject("welcome_form");
            if (jsonWelcomeFormAction != null)
                welcomeFormAction = WelcomeFormAction.create(jsonWelcomeFormAction);

            // The key is read exactly as "authentification", the same spelling that Configurations
            // uses.
            JSONObject jsonAuthenticationAction = jsonActions.optJSONObject("authentification");
            if (jsonAuthenticationAction != null)
                authenticationAction = AuthenticationAction.create(jsonAuthenticationAction);
        }

        // NO RESULT MESSAGES
        JSONObject serviceNoResult = jsonObject.optJSONObject("no_result");
        if (serviceNoResult != null){
            // optString returns "" for a missing key, so an empty "no_result" object gives empty
            // strings, not null.
            noResultMessage = serviceNoResult.optString("message");
            noResultImage = serviceNoResult.optString("icon");
        }

        JSONObject jsonMessage = jsonObject.optJSONObject("message");
        if (jsonMessage != null)
            message = ModuleMessage.createFromJson(jsonMessage);

        // MODULES
        JSONArray jsonModules = jsonObject.optJSONArray("modules");
        // Elements that are not objects are dropped, so the size of modules can be smaller than
        // the size of the array.
        if (jsonModules != null) {
            for(int i = 0; i < jsonModules.length(); i++) {
                JSONObject jsonModule = jsonModules.optJSONObject(i);
                if (jsonModule != null)
                    modules.add(new Module(jsonModule));
            }
        }

        // Information
        JSONArray jsonInformations = jsonObject.optJSONArray("informations");
        if (jsonInformations != null) {
            for(int i = 0; i < jsonInformations.length(); i++) {
                // Unlike modules, no index is skipped here: each position adds one
                // LocationInformation built from whatever ExtensionsKt.getJSONObjectOrEmpty
                // returns for it.
                informations.add(LocationInformation.create(ExtensionsKt.getJSONObjectOrEmpty(jsonInformations, i)));
            }
        }

        // The stripped object is stored, not the envelope, so a later re-parse of data takes the
        // bare-object path.
        data = jsonObject.toString();
    }

    /**
     * This is the constructor Room uses. this(...) must come first, which is why the helper is
     * static. The parse rebuilds the transient fields, and then the stored columns win: id takes
     * the stored value even when the configurations id differs, and data is reset to the exact
     * stored string instead of the re-serialized text.
     */
    public LocationObject(int id, String data, Date dateUpdate,
                          Boolean isOffline, String dataTags,
                          Boolean isDevelopmentData, Float locationApiVersion) {
        this(getJSONObject(data));

        this.id = id;
        this.data = data;
        this.dateUpdate = dateUpdate;
        this.isOffline = isOffline;
        this.dataTags = dataTags;
        this.isDevelopmentData = isDevelopmentData;
        this.locationApiVersion = locationApiVersion;
    }


    // ----> CONSTRUCTORS HELPERS
    private static JSONObject getJSONObject(String data) {
        // Returns an empty object for null or malformed input. The parse error is printed, not thrown.
        JSONObject jsonObject = null;

        try {
            if (data != null)
                jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject != null ? jsonObject : new JSONObject();
    }

    /**
     * Same as the JSON constructor, including the unwrapping of "result".
     */
    public static LocationObject createFromJson(JSONObject jsonObject) {
        return new LocationObject(jsonObject);
    }
    // <---- CONSTRUCTORS HELPERS

    // GETTERS
    public FollowAction getFollowAction() {
        return followAction;
    }

    public void setFollowAction(FollowAction followAction) {
        this.followAction = followAction;
    }

    public WelcomeFormAction getWelcomeFormAction() {
        return welcomeFormAction;
    }

    public ItineraryAction getItineraryAction() {
        return itineraryAction;
    }

    public AuthenticationAction getAuthenticationAction() {
        return authenticationAction;
    }

    /**
     * Returns -1 when configurations is null, which matches the -1 that Configurations stores when
     * "minimum_time_reactualize" is absent.
     */
    public int getMinimumTimeReactualize() {
        return configurations != null ? configurations.minimumTimeReactualize : -1;
    }

    public ModuleMessage getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals makes two null ids equal, and the other fields are ignored. For example,
        // two loads of location 7 with different data still compare equal.
        return obj instanceof LocationObject && Objects.equals(((LocationObject) obj).id, this.id);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because it hashes the same id, and a null id gives 0.
        return Objects.hashCode(id);
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public ArrayList<Module> getModules() {
        // Returns the live list, so callers that change it change this object.
        return modules;
    }

    public ArrayList<LocationInformation> getInformations() {
        return informations;
    }


    // <----> SUB CLASS OBJECTS
    public static class Configurations {
        /**
         * Settings read once from JSON, with every field final.
         */
        private final int id;
        private final String title;
        private final String description;
        private final String image;
        private final String cover;
        private final LocationCategory locationCategory;
        private final double latitude;
        private final double longitude;
        private final List<SubLocation> subLocations;
        private final String filterValue;
        private final int radius;
        private final boolean synchronization;
        private final List<RegionBeacons> regionBeacons;
        private final Customization customization;
        private final int timeReactualize;
        private final int minimumTimeReactualize;
        private final boolean isPreview;
        private final AuthenticationProcess authenticationProcess;

        private Configurations(int id, String title, String description, String image, String cover,
                               LocationCategory locationCategory, double latitude, double longitude,
                               List<SubLocation> subLocations, String filterValue, int radius, boolean synchronization,
                               List<RegionBeacons> regionBeacons, Customization customization,
                               int timeReactualize, int minimumTimeReactualize, boolean isPreview, AuthenticationProcess authenticationProcess ) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.image = image;
            this.cover = cover;
            this.locationCategory = locationCategory;
            this.latitude = latitude;
            this.longitude = longitude;
            this.subLocations = subLocations;
            this.filterValue = filterValue;
            this.radius = radius;
            this.synchronization = synchronization;
            this.regionBeacons = regionBeacons;
            this.customization = customization;
            this.timeReactualize = timeReactualize;
            this.minimumTimeReactualize = minimumTimeReactualize;
            this.isPreview = isPreview;
            this.authenticationProcess = authenticationProcess;
        }

        /**
         * Both lists are always non-null and may be empty. Category, customization and
         * authentication process stay null when their objects are absent.
         */
        public static Configurations createFromJson(JSONObject jsonObject) {
            List<RegionBeacons> listRegionBeacons = new ArrayList<>();
            List<SubLocation> listSubLocations = new ArrayList<>();

            JSONObject jsonCategory = jsonObject.optJSONObject("category");
            // This reads "sub_locations" as lightweight SubLocation summaries. When configurations
            // fall back to the root object, this is the same array that the outer constructor also
            // turns into full LocationObjects.
            JSONArray jsonListSubLocations = jsonObject.optJSONArray("sub_locations");
            if (jsonListSubLocations != null) {
                for(int i = 0; i < jsonListSubLocations.length(); i++) {
                    JSONObject jsonSubLocation = jsonListSubLocations.optJSONObject(i);

                    if (jsonSubLocation != null)
                        listSubLocations.add(SubLocation.createFromJson(jsonSubLocation));
                }
            }

            // Beacon regions come from the "uuid" array; elements that are not objects are
            // skipped.
            JSONArray jsonBeacons = jsonObject.optJSONArray("uuid");
            if (jsonBeacons != null) {
                for(int i = 0; i < jsonBeacons.length(); i++) {
                    JSONObject jsonBeacon = jsonBeacons.optJSONObject(i);

                    if (jsonBeacon != null)
                        listRegionBeacons.add(new RegionBeacons(jsonBeacon));
                }
            }

            JSONObject jsonCustomization = jsonObject.optJSONObject("customization");
            JSONObject jsonAuthenticationProcess = jsonObject.optJSONObject("authentification");

            // Missing keys give 0, "", or NaN for the coordinates. synchronization is true only
            // when the value's text is "true", so both true and "true" qualify. is_preview is true
            // only for the integer 1. Both reactualize times default to -1.
            return new Configurations(
                    jsonObject.optInt("id"),
                    jsonObject.optString("title"),
                    jsonObject.optString("description"),
                    jsonObject.optString("image"),
                    jsonObject.optString("cover"),
                    jsonCategory != null ? LocationCategory.createFromJson(jsonCategory) : null,
                    jsonObject.optDouble("latitude"),
                    jsonObject.optDouble("longitude"),
                    listSubLocations,
                    jsonObject.optString("filter_value"),
                    jsonObject.optInt("radius"),
                    jsonObject.optString("synchronization").equals("true"),
                    listRegionBeacons,
                    jsonCustomization != null ? new Customization(jsonCustomization) : null,
                    jsonObject.optInt("time_reactualize", -1),
                    jsonObject.optInt("minimum_time_reactualize", -1),
                    jsonObject.optInt("is_preview") == 1,
                    jsonAuthenticationProcess != null ? AuthenticationProcess.createFromJson(jsonAuthenticationProcess) : null
            );
        }

        // Getters
        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getCover() {
            return cover;
        }

        public LocationCategory getLocationCategory() {
            return locationCategory;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public List<SubLocation> getSubLocations() {
            return subLocations;
        }

        public String getFilterValue() {
            return filterValue;
        }

        public int getRadius() {
            return radius;
        }

        public boolean isSynchronization() {
            return synchronization;
        }

        public List<RegionBeacons> getRegionBeacons() {
            return regionBeacons;
        }

        public Customization getCustomization() {
            return customization;
        }

        public int getTimeReactualize() {
            return timeReactualize;
        }

        public int getMinimumTimeReactualize() {
            return minimumTimeReactualize;
        }

        public boolean isPreview() {
            return isPreview;
        }

        public AuthenticationProcess getAuthenticationProcess() {
            return authenticationProcess;
        }

        public boolean requireAuthentication() {
            // An absent process means no authentication is needed; otherwise authentication is
            // needed until the process reports that it is authenticated.
            return this.authenticationProcess != null && !this.authenticationProcess.isAuthentificated();
        }
    }

    /**
     * A category summary; missing keys read as 0 or "".
     */
    public static class LocationCategory {
        private final int id;
        private final String label;
        private final String icon;

        private LocationCategory(int id, String label, String icon) {
            this.id = id;
            this.label = label;
            this.icon = icon;
        }

        public static LocationCategory createFromJson(JSONObject jsonObject) {
            return new LocationCategory(jsonObject.optInt("id"),
                    jsonObject.optString("label"), jsonObject.optString("icon"));
        }

        // Getters
        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * A sub-location summary, where courses is true only when "courses" is the integer 1.
     */
    public static class SubLocation {
        private final int id;
        private final String title;
        private final String image;
        private final String description;
        private final boolean courses;

        private SubLocation(int id, String title, String image, String description, boolean courses) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.description = description;
            this.courses = courses;
        }

        public static SubLocation createFromJson(JSONObject jsonObject) {
            return new SubLocation(jsonObject.optInt("id"), jsonObject.optString("title"),
                    jsonObject.optString("image"), jsonObject.optString("description"),
                    jsonObject.optInt("courses") == 1);
        }

        public int getId() {
            return id;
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

        public boolean isCourses() {
            return courses;
        }
    }

    /**
     * A shared display flag, fixed at construction, that the subclasses set from their own rules.
     */
    public static abstract class LocationAction {
        private final boolean display;

        protected LocationAction(boolean display) {
            this.display = display;
        }

        public boolean isDisplay() {
            return display;
        }
    }

    public static class FollowAction extends LocationAction {
        private final int follow;

        /**
         * -1 marks the default action, which is hidden. Any other value, including the 0 read from
         * a missing key, shows the action.
         */
        protected FollowAction(int follow) {
            super(follow != -1);

            this.follow = follow;
        }

        public static FollowAction create() {
            return new FollowAction(-1);
        }

        public static FollowAction create(JSONObject jsonObject) {
            return new FollowAction(jsonObject.optInt("followed"));
        }

        /**
         * Only the value 1 counts as followed, so 0 and -1 both read false.
         */
        public boolean isFollow() {
            return follow == 1;
        }
    }

    /**
     * Carries a distance and an icon for a missing geolocation. The default from create() is
     * hidden, with distance 0 and an empty icon.
     */
    public static class ItineraryAction extends LocationAction {
        private final int distance;
        private String noGeolocationIcon;

        protected ItineraryAction(boolean display, int distance, String noGeolocationIcon) {
            super(display);

            this.distance = distance;
            this.noGeolocationIcon = noGeolocationIcon;
        }

        public static ItineraryAction create() {
            return new ItineraryAction(false, 0, "");
        }

        public static ItineraryAction create(JSONObject jsonObject) {
            // The action is displayed only when "display" reads as the integer 1. A missing
            // distance gives 0 and a missing icon gives "".
            return new ItineraryAction(jsonObject.optInt("display") == 1, jsonObject.optInt("distance"),
                    jsonObject.optString("no_geolocation_icon"));
        }

        public int getDistance() {
            return distance;
        }

        public String getNoGeolocationIcon() {
            return noGeolocationIcon;
        }
    }

    /**
     * The default title is null, while a parsed title that is missing becomes "". Callers can
     * therefore tell the default apart from a parsed action.
     */
    public static class WelcomeFormAction extends LocationAction {
        private final int percentage;
        private final String title;

        protected WelcomeFormAction(boolean display, int percentage, String title) {
            super(display);

            this.percentage = percentage;
            this.title = title;
        }

        public static WelcomeFormAction create() {
            return new WelcomeFormAction(false, 0, null);
        }

        public static WelcomeFormAction create(JSONObject jsonObject) {
            // The action is shown only when "display" is 1, and a missing percentage reads 0.
            return new WelcomeFormAction(jsonObject.optInt("display") == 1, jsonObject.optInt("percentage"),
                    jsonObject.optString("title"));
        }

        public int getPercentage() {
            return percentage;
        }

        public String getTitle() {
            return title;
        }
    }


    /**
     * Holds only a display flag. The details of authentication live in
     * Configurations.getAuthenticationProcess.
     */
    public static class AuthenticationAction extends LocationAction {
        protected AuthenticationAction(boolean display) {
            super(display);
        }

        public static AuthenticationAction create() {
            return new AuthenticationAction(false);
        }

        public static AuthenticationAction create(JSONObject jsonObject) {
            // The action is displayed only when "display" reads as 1; any other value, or none,
            // keeps it hidden.
            return new AuthenticationAction(jsonObject.optInt("display") == 1);
        }
    }
}
