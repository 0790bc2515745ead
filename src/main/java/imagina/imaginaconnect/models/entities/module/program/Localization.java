/*
 * Reads a map point (title, coordinates, module id and selected point id) from JSON, accepting
 * either the bare object or one wrapped under a localization key.
 */
package imagina.imaginaconnect.models.entities.module.program;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * model of a localization
 */
public class Localization {

    public int moduleId;
    public int pointSelectedId;
    public String title;
    public double latitude;
    public double longitude;


    /**
     * create a localization
     *
     * @param json JSONObject
     */
    public Localization(JSONObject json) {
        try {
            // Unwraps one level, so {"localization": {...}} and {...} give the same result.
            if (!json.isNull("localization"))
                json = json.getJSONObject("localization");
            // get data
            if (!json.isNull("title"))
                this.title = json.getString("title");
            // Absent numeric keys leave 0 for coordinates and ids, which cannot be told apart from
            // a real 0.
            if (!json.isNull("latitude"))
                this.latitude = json.getDouble("latitude");
            if (!json.isNull("longitude"))
                this.longitude = json.getDouble("longitude");
            if (!json.isNull("module_id"))
                this.moduleId = json.getInt("module_id");
            if (!json.isNull("point_selected_id"))
                this.pointSelectedId = json.getInt("point_selected_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
