/*
 * Turns a JSON response into an activity's comment thread. The optional "activity" object becomes
 * a TimelineItem, and each entry of "comments" becomes a CommentItem, kept in order. The
 * "configurations" object sets whether the comment field is shown; missing sections leave the
 * activity null, the list empty and the default configuration.
 */
package imagina.imaginaconnect.models.entities.module.timeline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    private TimelineItem activity;
    private final List<CommentItem> comments = new ArrayList<>();
    /**
     * Starts as the default so getConfigurations never returns null, even when the response has no
     * "configurations" object.
     */
    private Configurations configurations = new Configurations();

    public Comment(JSONObject response) {
        JSONObject object = response.optJSONObject("activity");

        if(object != null)
            this.activity = new TimelineItem(object);

        JSONArray array = response.optJSONArray("comments");

        if(array != null)
            for(int i = 0; i < array.length(); i++)
                comments.add(new CommentItem(array.optJSONObject(i)));

        JSONObject jsonLike = response.optJSONObject("configurations");

        if(jsonLike != null)
            this.configurations = new Configurations(jsonLike);
    }

    public Configurations getConfigurations() { return this.configurations; }
    public List<CommentItem> getComments() { return this.comments; }
    public TimelineItem getActivity() { return this.activity; }

    public static class Configurations {
        private final boolean displayCommentField;
        public Configurations() { displayCommentField = true; }
        public Configurations(JSONObject jsonLike) {
            // optInt gives 0 for a missing or non-numeric key, so only a value of 1 shows the
            // field; without the whole object, the no-arg constructor shows it.
            displayCommentField = jsonLike.optInt("display_comment_field") == 1;
        }
        public boolean isDisplayCommentField() { return displayCommentField; }
    }

    public static class CommentItem {
        public String commentId, userPhoto, content, userName, userId;
        private String dateFormatted;

        public CommentItem(JSONObject jsonObject) {
            // Each getString throws on a missing key and the catch stops parsing there, so later
            // fields stay null; a missing "user_name", for example, also leaves userId and the
            // date null.
            try {
                commentId = jsonObject.getString("id");
                userPhoto = jsonObject.getString("user_photo");
                content = jsonObject.getString("content");
                userName = jsonObject.getString("user_name");
                userId = jsonObject.getString("user_id");
                dateFormatted = jsonObject.optString("date_formatted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getDate() { return dateFormatted; }
    }
}
