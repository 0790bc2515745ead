/*
 * Builds a ticket form from a JSON object, parsing its nested parts and linking each part back to
 * the form that owns it. The form also acts as a title holder for the registration form adapter:
 * it supplies its title and carries the order and order ticket, which createFromJson leaves unset
 * until they are assigned from outside.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter
import org.json.JSONObject

data class RegistrationOrderTicketForm(
        val id: Int,
        val title: String,
        val link: String,
        val firstName: String,
        val lastName: String,
        val hasChargeableFields: Int,
        val oneTicketByMail: Int,
        val parts: List<RegistrationOrderTicketPart>
): RegistrationFormAdapter.RegistrationOrderTicketTitleHolder {

    override fun getTicketTitle(): String {
        return title
    }

    /**
     * Both lateinit properties throw UninitializedPropertyAccessException if read before
     * assignment, and nothing in createFromJson assigns them.
     */
    override lateinit var orderTicket: RegistrationOrderTicket

    override lateinit var order: RegistrationOrder

    companion object {

        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketForm {
            val parts = mutableListOf<RegistrationOrderTicketPart>()

            // A missing or non-array "parts" value leaves the list empty instead of failing, but a
            // non-object element still makes getJSONObject throw JSONException.
            jsonObject.optJSONArray("parts")?.let {
                for (i in 0 until it.length()) {
                    val part = it.getJSONObject(i)
                    parts.add(RegistrationOrderTicketPart.createFromJson(part))
                }
            }

            // Missing scalar keys fall back to the defaults of optInt and optString, 0 and the
            // empty string, so a form can be built from an empty JSON object.
            return RegistrationOrderTicketForm(
                    id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    link = jsonObject.optString("link"),
                    firstName = jsonObject.optString("first_name"),
                    lastName = jsonObject.optString("last_name"),
                    hasChargeableFields = jsonObject.optInt("has_chargeable_fields"),
                    oneTicketByMail = jsonObject.optInt("one_ticket_by_mail"),
                    parts = parts
            ).apply {
                // Inside apply, this is the new form, so each part can reach its form once
                // construction is finished.
                parts.forEach {
                    it.ticketForm = this
                }
            }
        }
    }
}
