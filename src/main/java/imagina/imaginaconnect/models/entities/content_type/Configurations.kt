/*
 * Holds a selected menu key and three display flags. They come either from the constructor
 * defaults or from a JSON object in which each flag arrives as an integer.
 */
package imagina.imaginaconnect.models.entities.content_type

import org.json.JSONObject

data class Configurations(
    val menuSelected: String = "new_registration",
    val isDisplayOrderTickets: Boolean = false,
    val isDisplayBadge: Boolean = false,
    val isDisplayNewRegistration: Boolean = false
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject): Configurations {
            // A missing key gives an empty string here, not the constructor default
            // "new_registration".
            val menuSelected = jsonObject.optString("menu_selected")
            // Only the integer 1 turns a flag on: a missing key gives 0 from optInt, so it is
            // false, and 2 is false too.
            val isDisplayOrderTickets = jsonObject.optInt("is_display_order_tickets") == 1
            val isDisplayBadge = jsonObject.optInt("is_display_badge") == 1
            val isDisplayNewRegistration = jsonObject.optInt("is_display_new_registration") == 1
            return Configurations(
                menuSelected,
                isDisplayOrderTickets,
                isDisplayBadge,
                isDisplayNewRegistration
            )
        }
    }
}
