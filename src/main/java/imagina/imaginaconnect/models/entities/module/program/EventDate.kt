/*
 * Holds one event date as formatted text, an icon string and a display flag, built from JSON
 * through create.
 */
package imagina.imaginaconnect.models.entities.module.program

import org.json.JSONObject

data class EventDate(val value: String, val icon: String, val isDisplay: Boolean) {

    companion object {

        @JvmStatic
        fun create(jsonObject: JSONObject): EventDate {
            val value = jsonObject.optString("value_formatted")
            val icon = jsonObject.optString("icon")
            // Only the value 1 counts as shown; a missing or non-numeric value reads as 0, giving
            // false.
            val isDisplay = jsonObject.optInt("is_display") == 1
            return EventDate(value, icon, isDisplay)
        }

    }

}
