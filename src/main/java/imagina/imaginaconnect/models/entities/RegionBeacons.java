/*
 * Holds an identifier and value pair for a beacon region. It can be built directly, by a JSON
 * constructor that leaves absent keys null, or by a factory that uses optString instead.
 */
package imagina.imaginaconnect.models.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionBeacons {
    public String identifier;
    public String value;

    public RegionBeacons(String identifier, String value){
        this.identifier = identifier;
        this.value = value;
    }

    public RegionBeacons(JSONObject json){
        try {
            if(!json.isNull("identifier")) this.identifier = json.getString("identifier");
            if(!json.isNull("value")) this.value = json.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString never throws, so a missing key gives the library's fallback string here, whereas
     * the JSON constructor leaves that field null.
     */
    public static RegionBeacons create(JSONObject object) {
        return new RegionBeacons(object.optString("identifier"), object.optString("value"));
    }
}
