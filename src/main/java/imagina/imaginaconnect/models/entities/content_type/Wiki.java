/*
 * Parses a wiki page from JSON. It reads an optional title, image and type, then, under contents,
 * the information entries, article sections and optional linked modules. A response wrapped in
 * "result" is unwrapped first.
 */
package imagina.imaginaconnect.models.entities.content_type;

import imagina.imaginaconnect.models.entities.module.module.Module;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wiki {

    public String title;
    public String image;
    public String type;
    public ArrayList<WikiInformation> listInformations = new ArrayList<>();
    public ArrayList<WikiArticle> listParts = new ArrayList<>();
    private ArrayList<Module> linkedModules = new ArrayList<>();

    /**
     * Leaves every text field null and every list empty.
     */
    public Wiki() {
    }

    public Wiki(JSONObject json) {
        try {
            if (!json.isNull("result")) json = json.getJSONObject("result");
            if (!json.isNull("title")) title = json.getString("title");
            if (!json.isNull("image")) image = json.getString("image");
            if (!json.isNull("type")) type = json.getString("type");

            // When contents is present, informations and parts are required arrays. If
            // informations is missing, nothing after it is read. If parts is missing, the linked
            // modules are skipped.
            if (!json.isNull("contents")) {
                JSONObject jsonContents = json.getJSONObject("contents");
                for (int j = 0; j < jsonContents.getJSONArray("informations").length(); j++) {
                    WikiInformation information = new WikiInformation((jsonContents.getJSONArray("informations").getJSONObject(j)));
                    this.listInformations.add(information);
                }

                for (int j = 0; j < jsonContents.getJSONArray("parts").length(); j++) {
                    WikiArticle part = new WikiArticle(jsonContents.getJSONArray("parts").getJSONObject(j));
                    this.listParts.add(part);
                }

                // optJSONArray returns null when linked_modules is absent or is not an array, so
                // the loop only runs over a real array.
                JSONArray jsonLinkedModules = jsonContents.optJSONArray("linked_modules");
                if (jsonLinkedModules != null) {
                    for (int j = 0; j < jsonLinkedModules.length(); j++) {
                        linkedModules.add(new Module(jsonLinkedModules.getJSONObject(j)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Module> getLinkedModules() {
        return linkedModules;
    }
}
