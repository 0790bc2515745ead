/*
 * Holds the registration module's display settings: the selected menu and three on/off flags. It
 * is built from a JSON object in which each flag is stored as an integer.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONObject

data class Configurations (
    val menuSelected: String = "new_registration",
    val isDisplayOrderTickets: Boolean = false,
    val isDisplayBadge: Boolean = false,
    val isDisplayNewRegistration: Boolean = false
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject): Configurations {
            // An absent key gives optString's fallback, not the constructor default.
            val menuSelected = jsonObject.optString("menu_selected")
            // Only the integer 1 counts as true, so a missing key (read as 0) or a value of 2
            // gives false.
            val isDisplayOrderTickets = jsonObject.optInt("is_display_order_tickets") == 1
            val isDisplayBadge = jsonObject.optInt("is_display_badge") == 1
            val isDisplayNewRegistration = jsonObject.optInt("is_display_new_registration") == 1
            return Configurations(menuSelected, isDisplayOrderTickets, isDisplayBadge, isDisplayNewRegistration)
        }
    }
}
