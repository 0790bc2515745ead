/*
 * Extends ProgramEvent with detail fields for a single event. The base constructor parses the
 * shared keys first, then this one reads description, the begin and end date objects, related
 * pages, localization and export links. The begin and end datetimes overwrite the dates set by the
 * base class, and the status is recomputed from them.
 */
package imagina.imaginaconnect.models.entities.module.program;

import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ui.module.program.ProgramFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * model of an event
 */
public class Event extends ProgramEvent {

    public ArrayList<Module> listInRelated = new ArrayList<>();
    public String description;
    public Localization localization;
    public String dateEndIcon;
    public String dateBeginIcon;
    public boolean displayMap = true;
    public boolean dateEndIsDefined;
    private String dateBeginValueFormatted;
    private String dateEndValueFormatted;
    private String socialLink;
    private String icsLink;
    private EventDate date;
    private int displayExport;


    /**
     * create an event
     *
     * @param json JSONObject
     */
    public Event(JSONObject json, int parentId) {
        super(json, parentId);
        try {
            if (!json.isNull("description"))
                this.description = json.getString("description");

            // date
            if (!json.isNull("date_begin")) {
                JSONObject jsonDate = json.getJSONObject("date_begin");
                this.dateBeginValueFormatted = jsonDate.optString("value_formatted");
                // getString throws if icon is missing, which ends parsing and skips every later
                // key.
                this.dateBeginIcon = jsonDate.getString("icon");
                if (!jsonDate.isNull("datetime")) {
                    this.dateBegin = Tools.stringToDate(jsonDate.getString("datetime"));
                }
            }

            if (!json.isNull("date_end")) {
                JSONObject jsonDate = json.getJSONObject("date_end");
                this.dateEndValueFormatted = jsonDate.optString("value_formatted");
                this.dateEndIcon = jsonDate.getString("icon");
                // Only the value 1 counts as defined; a missing is_defined throws and stops
                // parsing.
                this.dateEndIsDefined = jsonDate.getInt("is_defined") == 1;
                if (!jsonDate.isNull("datetime")) {
                    this.dateEnd = Tools.stringToDate(jsonDate.getString("datetime"));
                }
            }

            // Recomputed only when both dates exist, so a status from the base class or the JSON
            // is kept otherwise.
            if (dateBegin != null && dateEnd != null) {
                status = ProgramFragment.getEventState(this);
            }

            if (!json.isNull("pages")) {
                for (int i = 0; i < json.getJSONArray("pages").length(); i++) {
                    // Each entry of pages becomes a Module kept in listInRelated, in array order.
                    Module module = new Module(json.getJSONArray("pages").getJSONObject(i));
                    listInRelated.add(module);
                }
            }

            if (!json.isNull("localization")) {
                this.localization = new Localization(json.getJSONObject("localization"));
            }

            // optString and optInt fall back to an empty string and 0 when these keys are absent.
            this.socialLink = json.optString("social_link");
            this.icsLink = json.optString("ics_link");
            this.displayExport = json.optInt("display_export_ics");
            // getJSONObject throws when date is absent; because this is the last step, only date
            // is left null.
            this.date = EventDate.create(json.getJSONObject("date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDateBeginFormatted() {
        return dateBeginValueFormatted;
    }

    public String getDateEndFormatted() {
        return dateEndValueFormatted;
    }

    public String getSocialLink() {
        return socialLink;
    }

    public String getIcsLink() {
        return icsLink;
    }

    public EventDate getDate() {
        return date;
    }

    public int getDisplayExport() {
        return displayExport;
    }
}
