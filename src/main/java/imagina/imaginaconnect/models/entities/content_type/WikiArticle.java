/*
 * Holds one wiki article section: title, content, thumbnail, and an image with its position and
 * label, all read as required strings.
 */
package imagina.imaginaconnect.models.entities.content_type;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiArticle {

    public String title;
    public String content;
    public String thumbnail;
    public String imagePosition;
    public String image;
    public String imageLabel;

    /**
     * Package-private, so only same-package code such as Wiki can build it. A missing key prints
     * the error and leaves that field and all later ones null.
     */
    WikiArticle(JSONObject json) {
        try {
            this.title = json.getString("title");
            this.content = json.getString("content");
            this.thumbnail = json.getString("thumbnail");
            this.imagePosition = json.getString("image_position");
            this.image = json.getString("image");
            this.imageLabel = json.getString("image_label");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
