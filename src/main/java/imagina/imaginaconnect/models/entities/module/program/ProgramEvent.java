/*
 * Models one event entry of a program, parsed from JSON and used for search, favorites and card
 * display. The constructor keeps the raw JSON, records the parent part's id, and reads title,
 * image, status, tags, location, category and date; tags are also normalized into the search
 * fields. When both begin and end datetimes are present, the JSON status is replaced by
 * ProgramFragment.getEventState. Event subclasses this and reads more keys after this constructor
 * finishes.
 */
package imagina.imaginaconnect.models.entities.module.program;

import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteItem;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem;
import imagina.imaginaconnect.ui.module.program.ProgramFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramEvent implements Searchable, ProgramItem, FavoriteItem, RoundCardItem {
    /**
     * Program compares this to "3" to decide whether an event is finished; it comes either from
     * the JSON or from getEventState.
     */
    public String status;
    public List<String> tags = new ArrayList<>();
    public String title;
    public String image;
    public int id;
    public String locationValue;
    public String locationIcon;
    public String dateValue;
    public String dateIcon;
    public String categoryValue;
    public String categoryIcon;
    public int programId;
    protected Date dateBegin;
    protected Date dateEnd;
    /**
     * Holds normalized tags only; the title is not added here.
     */
    private List<String> searchableFields = new ArrayList<>();
    private transient JSONObject jsonObject;
    private Favorite favorite;
    private String type;

    public ProgramEvent(JSONObject json, int parentId) {
        // Set before the try, so programId is kept even when parsing fails.
        programId = parentId;
        this.jsonObject = json;
        try {
            if (!json.isNull("id"))
                this.id = json.getInt("id");
            if (!json.isNull("title"))
                this.title = json.getString("title");
            if (!json.isNull("image"))
                this.image = json.getString("image");
            if (!json.isNull("status"))
                this.status = json.getString("status");
            if (!json.isNull("tags")) {
                for (int i = 0; i < json.getJSONArray("tags").length(); i++) {
                    String tag = json.getJSONArray("tags").getString(i);
                    this.tags.add(tag);
                    // Each tag is stored raw for display and normalized for search, in the same
                    // order.
                    searchableFields.add(SearchEngine.normalize(tag));
                }
            }
            if (!json.isNull("location")) {
                // location and category must hold both value and icon; a missing one throws and
                // skips the remaining keys, including favorite and type.
                this.locationValue = json.getJSONObject("location").getString("value");
                this.locationIcon = json.getJSONObject("location").getString("icon");
            }
            if (!json.isNull("category")) {
                this.categoryValue = json.getJSONObject("category").getString("value");
                this.categoryIcon = json.getJSONObject("category").getString("icon");
            }
            if (!json.isNull("date")) {
                JSONObject jsonDate = json.getJSONObject("date");
                this.dateValue = jsonDate.getString("value");
                this.dateIcon = jsonDate.getString("icon");
                if (!jsonDate.isNull("begin_datetime")) {
                    dateBegin = Tools.stringToDate(jsonDate.getString("begin_datetime"));
                }
                if (!jsonDate.isNull("end_datetime")) {
                    dateEnd = Tools.stringToDate(jsonDate.getString("end_datetime"));
                }
                if (dateBegin != null && dateEnd != null) {
                    // Needs both datetimes; with only one, the status read from the JSON is left
                    // as is.
                    status = ProgramFragment.getEventState(this);
                }
            }
            // Reached only if every earlier read succeeded; otherwise favorite and type stay null.
            favorite = Favorite.createFavorite(json, id);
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
        ProgramEvent programEvent = (ProgramEvent) o;
        return id == programEvent.id &&
                programId == programEvent.programId &&
                Objects.equals(title, programEvent.title) &&
                Objects.equals(image, programEvent.image) &&
                Objects.equals(status, programEvent.status) &&
                Objects.equals(tags, programEvent.tags) &&
                Objects.equals(locationValue, programEvent.locationValue) &&
                Objects.equals(locationIcon, programEvent.locationIcon) &&
                Objects.equals(dateValue, programEvent.dateValue) &&
                Objects.equals(dateIcon, programEvent.dateIcon) &&
                Objects.equals(categoryValue, programEvent.categoryValue) &&
                Objects.equals(categoryIcon, programEvent.categoryIcon);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(id,
                title,
                image,
                status,
                tags,
                locationValue,
                locationIcon,
                dateValue,
                dateIcon,
                categoryValue,
                categoryIcon,
                programId);
    }

    @Override
    public int getType() {
        // 1 marks an event item, while ProgramPart returns 0, distinguishing the two ProgramItem
        // kinds.
        return 1;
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
}
