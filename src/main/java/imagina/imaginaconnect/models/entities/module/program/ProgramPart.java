/*
 * Groups a titled section of a program with its events and tracks whether the user follows the
 * whole section. The JSON constructor builds each event with the part's virtualId as its programId
 * and derives follow from the events' favorite flags. Both constructors register the normalized
 * title for search.
 */
package imagina.imaginaconnect.models.entities.module.program;

import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * definition of a part of the program
 */
public class ProgramPart implements Searchable, ProgramItem {

    public String title;
    public ArrayList<ProgramEvent> listEvents = new ArrayList<>();
    /**
     * Stays -1 for parts built from a title and a list; JSON parts get the id passed in.
     */
    public int virtualId = -1;
    private boolean follow = true;
    private List<String> searchableFields = new ArrayList<>();

    public ProgramPart(String title, ArrayList<ProgramEvent> listEvents) {
        this.title = title;
        this.listEvents = listEvents;
        registerSearchableFields();
    }

    /**
     * create a part of the program
     *
     * @param json JSONObject
     */
    public ProgramPart(JSONObject json, int virtualId) {
        this.virtualId = virtualId;
        try {
            // get data
            this.title = json.getString("title");

            // check events
            for (int i = 0; i < json.getJSONArray("events").length(); i++) {
                ProgramEvent event = new ProgramEvent(json.getJSONArray("events").getJSONObject(i), virtualId);
                this.listEvents.add(event);
                // follow ends true only when every event has a favorite that is set. For example,
                // one unfavored event makes it false, and an empty events array keeps it true.
                follow = follow && event.getFavorite() != null && event.getFavorite().isFavorite();
            }
            registerSearchableFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerSearchableFields() {
        searchableFields.add(SearchEngine.normalize(title));
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    @Override
    public List<String> getSearchableFields() {
        return searchableFields;
    }

    @Override
    public int getItemId() {
        return virtualId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgramPart)) return false;
        ProgramPart that = (ProgramPart) o;
        // Equality includes listEvents, so every event is compared through ProgramEvent.equals.
        return virtualId == that.virtualId &&
                Objects.equals(title, that.title) &&
                Objects.equals(listEvents, that.listEvents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, listEvents, virtualId);
    }

    @Override
    public int getType() {
        return 0;
    }
}
