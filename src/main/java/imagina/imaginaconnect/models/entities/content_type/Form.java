/*
 * Holds a form's id, validation messages, submission state and parts, parsed from a JSON response
 * whose data sits under contents, optionally wrapped in result. Parts are built by FormPart, which
 * builds FormQuestion objects, which in turn build FormProposition objects.
 */
package imagina.imaginaconnect.models.entities.content_type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form {
    private String validationTitle, validationContent;
    public String id, alreadySubmitted;
    public int submissionId;
    public ArrayList<FormPart> listParts = new ArrayList<>();
    /**
     * Same value that FormQuestion gets from optInt when nb_answers_maximum is missing.
     */
    public static final int UNLIMITED_ANSWER = 0;

    public Form() {
    }

    /**
     * The validation argument fills validationContent; validationTitle stays null on this path.
     */
    public Form(String id, String validation, String alreadySubmitted, int submissionId, ArrayList<FormPart> listParts) {
        this.id = id;
        this.validationContent = validation;
        this.alreadySubmitted = alreadySubmitted;
        this.submissionId = submissionId;
        this.listParts = listParts;
    }

    public Form(JSONObject jObject) {
        try {
            JSONObject jObjectResult = !jObject.isNull("result") ? jObject.getJSONObject("result") : jObject;
            JSONObject jObjectContents = jObjectResult.getJSONObject("contents");
            id = jObjectContents.getString("id");
            validationTitle = jObjectContents.optString("validation_title");
            validationContent = jObjectContents.optString("validation_content");
            // already_submitted is kept as text and compared with "true" below, so only that exact
            // string counts as submitted.
            alreadySubmitted = jObjectContents.getString("already_submitted");

            JSONArray jArrayParts = jObjectContents.getJSONArray("parts");
            for (int i = 0; i < jArrayParts.length(); i++) {
                listParts.add(new FormPart(jArrayParts.getJSONObject(i)));
            }
            // submission_id is required only for submitted forms; otherwise submissionId stays 0.
            if (alreadySubmitted.equals("true")) {
                submissionId = jObjectContents.getInt("submission_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getValidationTitle() {
        return validationTitle;
    }

    public String getValidationContent() {
        return validationContent;
    }
}
