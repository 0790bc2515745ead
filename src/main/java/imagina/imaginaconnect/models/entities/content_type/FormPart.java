/*
 * Groups a titled set of form questions, built from a JSON object or from given values.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormPart {
    public int id;
    public String title;
    public ArrayList<FormQuestion> listQuestions = new ArrayList<>();

    public FormPart(int id, String title, ArrayList<FormQuestion> listQuestions) {
        this.id = id;
        this.title = title;
        this.listQuestions = listQuestions;
    }

    /**
     * id, title and list_questions are required; a failure is logged and leaves whatever was read
     * before it, such as a title with no questions.
     */
    public FormPart(JSONObject jObject) {
        try {
            id = jObject.getInt("id");
            title = jObject.getString("title");
            JSONArray jArrayQuestions = jObject.getJSONArray("list_questions");
            for (int i = 0; i < jArrayQuestions.length(); i++) {
                listQuestions.add(new FormQuestion(jArrayQuestions.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
