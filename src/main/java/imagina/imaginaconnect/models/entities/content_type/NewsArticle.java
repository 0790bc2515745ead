/*
 * Holds one news article's six text fields, filled either directly from arguments or from a JSON
 * object whose title, content, date, editor, link and photo keys are all read as strings.
 */
package imagina.imaginaconnect.models.entities.content_type;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticle {
    public String title;
    public String content;
    public String date;
    public String editor;
    public String link;
    public String photo;

    public NewsArticle(String title, String content, String date, String editor, String link, String photo) {
        this.title = title;
        this.content = content;
        this.date = date;
        this.editor = editor;
        this.link = link;
        this.photo = photo;
    }

    /**
     * Keys are read in field order. The first absent or unreadable key throws, and the error is
     * only printed, so that field and every later one stay null.
     */
    public NewsArticle(JSONObject json) {
        try {
            this.title = json.getString("title");
            this.content = json.getString("content");
            this.date = json.getString("date");
            this.editor = json.getString("editor");
            this.link = json.getString("link");
            this.photo = json.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
