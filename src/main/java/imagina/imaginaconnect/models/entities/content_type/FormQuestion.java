/*
 * One form question parsed from JSON, holding its propositions, the user's answer, an error flag
 * and a counter of selected answers. The increment and decrement methods move that counter, which
 * getMaxAnswers, from nb_answers_maximum, can bound.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormQuestion {
    public int id = 0;
    public String question = "", type = "";
    public boolean required = false;
    public ArrayList<FormProposition> listPropositions = new ArrayList<>();
    public String answer = "";
    public boolean error = false;
    private int maxAnswers = 0;
    private int selectedAnswer = 0;

    public FormQuestion(JSONObject jObject) {
        try {
            id = jObject.getInt("id");
            question = jObject.getString("question");
            type = jObject.getString("type");
            // Only the text "true" marks the question required; any other value leaves it false.
            required = jObject.getString("required").equals("true");
            JSONArray jArrayPropositions = jObject.getJSONArray("list_propositions");
            for (int i = 0; i < jArrayPropositions.length(); i++) {
                listPropositions.add(new FormProposition(jArrayPropositions.getJSONObject(i)));
            }
            // optInt gives 0 when the key is missing or not a number, the same value as
            // Form.UNLIMITED_ANSWER.
            maxAnswers = jObject.optInt("nb_answers_maximum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMaxAnswers() {
        return maxAnswers;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }

    /**
     * Neither method checks bounds, so keeping the count between 0 and getMaxAnswers is left to
     * the caller.
     */
    public void incrementSelectedAnswer() {
        selectedAnswer++;
    }

    public void decrementSelectedAnswer() {
        selectedAnswer--;
    }
}
