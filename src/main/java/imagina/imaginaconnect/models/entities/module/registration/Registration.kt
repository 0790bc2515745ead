/*
 * Builds a Registration from one JSON object by passing each named sub-object to the matching
 * factory. Three action sections are required, while the configuration section is optional.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONException
import org.json.JSONObject

data class Registration(
    val newRegistrationAction: RegistrationAction.NewRegistrationAction,
    val badgeAction: RegistrationAction.BadgeAction,
    val showOrderTicketsAction: RegistrationAction.ShowOrderTicketsAction,
    val configurations: Configurations

) {
    companion object {
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): Registration {
            // getJSONObject throws JSONException when a key is absent or not an object. That
            // aborts the whole parse, so one missing section fails the Registration.
            val newRegistrationAction = RegistrationAction.NewRegistrationAction.createFromJson(jsonObject.getJSONObject("new_registration"))
            val badgeAction = RegistrationAction.BadgeAction.createFromJson(jsonObject.getJSONObject("badge"))
            val showOrderTicketsAction = RegistrationAction.ShowOrderTicketsAction.createFromJson(jsonObject.getJSONObject("order_tickets"))
            // A missing or non-object `configurations` value falls back to a default
            // Configurations().
            val configurations = jsonObject.optJSONObject("configurations")?.let {
                Configurations.createFromJson(it)
            } ?: Configurations()
            return Registration(
                newRegistrationAction,
                badgeAction,
                showOrderTicketsAction,
                configurations
            )
        }
    }
}
