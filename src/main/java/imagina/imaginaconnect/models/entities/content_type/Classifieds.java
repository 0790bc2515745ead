/*
 * Holds a classified ad's state, city, price, descriptions and photo URLs, either set through the
 * constructors or parsed from a JSON response whose fields sit under a contents object.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Classifieds {
    public String state, city, price, description, shortDescription, detailledDescription;
    public ArrayList<String> listPhotos = new ArrayList<>();

    public Classifieds() {
    }

    public Classifieds(String state, String city, String price, String description, String shortDescription,
            String detailledDescription, ArrayList<String> listPhotos) {
        this.state = state;
        this.city = city;
        this.price = price;
        this.description = description;
        this.shortDescription = shortDescription;
        this.detailledDescription = detailledDescription;
        this.listPhotos = listPhotos;
    }

    public Classifieds(JSONObject jObject) {
        try {
            // Accepts either a full response wrapped in result or the result object itself;
            // contents is required in both cases.
            JSONObject jObjectResult = !jObject.isNull("result") ? jObject.getJSONObject("result") : jObject;
            JSONObject jObjectContents = jObjectResult.getJSONObject("contents");
            // Every text field is required, so a missing one throws; the error is logged, the
            // remaining fields stay null and listPhotos stays empty.
            state = jObjectContents.getString("state");
            city = jObjectContents.getString("city");
            price = jObjectContents.getString("price");
            description = jObjectContents.getString("description");
            shortDescription = jObjectContents.getString("short_description");
            detailledDescription = jObjectContents.getString("detailled_description");

            for (int i = 0; i < jObjectContents.getJSONArray("images").length(); i++) {
                // Elements are cast directly, so the images array is expected to hold strings.
                listPhotos.add((String) jObjectContents.getJSONArray("images").get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
