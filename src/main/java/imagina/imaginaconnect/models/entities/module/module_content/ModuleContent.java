/*
 * Holds one module's content as a Room row in table module_content and as a Serializable that can
 * be stored in a Bundle. The JSON constructor fills both persisted columns and @Ignore display
 * fields, and builds the message, authentication process, infinite scroll and favorite helpers
 * from nested objects. onSaveInstanceState stores the whole instance. restoreState reads it back
 * and rebuilds object from the data string, since object and the helper fields are transient and
 * come back null after deserialization.
 */
package imagina.imaginaconnect.models.entities.module.module_content;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import android.os.Bundle;

import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess;
import imagina.imaginaconnect.models.entities.module.module.ModuleMessage;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScroll;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "module_content")
public class ModuleContent implements Serializable, FavoriteItem {

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
    public Integer _id;
    @ColumnInfo(name = "_id")
    public Integer id;
    @ColumnInfo(name = "_last_update_date_time")
    public Date dateUpdate = new Date();
    @Ignore
    public String type;
    /**
     * Set only when contents is non-null, and then to the whole (possibly unwrapped) JSON object
     * rather than to the contents value.
     */
    public transient JSONObject object;
    public String data = "";
    @Ignore
    public int locationId;
    @Ignore
    public Customization customization;
    @Ignore
    public String title;
    @Ignore
    public String subtitle;
    @Ignore
    public String image;
    @ColumnInfo(name = "location_id")
    public String locationIds;
    @ColumnInfo(name = "is_development_data")
    public Boolean isDevelopmentData = false;
    @ColumnInfo(name = "module_content_api_version")
    public Float moduleContentApiVersion = 1.0f;
    private static final String MODULE_CONTENT_KEY = "ModuleContent";

    /**
     * -1 remains when the JSON lacks time_reactualize or minimum_time_reactualize, so callers can
     * tell a missing value from 0.
     */
    @Ignore
    private int timeReactualize = -1;
    @Ignore
    private int minimumTimeReactualize = -1;
    /**
     * Starts from InfiniteScroll.create(), so getInfiniteScroll is not null for default-built
     * objects or JSON without infinite_scroll; after restoreState it is null because the field is
     * transient.
     */
    private transient InfiniteScroll infiniteScroll = InfiniteScroll.create();
    private transient ModuleMessage message;
    private transient AuthenticationProcess authenticationProcess;
    private transient Favorite favorite;

    public ModuleContent() {

    }

    public ModuleContent(JSONObject json) {
        try {
            // An envelope such as {"result": {...}} is unwrapped so every later key is read from
            // the inner object; JSON without result is read as is.
            if (!json.isNull("result"))

                json = json.getJSONObject("result");
            if (!json.isNull("id"))
                this.id = json.getInt("id");
            if (!json.isNull("type"))
                this.type = json.getString("type");
            if (!json.isNull("contents"))
                this.object = json;
            if (!json.isNull("location_id"))
                this.locationId = json.getInt("location_id");
            if (!json.isNull("customization"))
                this.customization = new Customization(json.getJSONObject("customization"));
            if (!json.isNull("title"))
                this.title = json.getString("title");
            if (!json.isNull("label"))
                this.subtitle = json.getString("label");
            if (!json.isNull("image"))
                this.image = json.getString("image");
            if (!json.isNull("time_reactualize"))
                this.timeReactualize = json.getInt("time_reactualize");
            if (!json.isNull("minimum_time_reactualize"))
                this.minimumTimeReactualize = json.getInt("minimum_time_reactualize");


            JSONObject jsonMessage = json.optJSONObject("message");
            if (jsonMessage != null) { // Check if it have a message
                message = ModuleMessage.createFromJson(jsonMessage);
            }


            JSONObject jsonAuthentification = json.optJSONObject("authentification");
            if (jsonAuthentification != null) { // Check if it have an authentication process
                authenticationProcess = AuthenticationProcess.createFromJson(jsonAuthentification);
            }

            JSONObject infiniteScrollJSON = json.optJSONObject("infinite_scroll");
            if (infiniteScrollJSON != null) {
                infiniteScroll = InfiniteScroll.create(infiniteScrollJSON);
            }

            favorite = Favorite.createFavorite(object, id);

        } catch (JSONException e) {
            // A JSONException stops parsing at the failing key: earlier fields keep their values
            // and later ones keep their defaults. For example, a non-object customization leaves
            // title, message and favorite null.
            e.printStackTrace();
        }
    }

    public int getMinimumTimeReactualize() {
        return minimumTimeReactualize;
    }

    public int getTimeReactualize() {
        return timeReactualize;
    }

    /**
     * save instance
     *
     * @param savedInstanceState put the bundle you created
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(MODULE_CONTENT_KEY, this);
    }

    /**
     * Returns moduleContent unchanged when there is no bundle or no stored entry. Otherwise the stored
     * instance replaces it.
     */
    public static ModuleContent restoreState(Bundle savedInstanceState, ModuleContent moduleContent) {
        ModuleContent savedContent = null;
        if (savedInstanceState != null)
            savedContent = (ModuleContent) savedInstanceState.getSerializable(MODULE_CONTENT_KEY);
        if (savedContent != null) {
            moduleContent = savedContent;
            try {
                // object was dropped by serialization, so it is reparsed from data; if parsing
                // fails, object stays null and the stored instance is still returned.
                moduleContent.object = new JSONObject(moduleContent.data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return moduleContent;
    }

    public static ModuleContent restoreState(Bundle savedInstanceState) {
        // Returns null when the bundle is null or holds no ModuleContent.
        return ModuleContent.restoreState(savedInstanceState, null);
    }

    public String getLocationIds() {
        return locationIds;
    }

    public ModuleMessage getMessage() {
        return message;
    }

    public boolean isAuthenticationRequired() {
        // True only when an authentication process exists and reports not authenticated; content
        // without one never requires it.
        return authenticationProcess != null && !authenticationProcess.isAuthentificated();
    }

    public AuthenticationProcess getAuthenticationProcess() {
        return authenticationProcess;
    }

    public InfiniteScroll getInfiniteScroll() {
        return infiniteScroll;
    }

    @Override
    public Favorite getFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return "[ModuleContent] id: " + id + ", dateUpdate: " + dateUpdate + ", data: " + data;
    }
}
