/*
 * Parses one quiz question from JSON, along with its answer when present. This covers the
 * propositions with their good-answer flags, the counts, and the id of the next question. Both
 * this class and QuizProposition are Serializable, so a question can be serialized together with
 * its propositions.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizQuestion implements Serializable {

    public int id;
    public String title;
    public String image;
    public String type;
    public int quizId;
    public boolean isAnswered, isSuccessful;
    public int countPoints, countQuestions, countAnswers;
    public ArrayList<QuizProposition> listPropositions = new ArrayList<>();
    public String imageQuestion;
    public String contentQuestion;
    public String imageAnswer;
    public String contentAnswer;
    public String success, error;
    /**
     * Stays 0 when next_question_id is absent or null.
     */
    public int nextQuestionId;

    /**
     * One selectable answer. goodAnswer is true only when the JSON good_answer equals 1.
     */
    public static class QuizProposition implements Serializable {
        public int id;
        public String title;
        public boolean goodAnswer;

        public QuizProposition(int id, String title, boolean goodAnswer) {
            this.id = id;
            this.title = title;
            this.goodAnswer = goodAnswer;
        }
    }

    public QuizQuestion(String title, String image, String type) {
        this.title = title;
        this.image = image;
        this.type = type;
    }

    public QuizQuestion(JSONObject json) {
        try {
            // A response wrapped in "result" is unwrapped before any field is read.
            if (!json.isNull("result")) json = json.getJSONObject("result");
            // has() is also true for an explicit JSON null, so a null id, title, image or type
            // reaches the getter and throws, which ends the parse.
            if (json.has("id")) id = json.getInt("id");
            if (json.has("title")) title = json.getString("title");
            if (json.has("image")) image = json.getString("image");
            if (json.has("type")) type = json.getString("type");
            // contents is required, and so are is_answered and is_successful inside it. Without
            // them, nothing after this point is read.
            JSONObject jsonContents = json.getJSONObject("contents");
            if (jsonContents.has("quiz_id")) quizId = jsonContents.getInt("quiz_id");
            // Only the integer 1 means true. For example, 0 or 2 gives false.
            isAnswered = jsonContents.getInt("is_answered") == 1;
            isSuccessful = jsonContents.getInt("is_successful") == 1;
            // The count, question and answer sections are each optional. Once a section is
            // present, all of its keys are required.
            if (jsonContents.has("count")) {
                JSONObject jsonCount = jsonContents.getJSONObject("count");
                countPoints = jsonCount.getInt("points");
                countQuestions = jsonCount.getInt("questions");
                countAnswers = jsonCount.getInt("answers");
            }
            if (jsonContents.has("question")) {
                JSONObject jsonQuestion = jsonContents.getJSONObject("question");
                imageQuestion = jsonQuestion.getString("image");
                contentQuestion = jsonQuestion.getString("content");
                JSONArray jsonPropositions = jsonQuestion.getJSONArray("propositions");
                // Propositions keep their JSON order, and a missing id, title or good_answer
                // throws and stops the remaining entries.
                for (int i = 0; i < jsonPropositions.length(); i++) {
                    JSONObject jsonProposition = jsonPropositions.getJSONObject(i);
                    QuizProposition quizProposition = new QuizProposition(
                            jsonProposition.getInt("id"),
                            jsonProposition.getString("title"),
                            jsonProposition.getInt("good_answer") == 1
                    );
                    this.listPropositions.add(quizProposition);
                }
            }
            if (jsonContents.has("answer")) {
                JSONObject jsonAnswer = jsonContents.getJSONObject("answer");
                imageAnswer = jsonAnswer.getString("image");
                contentAnswer = jsonAnswer.getString("content");
                JSONObject jsonTitles = jsonAnswer.getJSONObject("titles");
                success = jsonTitles.getString("success");
                error = jsonTitles.getString("error");
            }
            // Uses isNull rather than has, so an explicit null is skipped just like an absent key.
            if (!jsonContents.isNull("next_question_id")) {
                nextQuestionId = jsonContents.getInt("next_question_id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
