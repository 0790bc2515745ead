/*
 * Builds three registration actions and their display configuration from one JSON object.
 */
package imagina.imaginaconnect.models.entities.content_type

import org.json.JSONObject

data class Registration(
    val newRegistrationAction: RegistrationAction.NewRegistrationAction,
    val badgeAction: RegistrationAction.BadgeAction,
    val showOrderTicketsAction: RegistrationAction.ShowOrderTicketsAction,
    val configurations: Configurations
) {
    companion object {
        /**
         * The three action objects are required, and getJSONObject throws a JSONException if any
         * of them is missing. A missing "configurations" object falls back to the Configurations()
         * defaults.
         */
        fun createFromJson(jsonObject: JSONObject) = Registration(
            RegistrationAction.NewRegistrationAction.createFromJson(jsonObject.getJSONObject("new_registration")),
            RegistrationAction.BadgeAction.createFromJson(jsonObject.getJSONObject("badge")),
            RegistrationAction.ShowOrderTicketsAction.createFromJson(jsonObject.getJSONObject("order_tickets")),
            jsonObject.optJSONObject("configurations")?.let { jsonObject ->
                Configurations.createFromJson(jsonObject)
            } ?: Configurations()
        )
    }
}
