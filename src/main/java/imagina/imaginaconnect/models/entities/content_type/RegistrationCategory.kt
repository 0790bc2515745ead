/*
 * Parses a category of registration tickets from JSON and tags it as row type 0 for the
 * registration adapter, while RegistrationTicket reports type 1.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.controllers.adapter.content_type.RegistrationAdapter
import org.json.JSONObject

data class RegistrationCategory(
    val id: Int,
    val title: String,
    val tickets: List<RegistrationTicket>
) : RegistrationAdapter.RegistrationItemType {

    override fun getType(): Int = 0

    companion object {
        fun createFromJson(
            jsonObject: JSONObject
        ): RegistrationCategory {
            val tickets = ArrayList<RegistrationTicket>()
            // A missing tickets array gives an empty list, and below, id falls back to 0 and title
            // to an empty string.
            jsonObject.optJSONArray("tickets")?.let {
                for (i in 0 until it.length())
                    tickets.add(RegistrationTicket.createFromJson(it.getJSONObject(i)))
            }

            return RegistrationCategory(
                jsonObject.optInt("id"),
                jsonObject.optString("title"),
                tickets
            )
        }
    }

}
