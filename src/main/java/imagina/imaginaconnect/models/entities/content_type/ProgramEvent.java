/*
 * Parses one program event from JSON into display fields, parsed begin and end dates, a favorite
 * record, and normalized tag strings used for search. Most keys are optional, and each is read
 * only when present and non-null. When both datetimes parse, the status from JSON is replaced by
 * the state that ProgramFragment.getEventState returns for this event. As a ProgramItem it reports
 * type 1, while ProgramPart reports 0.
 */
package imagina.imaginaconnect.models.entities.content_type;

import imagina.imaginaconnect.controllers.fragment.module.module_program.ProgramFragment;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramEvent implements Searchable, ProgramItem, FavoriteItem {

    public int id;
    public String title;
    public String image;
    /**
     * Taken from the constructor argument. ProgramPart passes its own virtualId here, which ties
     * the event to its enclosing part.
     */
    public int programId;
    public List<String> tags = new ArrayList<>();
    public String status;
    public String locationValue;
    public String locationIcon;
    public String dateValue;
    public String dateIcon;
    public String categoryValue;
    public String categoryIcon;
    /**
     * Stay null unless the matching datetime string is present and non-null inside the "date"
     * object.
     */
    protected Date dateBegin, dateEnd;

    private Favorite favorite;
    /**
     * Holds only the normalized form of each tag. Title, location and the other fields are not
     * added.
     */
    private List<String> searchableFields = new ArrayList<>();
    /**
     * The JSON object the event was parsed from, kept as passed in and returned by getJsonObject.
     */
    private transient JSONObject jsonObject;
    private String type;

    public ProgramEvent(JSONObject json, int programId) {
        this.programId = programId;
        jsonObject = json;
        try {
            if (!json.isNull("id"))
                id = json.getInt("id");

            if (!json.isNull("title"))
                title = json.getString("title");

            if (!json.isNull("image"))
                image = json.getString("image");

            if (!json.isNull("status"))
                status = json.getString("status");

            // Each tag is stored raw in tags and normalized in searchableFields, so the two lists
            // grow in the same order.
            if (!json.isNull("tags"))
                for (int j = 0; j < json.getJSONArray("tags").length(); j++) {
                    String tag = json.getJSONArray("tags").getString(j);
                    tags.add(tag);
                    searchableFields.add(SearchEngine.normalize(tag));
                }

            if (!json.isNull("location")) {
                // Inside location, category and date, both value and icon are required. A missing
                // one throws, which skips every later step, including the favorite and the type.
                locationValue = json.getJSONObject("location").getString("value");
                locationIcon = json.getJSONObject("location").getString("icon");
            }

            if (!json.isNull("category")) {
                categoryValue = json.getJSONObject("category").getString("value");
                categoryIcon = json.getJSONObject("category").getString("icon");
            }

            if (!json.isNull("date")) {
                final JSONObject dateObject = json.getJSONObject("date");
                dateValue = dateObject.getString("value");
                dateIcon = dateObject.getString("icon");

                if (!dateObject.isNull("begin_datetime"))
                    dateBegin = Tools.stringToDate(dateObject.getString("begin_datetime"));

                if (!dateObject.isNull("end_datetime"))
                    dateEnd = Tools.stringToDate(dateObject.getString("end_datetime"));


                // getEventState receives this only after both dates are set, so it can read them.
                // When only one date is given, the status from JSON is kept.
                if (dateBegin != null && dateEnd != null)
                    status = ProgramFragment.getEventState(this);
            }

            // Runs after id is parsed, so the favorite is created with the event's id. If "id" was
            // absent or null, that id is 0.
            favorite = Favorite.createFavorite(json, id);
            // optString returns an empty string when "type" is absent.
            type = json.optString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getSearchableFields() {
        return searchableFields;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public Favorite getFavorite() {
        return favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgramEvent)) return false;
        ProgramEvent that = (ProgramEvent) o;
        return id == that.id &&
                programId == that.programId &&
                Objects.equals(title, that.title) &&
                Objects.equals(image, that.image) &&
                Objects.equals(status, that.status) &&
                Objects.equals(tags, that.tags) &&
                Objects.equals(locationValue, that.locationValue) &&
                Objects.equals(locationIcon, that.locationIcon) &&
                Objects.equals(dateValue, that.dateValue) &&
                Objects.equals(dateIcon, that.dateIcon) &&
                Objects.equals(categoryValue, that.categoryValue) &&
                Objects.equals(categoryIcon, that.categoryIcon);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, title, image, status, tags, locationValue, locationIcon, dateValue, dateIcon, categoryValue, categoryIcon, programId);
    }

    public Date getDateBegin() {
        return dateBegin;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getEventType() {
        return type;
    }

    @Override
    public int getType() {
        return 1;
    }
}
