/*
 * Builds a program from JSON. Each entry of parts becomes a ProgramPart, and search settings and
 * display configurations are read from their own objects. After parsing, all events are walked
 * once to cache whether every one is finished, so hasOnlyFinishedEvents later returns the stored
 * value. Fields start from empty or default values, which remain if parsing fails.
 */
package imagina.imaginaconnect.models.entities.module.program;

import android.view.View;

import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.search.SearchEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * definition of a program
 */
public class Program {

    private final ArrayList<ProgramPart> listParts = new ArrayList<>();
    private SearchEntity searchEntity = SearchEntity.createEmptySearchEntity();
    private Configurations configurations = Configurations.createDefaultConfigurations();
    private boolean onlyFinishedEvents = false;

    public Program(JSONObject json) {
        try {

            if (!json.isNull("parts")) {
                JSONArray jsonParts = json.getJSONArray("parts");

                for (int i = 0; i < jsonParts.length(); i++)
                    listParts.add(new ProgramPart(jsonParts.getJSONObject(i), View.generateViewId()));
            }

            this.searchEntity = SearchEntity.createFromJson(ExtensionsKt.getJSONObjectOrEmpty(json, "search"));
            this.configurations = new Configurations(ExtensionsKt.getJSONObjectOrEmpty(json, "configurations"));
            // Must run after parts are loaded; if a JSONException is thrown earlier, this step is
            // skipped and onlyFinishedEvents stays false.
            this.onlyFinishedEvents = computeHasOnlyFinishedEvents();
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

    public ArrayList<ProgramPart> getListParts(){
        return listParts;
    }

    public boolean hasOnlyFinishedEvents() {
        return onlyFinishedEvents;
    }

    /**
     * True when every event's status is "3". Also true when there are no parts or no events. A
     * null status counts as not finished.
     */
    private boolean computeHasOnlyFinishedEvents() {
        for (ProgramPart programPart : listParts) {
            for (ProgramEvent programEvent : programPart.listEvents) {
                if (!"3".equals(programEvent.status)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Display settings for the program, each defaulting to 0, an empty ics link, or mode "program"
     * when its key is missing.
     */
    public static class Configurations {
        private int myProgramIndex = 0;
        private String mode = "program";
        private String icsLink = "";
        private int displayExportIcs = 0;
        private int eventsDisplayCategory = 0;
        private int eventsHideLocation = 0;

        private Configurations() {
        }

        public Configurations(JSONObject source) {
            myProgramIndex = source.optInt("my_program_index");
            displayExportIcs = source.optInt("display_export_ics");
            // A missing mode gives "program", matching the default instance.
            mode = source.optString("mode", "program");
            icsLink = source.optString("ics_link");
            eventsDisplayCategory = source.optInt("events_display_category");
            eventsHideLocation = source.optInt("events_hide_location");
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

        public String getIcsLink() {
            return icsLink;
        }

        public int getDisplayExportIcs() {
            return displayExportIcs;
        }

        public int getEventsDisplayCategory() {
            return eventsDisplayCategory;
        }

        public int getEventsHideLocation() {
            return eventsHideLocation;
        }
    }
}
