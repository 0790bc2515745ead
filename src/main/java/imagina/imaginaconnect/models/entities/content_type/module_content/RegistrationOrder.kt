/*
 * Builds a registration order from a JSON object. Each entry of "order_tickets" becomes a ticket,
 * and the order also reads the confirmation message's title and content, three string fields and a
 * configuration block. Missing parts fall back to an empty ticket list, two null strings or a
 * default Configurations. The build fails only when a ticket entry is not an object or a nested
 * ticket parser throws.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.getStringOrNull

import org.json.JSONObject

data class RegistrationOrder(
    val orderTickets: List<RegistrationOrderTicket>,
    val confirmationTitle: String?,
    val confirmationContent: String?,
    val additionalCondition: String,
    val mainEmail: String,
    val userEmail: String,
    val configurations: Configurations,
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationOrder {
            // A missing or non-array "order_tickets" makes optJSONArray return null, which orEmpty
            // turns into an empty list; tickets keep the array's order.
            val orderTicketsFinal =
                jsonObject.optJSONArray("order_tickets")?.let { orderTicketsArray ->
                    val orderTickets = mutableListOf<RegistrationOrderTicket>()
                    for (i in 0 until orderTicketsArray.length()) {
                        // getJSONObject throws if an entry is not an object, so one bad entry
                        // aborts the whole order.
                        val orderTicketJson = orderTicketsArray.getJSONObject(i)
                        orderTickets.add(RegistrationOrderTicket.createFromJson(orderTicketJson))
                    }
                    orderTickets
                }.orEmpty()

            // Without "confirmation_message", both title and content are null.
            val (confirmationTitle, confirmationContent) = jsonObject.optJSONObject("confirmation_message")?.let {
                Pair(it.getStringOrNull("title"), it.getStringOrNull("content"))
            } ?: kotlin.run { Pair<String?, String?>(null, null) }

            // optString returns an empty string for absent keys, so these three fields are never
            // null.
            val additionalCondition = jsonObject.optString("additional_condition")
            val mainEmail = jsonObject.optString("main_email")
            val userEmail = jsonObject.optString("user_email")
            val configurations =
                jsonObject.optJSONObject("configurations")?.let {
                    Configurations.createFromJson(it)
                } ?: Configurations()
            return RegistrationOrder(
                orderTicketsFinal, confirmationTitle, confirmationContent, additionalCondition,
                mainEmail, userEmail, configurations
            )
        }
    }
}
