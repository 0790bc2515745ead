/*
 * One selectable answer of a form question, holding an id, a title and whether it is checked.
 */
package imagina.imaginaconnect.models.entities.content_type;

import org.json.JSONException;
import org.json.JSONObject;

public class FormProposition {

    public int id;
    public String title;
    public boolean checked = false;

    public FormProposition(int id, String title, boolean checked) {
        this.id = id;
        this.title = title;
        this.checked = checked;
    }

    /**
     * JSON parsing sets only id and title, so checked starts false.
     */
    public FormProposition(JSONObject jObject) {
        try {
            id = jObject.getInt("id");
            title = jObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
