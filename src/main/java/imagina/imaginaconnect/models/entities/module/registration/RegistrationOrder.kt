/*
 * Turns a JSON object into a registration order: ticket lines, order settings, confirmation text,
 * contact emails, buyer details and additional conditions. RegistrationOrder.createFromJson drives
 * the parse. It builds Configurations first because the order price read there is handed to every
 * additional condition. Then it reads tickets, messages, emails and buyer data. Once the order
 * exists, each ticket gets a link back to it. Price, failure count, remaining time and buyer data
 * are var so other code can change them in place.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getStringOrNull
import org.json.JSONObject

data class RegistrationOrder(
    val orderTickets: List<RegistrationOrderTicket>,
    val confirmationTitle: String?,
    val confirmationContent: String?,
    val moreInfo: String,
    val mainEmail: String,
    val userEmail: String,
    var buyerInformation: BuyerInformation,
    val configurations: Configurations,
    val additionalConditions: List<RegistrationAdditionalCondition>
) {

    /**
     * Order settings. The default values here apply when the JSON has no "configurations" object,
     * which leaves every id at NO_ID.
     */
    data class Configurations(
        val registrationId: Int = NO_ID,
        val nextStepId: Int = NO_ID,
        val orderId: Int = NO_ID,
        val displayMainEmail: Boolean = true,
        val steps: List<Step> = emptyList(),
        val emailVerification: Boolean = false,
        val currency: String = "",
        var orderFail: Int = 0,
        var orderPrice: Double = 0.0,
        var originalPrice: Double = 0.0,
        val registrationTimer: Int = 0,
        var remaining_time: Int = 0
    ) {
        companion object {
            /**
             * Marks an id that was not read from JSON. createFromJson never yields it, because
             * optInt returns 0 for a missing key.
             */
            const val NO_ID = -1

            fun createFromJson(objectJson: JSONObject): Configurations {
                val listStep = ArrayList<Step>()
                // Steps keep the array order, and a missing "breadcrumb_steps" array leaves the
                // list empty. An element that is not an object makes getJSONObject throw, which
                // ends the whole parse.
                val stepsJson = objectJson.optJSONArray("breadcrumb_steps")
                if (stepsJson != null) {
                    for (i in 0 until stepsJson.length()) {
                        val stepJson = stepsJson.getJSONObject(i)
                        listStep.add(Step.createFromJson(stepJson))
                    }
                }
                val registrationId = objectJson.optInt("registration_id")
                val nextStep: Int = objectJson.optInt("next_step_id")
                val orderId: Int = objectJson.optInt("order_id")
                // The flag arrives as an integer and only 1 counts as true, so 0, 2 or a missing
                // key all give false.
                val displayMainEmail: Boolean = objectJson.optInt("display_main_email") == 1
                val emailVerification: Boolean = objectJson.optInt("email_verification") == 1
                val currency: String = objectJson.optString("currency")
                val orderFail: Int = objectJson.optInt("order_fail")
                // optDouble returns NaN when the key is missing or not numeric, so the price can
                // be NaN rather than 0.0.
                val orderPrice: Double = objectJson.optDouble("order_price")
                val originalPrice = objectJson.optDouble("order_price")
                val registrationTimer: Int = objectJson.optInt("registration_timer")
                val remainingTimer: Int = objectJson.optInt("remaining_time")
                return Configurations(
                    registrationId,
                    nextStep,
                    orderId,
                    displayMainEmail,
                    listStep,
                    emailVerification,
                    currency,
                    orderFail,
                    orderPrice,
                    originalPrice,
                    registrationTimer,
                    remainingTimer
                )
            }
        }
    }

    companion object {
        fun createFromJson(objectJson: JSONObject): RegistrationOrder {
            val listOrderTicketCategory = ArrayList<RegistrationOrderTicket>()
            val listOrderAC = ArrayList<RegistrationAdditionalCondition>()

            val configurations = objectJson.optJSONObject("configurations")
            // Parsed before the tickets and conditions because its order price is needed by the
            // conditions loop below.
            val configurationTicket: Configurations = configurations?.let { Configurations.createFromJson(it) } ?: Configurations()

            val itemsOrderTicketCategory = objectJson.optJSONArray("order_tickets")
            if (itemsOrderTicketCategory != null) {
                for (i in 0 until itemsOrderTicketCategory.length()) {
                    val itemOrderTicketCategory = itemsOrderTicketCategory.getJSONObject(i)
                    listOrderTicketCategory.add(RegistrationOrderTicket.createFromJson(itemOrderTicketCategory))
                }
            }

            // Each condition gets the same price, for example 25.0 when "order_price" is 25.
            val orderPrice = configurationTicket.orderPrice

            val itemsOrderAC = objectJson.optJSONArray("additional_conditions")
            if (itemsOrderAC != null) {
                for (i in 0 until itemsOrderAC.length()) {
                    val itemOrderAC= itemsOrderAC.getJSONObject(i);
                    listOrderAC.add(RegistrationAdditionalCondition.createFromJson(itemOrderAC,orderPrice))
                }
            }

            val itemConfirmationMessage: JSONObject?
            itemConfirmationMessage = objectJson.optJSONObject("confirmation_message")
            // Title and content stay null when "confirmation_message" is absent. Each is also read
            // with getStringOrNull on its own.
            var title: String? = null
            var content: String? = null
            if (itemConfirmationMessage != null) {
                title = itemConfirmationMessage.getStringOrNull("title")
                content = itemConfirmationMessage.getStringOrNull("content")
            }

            // optString gives an empty string for a missing key, so these three fields are never
            // null.
            val moreInfo: String = objectJson.optString("more_info")
            val mainEmail = objectJson.optString("main_email")
            val userEmail = objectJson.optString("user_email")

            val objectBuyerInformation = objectJson.optJSONObject("buyer_information")
            val buyerInformation: BuyerInformation
            // A missing "buyer_information" falls back to a default BuyerInformation rather than
            // null.
            buyerInformation = objectBuyerInformation?.let { BuyerInformation.createFromJson(it) } ?: BuyerInformation()

            val registrationOrder = RegistrationOrder(listOrderTicketCategory, title, content, moreInfo,mainEmail, userEmail, buyerInformation,configurationTicket,listOrderAC)
            // Tickets are built before the order exists, so their parent link can only be set
            // here, after construction. Every ticket in the list gets the same order instance.
            for (item in listOrderTicketCategory) {
                item.order = registrationOrder
            }
            return registrationOrder
        }
    }


}
