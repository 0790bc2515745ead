/*
 * Holds a titled coordinate with its module id and selected point id, parsed either from an object
 * that wraps them under localization or from the inner object itself.
 */
package imagina.imaginaconnect.models.entities.content_type;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {
    public String title;
    public double latitude, longitude;
    public int moduleId, pointSelectedId;

    public Localization(JSONObject jObject) {
        try {
            // Fields that are absent or null keep Java defaults: title null, coordinates 0.0 and
            // both ids 0.
            JSONObject jObjectLocalization = !jObject.isNull("localization") ? jObject.getJSONObject("localization") : jObject;
            if (!jObjectLocalization.isNull("title")) {
                title = jObjectLocalization.getString("title");
            }
            if (!jObjectLocalization.isNull("latitude")) {
                latitude = jObjectLocalization.getDouble("latitude");
            }
            if (!jObjectLocalization.isNull("longitude")) {
                longitude = jObjectLocalization.getDouble("longitude");
            }
            if (!jObjectLocalization.isNull("module_id")) {
                moduleId = jObjectLocalization.getInt("module_id");
            }
            if (!jObjectLocalization.isNull("point_selected_id")) {
                pointSelectedId = jObjectLocalization.getInt("point_selected_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
