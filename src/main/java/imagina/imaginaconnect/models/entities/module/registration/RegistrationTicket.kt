/*
 * Represents a selectable ticket that is parsed from JSON and listed as an item of
 * RegistrationAdapter. The var fields hold selection state, such as count, enteredCode and
 * validity, which callers change after parsing. performValidation checks the code the user entered
 * against the configured one.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter

import org.json.JSONObject

data class RegistrationTicket(
    val id: Int,
    val title: String,
    val content: String,
    val code: String,
    val limit: Int,
    val min: Int,
    val availableLabel: String,
    val label: String,
    var ticketPrice: Double = 0.0,
    var count: Int = 0,
    var enteredCode: String? = null,
    var isValid: Boolean = true,
    var canSelectMore: Boolean = true
): RegistrationAdapter.RegistrationItemType {
    override val type: Int = 1

    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationTicket {
            return RegistrationTicket(
                id = jsonObject.optInt("id"),
                title = jsonObject.getStringOrEmpty("title"),
                content = jsonObject.getStringOrEmpty("content"),
                code = jsonObject.optString("code"),
                limit = jsonObject.optInt("limit"),
                min = jsonObject.optInt("min"),
                availableLabel = jsonObject.optString("available_label"),
                label = jsonObject.optString("label"),
                ticketPrice = jsonObject.optDouble("ticket_price")
            )
        }
    }

    /**
     * A blank code or the literal "0" means the ticket needs no code, so performValidation then
     * returns true whatever enteredCode holds.
     */
    fun hasValidationCode() = code.isNotBlank() && code != "0"

    fun isValidCode(): Boolean = code.isNotBlank() && enteredCode == code

    fun performValidation(): Boolean = if(hasValidationCode()) isValidCode() else true
}
