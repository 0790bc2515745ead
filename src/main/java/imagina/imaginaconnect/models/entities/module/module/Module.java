/*
 * Represents a module both as a Room row in the module table and as a parsed view built from
 * server JSON. The row holds raw JSON in data, plus an update date, location ids, a development
 * flag and an API version. The JSON constructor unwraps an optional result wrapper and fills the
 * display fields. It then builds the search terms, favorite, message, authentication process,
 * infinite scroll and parameters from nested objects. saveState and restoreState carry the module
 * through a Bundle with Java serialization, and restoreState then rebuilds object from data.
 */
package imagina.imaginaconnect.models.entities.module.module;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import android.os.Bundle;

import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.LabelLocation;
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScroll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room stores only the fields that are neither ignored nor transient: _id, id, data, dateUpdate,
 * locationsIds, isDevelopmentData and moduleApiVersion. Every parsed display value has to come
 * back from JSON.
 */
@Entity(tableName = "module")
public class Module implements Serializable, Searchable, FavoriteItem {

    public static final String MODULE_KEY = "Module";

    private static final String ID_SEPARATOR = ";";

    /**
     * The Room primary key lives in column id, while the server id is stored in column _id. Field
     * and column names are crossed, so queries by column must use them as they stand.
     */
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
    public Integer _id;
    @ColumnInfo(name = "_id")
    public Integer id = 0;
    public String data = "";                              // Json sous forme de chaine de caractere
    @ColumnInfo(name = "_last_update_date_time")
    public Date dateUpdate = new Date();
    @ColumnInfo(name = "location_id")
    public String locationsIds;                           // Liste des ids des locations pour la table offline
    @ColumnInfo(name = "is_development_data")
    public Boolean isDevelopmentData = false;
    @ColumnInfo(name = "module_api_version")
    public Float moduleApiVersion = 1f;                   // Valeur par defaut
    @Ignore
    public String title = "";
    @Ignore
    public String description = "";
    @Ignore
    public String image = "";
    @Ignore
    public String type = "";                              // Type du module complete
    @Ignore
    public String actionType = "";
    @Ignore
    public int actionId = 0;
    @Ignore
    public int locationId = 0;
    @Ignore
    public List<String> tags = new ArrayList<>();

    /**
     * -1 means the JSON gave no usable refresh time; both getters return it unchanged.
     */
    @Ignore
    private int timeReactualize = -1;
    @Ignore
    private int minimumTimeReactualize = -1;
    @Ignore
    private boolean isAuthenticationRequired = false;
    @Ignore
    private String authenticationRequiredMessage;

    /**
     * Not transient, so the normalized search terms travel with the object through saveState.
     */
    @Ignore
    private List<String> searchableFields = new ArrayList<>();

    //No_Result
    @Ignore
    public String noResultImage;
    @Ignore
    public String noResultText;

    @Ignore
    public Customization customization;
    private transient LabelLocation label;

    /**
     * Holds the JSON this module was parsed from. It is transient, so serialization drops it and
     * restoreState rebuilds it from data.
     */
    public transient JSONObject object;

    @Ignore
    private boolean hasContent = false;

    private transient ModuleMessage message;
    private transient AuthenticationProcess authenticationProcess;
    private transient Favorite favorite;

    private transient InfiniteScroll infiniteScroll;
    private transient ModuleParameters moduleParameters;

    public Module() {

    }

    public Module(int id) {
        this.id = id;
    }

    public Module(int id, String data, Date dateUpdate) {
        this.id = id;
        this.data = data;
        this.dateUpdate = dateUpdate;
    }

    /**
     * The JSON given is kept in object as received, including any result wrapper, but data keeps
     * its default. data therefore holds JSON only when another constructor or the caller sets it.
     */
    public Module(JSONObject data) {
        this.object = data;

        try {
            JSONObject module = data;
            // A response may wrap the module in result; without that wrapper the object itself is
            // read.
            if (!data.isNull("result")) {
                module = data.getJSONObject("result");
            }

            if (!module.isNull("id")) {
                // optInt keeps the previous id, 0, when the value is not a number.
                this.id = module.optInt("id", this.id);
            }

            if (!module.isNull("title")) {
                this.title = module.getString("title");
            }

            if (!module.isNull("description")) {
                this.description = module.getString("description");
            }

            if (!module.isNull("image")) {
                this.image = module.getString("image");
            }

            if (!module.isNull("type")) {
                this.type = module.getString("type");
            }

            // The instanceof check skips a label sent as another type, such as a string or array.
            // Without it, getJSONObject would throw and abort the rest of parsing; customization
            // and contents are guarded the same way.
            if (!module.isNull("label") && module.get("label") instanceof JSONObject) {
                this.label = new LabelLocation(module.getJSONObject("label"));
            }

            if (!module.isNull("location_id")) {
                // location_id is read as a string and then parsed. A non-numeric value throws
                // NumberFormatException, which the JSONException handler does not catch, so the
                // exception leaves the constructor.
                this.locationId = Integer.parseInt(module.getString("location_id"));
            }

            if(!module.isNull("customization") && module.get("customization") instanceof  JSONObject) {
                this.customization = new Customization(module.getJSONObject("customization"));
            }

            if(!module.isNull("contents") && module.get("contents") instanceof  JSONObject) {
                JSONObject contents = module.getJSONObject("contents");
                if(!contents.isNull("action_type")) {
                    this.actionType = contents.getString("action_type");
                }
                if(!contents.isNull("action_id")) {
                    this.actionId = contents.optInt("action_id", this.actionId);
                }
            }

            // optJSONArray returns null for a missing or non-array tags value, which skips the
            // loop.
            if (module.optJSONArray("tags") != null) {
                for (int i = 0; i < module.getJSONArray("tags").length(); i++) {
                    this.tags.add(module.getJSONArray("tags").getString(i));
                }
            }

            if (module.optJSONObject("no_result") != null) {
                JSONObject jsonNoResult = module.getJSONObject("no_result");

                if (!jsonNoResult.isNull("icon")) {
                    this.noResultImage = jsonNoResult.getString("icon");
                }
                if (!jsonNoResult.isNull("message")) {
                    this.noResultText = jsonNoResult.getString("message");
                }
            }

            if (!module.isNull("time_reactualize")) {
                // optInt falls back to -1 when the value cannot be read as a number, matching the
                // unset default.
                this.timeReactualize = module.optInt("time_reactualize", -1);
            }

            if (!module.isNull("minimum_time_reactualize")) {
                this.minimumTimeReactualize = module.optInt("minimum_time_reactualize", -1);
            }

            // optInt returns 0 for a missing key, so authentication is required only when the flag
            // is exactly 1. The message becomes an empty string when absent.
            this.isAuthenticationRequired = module.optInt("authentification_required") == 1;
            this.authenticationRequiredMessage = module.optString("authentification_message");

            this.hasContent = module.optInt("has_content") == 1;

            // Must run after title and tags are parsed, or the search list would hold the default
            // values.
            registerSearchableFields();

            // Placed after id parsing because the favorite is built with this.id.
            this.favorite = Favorite.createFavorite(module, this.id);

            JSONObject message = module.optJSONObject("message");
            if (message != null) {
                this.message = ModuleMessage.createFromJson(message);
            }

            JSONObject authentication = module.optJSONObject("authentification");
            if(authentication != null) {
                this.authenticationProcess = AuthenticationProcess.createFromJson(authentication);
            }

            JSONObject infiniteScrollJson = module.optJSONObject("infinite_scroll");
            if(infiniteScrollJson != null) {
                this.infiniteScroll = InfiniteScroll.create(infiniteScrollJson);
            }

            JSONObject moduleParameters = module.optJSONObject("module_parameters");
            if(moduleParameters != null) {
                this.moduleParameters = ModuleParameters.create(moduleParameters);
            }

        } catch (JSONException e) {
            // A JSONException stops parsing where it occurs. Every later field keeps its default,
            // and the nested objects after that point stay null.
            e.printStackTrace();
        }
    }

    public boolean isAuthenticationRequired() {
        return isAuthenticationRequired;
    }

    public String getAuthenticationRequiredMessage() {
        return authenticationRequiredMessage;
    }

    public int getMinimumTimeReactualize() {
        return minimumTimeReactualize;
    }

    public int getTimeReactualize() {
        return timeReactualize;
    }

    /**
     * Unlike the constructor, this reads location_id only inside a result object. JSON without
     * result, or a result without location_id, gives 0.
     */
    public static int getLocationIdFromJson(JSONObject data) {
        try {
            JSONObject module = data;
            if (!data.isNull("result")) {
                module = data.getJSONObject("result");

                if (!module.isNull("location_id")) {
                    return module.getInt("location_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getLocationsIds() {

        return locationsIds;
    }

    private void registerSearchableFields() {
        searchableFields.add(SearchEngine.normalize(title));
        searchableFields.addAll(SearchEngine.normalize(tags));
    }

    @Override
    public List<String> getSearchableFields() {
        return searchableFields;
    }

    public void saveState(Bundle outState) {
        // Stores the whole module with Java serialization under MODULE_KEY. The transient members
        // (object, label, message, authentication process, favorite, infinite scroll and
        // parameters) are not kept.
        outState.putSerializable(MODULE_KEY, this);
    }

    public static Module restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Module module = (Module) savedInstanceState.getSerializable(MODULE_KEY);
            if (module != null) {
                try {
                    // Only object is rebuilt, from data; the other transient members stay null
                    // after a restore. If data is not valid JSON, the exception is printed and
                    // object stays null.
                    module.object = new JSONObject(module.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return module;
        }

        return null;
    }

    public String printOfflineModule() {
        // Lists the columns stored in Room, whereas toString lists the parsed display fields and
        // the JSON.
        return "Module{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", dateUpdate='" + dateUpdate + '\'' +
                ", locationIds='" + locationsIds + '\'' +
                ", isDevelopmentData=" + isDevelopmentData +
                ", moduleApiVersion='" + moduleApiVersion + '\'' +
                '}';
    }

    @Override
    public String toString() {
        return "Module{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", object=" + object +
                ", data='" + data + '\'' +
                '}';
    }

    public String getModuleTypeFromJson(JSONObject data) {
        // Uses only its argument. It returns null when there is no result object and an empty
        // string when result has no type.
        JSONObject moduleData = data.optJSONObject("result");

        return moduleData != null ? moduleData.optString("type") : null;
    }

    public LabelLocation getLabel() {
        return label;
    }

    public boolean hasContent() {
        return hasContent;
    }

    @Override
    public Favorite getFavorite() {
        return favorite;
    }

    public ModuleMessage getMessage() {
        return message;
    }

    public boolean requiredAuthentication() {
        // True only when the JSON included an authentification object and that process is not yet
        // authenticated. This is independent of isAuthenticationRequired, which comes from a
        // separate flag.
        return this.authenticationProcess != null  && !this.authenticationProcess.isAuthentificated();
    }

    public AuthenticationProcess getAuthenticationProcess() {
        return authenticationProcess;
    }

    public InfiniteScroll getInfiniteScroll() {
        return infiniteScroll;
    }

    public ModuleParameters getModuleParameters() {
        return moduleParameters;
    }
}
