/*
 * Parses a registration category and its tickets from JSON, passing each ticket to
 * RegistrationTicket.createFromJson in array order. It implements
 * RegistrationAdapter.RegistrationItemType with type fixed at 0 for every category.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter
import org.json.JSONObject

data class RegistrationCategory(
    val id: Int,
    val title: String,
    val tickets: List<RegistrationTicket>
) : RegistrationAdapter.RegistrationItemType {
    override val type: Int = 0

    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationCategory {
            val tickets = mutableListOf<RegistrationTicket>()

            // A missing tickets array yields an empty list, and a non-object element makes
            // getJSONObject throw.
            val ticketsJsonArray = jsonObject.optJSONArray("tickets")
            ticketsJsonArray?.let {
                for (i in 0 until it.length()) {
                    val ticket = it.getJSONObject(i)
                    tickets += RegistrationTicket.createFromJson(ticket)
                }
            }

            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")

            return RegistrationCategory(
                id = id,
                title = title,
                tickets = tickets
            )
        }
    }
}
