/*
 * Holds one wiki information entry with its title, type, content, surcharge and image.
 */
package imagina.imaginaconnect.models.entities.content_type;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiInformation {

    public String title;
    public String type;
    public String content;
    public String surcharge;
    public String image;

    /**
     * Keys are read in this order: title, image, type, content, surcharge. The first missing key
     * leaves that field and all later ones null, so a missing image leaves type, content and
     * surcharge null.
     */
    WikiInformation(JSONObject json) {
        try {
            this.title = json.getString("title");
            this.image = json.getString("image");
            this.type = json.getString("type");
            this.content = json.getString("content");
            this.surcharge = json.getString("surcharge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
