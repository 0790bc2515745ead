/*
 * Parses a quiz header from JSON: title, image, type, an optional long description, point,
 * question and answer counts, and its questions. Each question object is handed to QuizQuestion,
 * which reads it the same way.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz {

    public String title;
    public String image;
    public String type;
    public String description;
    public int countPoints, countQuestions, countAnswers;
    public ArrayList<QuizQuestion> listQuestions = new ArrayList<>();

    public Quiz(String title, String image, String type) {
        this.title = title;
        this.image = image;
        this.type = type;
    }

    public Quiz(JSONObject json) {
        try {
            // A response wrapped as {"result": {...}} is unwrapped first. Otherwise the object
            // itself is read.
            if (!json.isNull("result")) json = json.getJSONObject("result");
            title = json.getString("title");
            image = json.getString("image");
            type = json.getString("type");
            JSONObject jsonContents = json.getJSONObject("contents");
            if (!jsonContents.isNull("long_description")) {
                description = jsonContents.getString("long_description");
            }
            // Unlike long_description, the count object and its three integers are required. A
            // missing one throws, and then no questions are parsed.
            JSONObject jsonCount = jsonContents.getJSONObject("count");
            countPoints = jsonCount.getInt("points");
            countQuestions = jsonCount.getInt("questions");
            countAnswers = jsonCount.getInt("answers");
            JSONArray jsonQuestions = jsonContents.getJSONArray("questions");
            for (int i = 0; i < jsonQuestions.length(); i++) {
                QuizQuestion question = new QuizQuestion(jsonQuestions.getJSONObject(i));
                this.listQuestions.add(question);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
