/*
 * Represents one titled section of a program and the events it holds. Built from JSON, it parses
 * each entry of "events" into a ProgramEvent and derives the follow flag from those events'
 * favorites. Its normalized title is its only searchable field.
 */
package imagina.imaginaconnect.models.entities.content_type;

import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramPart implements Searchable, ProgramItem {

    public ArrayList<ProgramEvent> listEvents = new ArrayList<>();
    public String title;
    /**
     * Stays -1 for parts built from a title and a list. Parts built from JSON take the id passed
     * in.
     */
    public int virtualId = -1;

    /**
     * Starts true. When built from JSON, it stays true only if every event has a favorite whose
     * isFavorite() is true, and a part with no events keeps true.
     */
    private boolean follow = true;
    private List<String> searchableFields = new ArrayList<>();

    public ProgramPart(String title, ArrayList<ProgramEvent> listEvents) {
        this.title = title;
        this.listEvents = listEvents;
        registerSearchableFields();
    }

    public ProgramPart(JSONObject json, int virtualId) {
        this.virtualId = virtualId;
        try {
            title = json.getString("title");
            for (int j = 0; j < json.getJSONArray("events").length(); j++) {
                // The part's virtualId is passed as the event's programId.
                ProgramEvent event = new ProgramEvent(json.getJSONArray("events").getJSONObject(j), virtualId);
                listEvents.add(event);
                // The && short-circuits, so once one event fails the check, the favorites of later
                // events are not consulted.
                follow = follow && event.getFavorite() != null && event.getFavorite().isFavorite();
            }

            // Not reached when parsing throws, which leaves searchableFields empty.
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
        ProgramPart part = (ProgramPart) o;
        // Two parts are equal only with the same virtualId, title and event list, where events
        // compare with ProgramEvent.equals.
        return virtualId == part.virtualId &&
                Objects.equals(title, part.title) &&
                Objects.equals(listEvents, part.listEvents);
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
