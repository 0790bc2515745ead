/*
 * Turns an order-ticket JSON object into an immutable RegistrationOrderTicket that also serves as
 * a title holder for the registration form adapter. createFromJson builds the nested ticket form
 * first, then the ticket, then links the form back, so the form's orderTicket is set once the
 * factory returns.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter
import org.json.JSONObject

data class RegistrationOrderTicket(val id: Int,
                                   val firstName: String,
                                   val lastName: String,
                                   val mail: String,
                                   val ticket: RegistrationOrderTicketForm,
                                   val qrCodeUrl: String = "",
                                   val qrCodeValue: String = "",
                                   val isEditable: Boolean = false,
                                   val isDeletable: Boolean = false,
                                   val displayQrCode: Boolean = false) : RegistrationFormAdapter.RegistrationOrderTicketTitleHolder {

    override fun getTicketTitle(): String = ticket.title

    /**
     * Declared outside the constructor, these lateinit properties take no part in equals, hashCode
     * or copy; a copy starts with them unset, and reading either before assignment throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var orderTicket: RegistrationOrderTicket
    override lateinit var order: RegistrationOrder

    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicket {
            val ticket = RegistrationOrderTicketForm.createFromJson(jsonObject.getJSONObject("ticket"))
            // The editable and deletable flags come from the nested ticket object, display_qr_code
            // from the top level; each is true only for the integer 1, so a missing key or 0 gives
            // false.
            return RegistrationOrderTicket(
                    jsonObject.optInt("id"),
                    jsonObject.optString("first_name"),
                    jsonObject.optString("last_name"),
                    jsonObject.optString("mail"),
                    ticket,
                    jsonObject.optString("qr_code_url"),
                    jsonObject.optString("qr_code_value"),
                    jsonObject.optJSONObject("ticket")?.optInt("is_editable") == 1,
                    jsonObject.optJSONObject("ticket")?.optInt("is_deletable") == 1,
                    jsonObject.optInt("display_qr_code") == 1
            ).also {
                ticket.orderTicket = it
            }
        }
    }
}
