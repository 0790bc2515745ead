/*
 * Maps one JSON ticket entry to a RegistrationOrderTicket, with its nested "ticket" object parsed
 * by RegistrationOrderTicketForm; as a BaseFormItem it reports item type 5.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.utils.form.BaseFormItem

import org.json.JSONObject

data class RegistrationOrderTicket(
    val id: Int,
    val firstName: String,
    val lastName: String, val mail: String, val ticket: RegistrationOrderTicketForm,
    val qrCodeUrl: String = "", val qrCodeValue: String = ""
) : BaseFormItem {

    override val type: Int
        get() = 5

    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicket {
            // optInt yields 0 when "id" is missing, and the string fields fall back to empty
            // strings.
            val id = jsonObject.optInt("id")
            val firstName = jsonObject.optString("first_name")
            val lastName = jsonObject.optString("last_name")
            val mail = jsonObject.optString("mail")
            // Unlike the other keys, "ticket" is mandatory: getJSONObject throws when it is absent
            // or not an object.
            val ticket = RegistrationOrderTicketForm.createFromJson(jsonObject.getJSONObject("ticket"))
            val qrCodeUrl = jsonObject.optString("qr_code_url")
            val qrCodeValue = jsonObject.optString("qr_code_value")
            return RegistrationOrderTicket(id, firstName, lastName, mail, ticket,qrCodeUrl, qrCodeValue)
        }
    }
}
