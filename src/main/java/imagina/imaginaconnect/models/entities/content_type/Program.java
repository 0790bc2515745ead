/*
 * Builds a program from JSON. Each entry of "parts" becomes a ProgramPart, which in turn parses
 * its own events. Search settings and configurations are read next. Last, a flag records whether
 * every parsed event is finished. The fields have no setters, so everything is fixed at
 * construction apart from the contents of the list that getListParts returns.
 */
package imagina.imaginaconnect.models.entities.content_type;

import android.view.View;

import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.search.SearchEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {

    /**
     * These defaults stay in place when parsing throws before the assignments in the constructor
     * are reached.
     */
    private SearchEntity searchEntity = SearchEntity.createEmptySearchEntity();
    private Configurations configurations = Configurations.createDefaultConfigurations();
    private final ArrayList<ProgramPart> listParts = new ArrayList<>();

    /**
     * Stays false when parsing throws, because the computation below is then never reached.
     */
    private boolean onlyFinishedEvents = false;

    public Program(JSONObject json) {
        try {
            if (!json.isNull("parts")) {
                JSONArray jsonArrayParts = json.getJSONArray("parts");
                for (int i = 0; i < jsonArrayParts.length(); i++) {
                    // Each part gets a fresh id from View.generateViewId(). It becomes the part's
                    // virtualId and is also passed to every event in that part as its programId.
                    listParts.add(new ProgramPart(jsonArrayParts.getJSONObject(i), View.generateViewId()));
                }
            }

            searchEntity = SearchEntity.createFromJson(ExtensionsKt.getJSONObjectOrEmpty(json, "search"));
            configurations = new Configurations(ExtensionsKt.getJSONObjectOrEmpty(json, "configurations"));
            // Must run after listParts is filled, because it scans the events parsed into it.
            onlyFinishedEvents = computeHasOnlyFinishedEvents();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public ArrayList<ProgramPart> getListParts() {
        return listParts;
    }

    public boolean hasOnlyFinishedEvents() {
        return onlyFinishedEvents;
    }

    /**
     * Returns false at the first event whose status is not "3", and a null status also gives
     * false. With no parts, or only empty parts, nothing is checked and it returns true, so an
     * empty "parts" array counts as only finished events.
     */
    private boolean computeHasOnlyFinishedEvents() {
        for (ProgramPart part : listParts) {
            for (ProgramEvent event : part.listEvents) {
                if (!"3".equals(event.status)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static class Configurations {
        private int myProgramIndex = 0;
        private String mode = "program";

        private Configurations() {
        }

        public Configurations(JSONObject json) {
            // optInt gives 0 when the key is absent or not numeric, and optString falls back to
            // "program". These match the defaults the private constructor keeps.
            myProgramIndex = json.optInt("my_program_index");
            mode = json.optString("mode", "program");
        }

        private static Configurations createDefaultConfigurations() {
            return new Configurations();
        }

        public int getMyProgramIndex() {
            return myProgramIndex;
        }

        public String getMode() {
            return mode;
        }
    }

}
