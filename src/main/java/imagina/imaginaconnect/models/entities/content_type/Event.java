/*
 * Extends a program event with a description, begin and end dates, related pages and an optional
 * map location, all parsed from one JSON object after the superclass constructor has read it.
 * dateBegin, dateEnd and status are inherited fields. ProgramFragment.getEventState computes
 * status only when both dates have been parsed.
 */
package imagina.imaginaconnect.models.entities.content_type;

import imagina.imaginaconnect.controllers.fragment.module.module_program.ProgramFragment;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends ProgramEvent {
    public Localization localization;
    private String dateBeginValueFormatted, dateEndValueFormatted;
    public String description, dateBeginIcon, dateEndIcon;
    public ArrayList<Module> listInRelated = new ArrayList<>();
    /**
     * displayMap starts true; dateEndIsDefined stays false unless date_end carries is_defined
     * equal to 1.
     */
    public boolean dateEndIsDefined, displayMap = true;

    public Event(JSONObject jObject, int programPartId) {
        super(jObject, programPartId);
        try {
            // Each block is skipped when its key is null or absent, so an event without dates
            // keeps the inherited dateBegin and dateEnd values.
            if (!jObject.isNull("description")) {
                description = jObject.getString("description");
            }
            if (!jObject.isNull("date_begin")) {
                JSONObject jObjectDateBegin = jObject.getJSONObject("date_begin");
                // optString yields an empty string when value_formatted is missing, while icon is
                // required once date_begin exists.
                dateBeginValueFormatted = jObjectDateBegin.optString("value_formatted");
                dateBeginIcon = jObjectDateBegin.getString("icon");
                if (!jObjectDateBegin.isNull("datetime")) {
                    dateBegin = Tools.stringToDate(jObjectDateBegin.getString("datetime"));
                }
            }
            if (!jObject.isNull("date_end")) {

                JSONObject jObjectDateEnd = jObject.getJSONObject("date_end");
                dateEndValueFormatted = jObjectDateEnd.optString("value_formatted");
                dateEndIcon = jObjectDateEnd.getString("icon");
                dateEndIsDefined = jObjectDateEnd.getInt("is_defined") == 1;
                if (!jObjectDateEnd.isNull("datetime")) {
                    dateEnd = Tools.stringToDate(jObjectDateEnd.getString("datetime"));
                }
            }
            // status is computed only when both dates parsed; otherwise it keeps whatever value it
            // already had.
            if (dateBegin != null && dateEnd != null) {
                status = ProgramFragment.getEventState(this);
            }
            if (!jObject.isNull("pages")) {
                for (int i = 0; i < jObject.getJSONArray("pages").length(); i++) {
                    // Each page object becomes a Module in listInRelated, in array order.
                    Module module = new Module(jObject.getJSONArray("pages").getJSONObject(i));
                    listInRelated.add(module);
                }
            }
            if (!jObject.isNull("localization")) {
                // Localization receives the inner object and also copes if that object wraps its
                // fields under its own localization key.
                localization = new Localization(jObject.getJSONObject("localization"));
            }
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
}
