/*
 * Parses a comments response into a list of CommentItem entries and a Configurations flag that
 * tells whether the comment input should be shown. The constructor reads the "comments" array
 * element by element and replaces the default configuration only when a "configurations" object is
 * present.
 */
package imagina.imaginaconnect.models.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    private final List<CommentItem> comments = new ArrayList<>();
    /**
     * Defaults to showing the comment field when the response has no configurations object.
     */
    private Configurations configurations = new Configurations();

    public Comment(JSONObject json) {
        JSONArray commentsJa = json.optJSONArray("comments");

        // A missing or non-array comments value leaves the list empty.
        if(commentsJa != null)
            for(int i=0; i<commentsJa.length(); i++)
                comments.add(new CommentItem(commentsJa.optJSONObject(i)));

        JSONObject configurationsJo = json.optJSONObject("configurations");

        if(configurationsJo != null)
            configurations = new Configurations(configurationsJo);
    }

    public static class Configurations {
        private final boolean displayCommentField;

        public Configurations() {
            displayCommentField = true;
        }

        public Configurations(JSONObject json) {
            // Only an integer 1 enables the field, and a missing key reads as 0; so a
            // configurations object without display_comment_field hides the field, unlike the
            // default used when there is no object.
            displayCommentField = json.optInt("display_comment_field") == 1;
        }

        public boolean isDisplayCommentField() {
            return displayCommentField;
        }
    }

    public static class CommentItem {
        public String commentId, userPhoto, content, userName, userId;

        private String dateFormatted;

        /**
         * Keys are read in order with getString, which throws on a missing key; the exception is
         * printed, and every field after the failing one, including the date, stays null.
         */
        public CommentItem(JSONObject commentObj) {
            try {
                commentId = commentObj.getString("id");
                userPhoto = commentObj.getString("user_photo");
                content = commentObj.getString("content");
                userName = commentObj.getString("user_name");
                userId = commentObj.getString("user_id");
                // optString gives an empty string when date_formatted is absent.
                dateFormatted = commentObj.optString("date_formatted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getDate() {
            return dateFormatted;
        }
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public List<CommentItem> getComments() {
        return comments;
    }
}
