/*
 * Models the registration actions that a JSON payload can describe, and builds each one from a
 * JSONObject. The sealed base holds one generic payload in data, and its type depends on the
 * subclass: a QR code URL for badges, the parsed category list for a new registration, and the
 * ticket list for showing an order. Each subclass has a companion createFromJson that reads its
 * own keys and hands nested objects to the factories of RegistrationCategory, Step and
 * RegistrationOrderTicket. Parsing therefore runs top-down in a single pass with no shared state.
 * Missing optional keys fall back to empty strings, zeros, empty lists or default objects instead
 * of failing.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

/**
 * Each subclass passes its main payload up as data, while its other fields stay on the subclass,
 * so callers must downcast (for example with an exhaustive when) to reach them.
 */
sealed class RegistrationAction<T>(val data: T) {

    /* **********************************************************************************************
     * BADGE ACTION
     ***********************************************************************************************/

    class BadgeAction(
        url: String,
        val title: String,
        val firstName: String,
        val lastName: String,
        val mail: String,
        val value: Int
    ) : RegistrationAction<String>(url) {
        companion object {
            /**
             * optString and optInt return an empty string and 0 for missing keys, so a badge with
             * no QR code fields still builds, with an empty url and value 0.
             */
            fun createFromJson(jsonObject: JSONObject): BadgeAction {
                val url = jsonObject.optString("qr_code_url")
                val title = jsonObject.optString("title")
                val firstName = jsonObject.optString("first_name")
                val lastName = jsonObject.optString("last_name")
                val mail = jsonObject.optString("mail")
                val value = jsonObject.optInt("qr_code_value")

                return BadgeAction(
                    url = url,
                    title = title,
                    firstName = firstName,
                    lastName = lastName,
                    mail = mail,
                    value = value
                )
            }
        }
    }

    /* **********************************************************************************************
     * NEW REGISTRATION ACTION
     ***********************************************************************************************/

    class NewRegistrationAction(
        categories: List<RegistrationCategory>,
        val description: String,
        val configurations: Configurations,
        val payment: NewRegistrationActionPayment
    ) : RegistrationAction<List<RegistrationCategory>>(categories) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): NewRegistrationAction {
                val categories = mutableListOf<RegistrationCategory>()
                // A missing categories array leaves the list empty. Every element must be a JSON
                // object, because getJSONObject throws otherwise and aborts the whole action.
                val categoriesJsonArray = jsonObject.optJSONArray(/* name = */"categories")
                categoriesJsonArray?.let {
                    for (i in 0 until it.length()) {
                        val category = it.getJSONObject(i)
                        categories += RegistrationCategory.createFromJson(category)
                    }
                }
                val description: String = jsonObject.getStringOrEmpty("description")

                // An absent configurations or payment object is replaced by a default instance
                // (step ids 0, no steps, limit 0, empty currency), so these fields are never null.
                val configurations = jsonObject.optJSONObject("configurations")?.let { Configurations.createFromJson(it) } ?: Configurations()
                val payment = jsonObject.optJSONObject("payment")?.let { NewRegistrationActionPayment.createFromJson(it) } ?: NewRegistrationActionPayment()

                return NewRegistrationAction(
                    categories = categories,
                    description = description,
                    configurations = configurations,
                    payment = payment
                )
            }
        }

        /**
         * Only the currency is read from the payment object, and it is empty when the key is
         * absent.
         */
        data class NewRegistrationActionPayment(val currency: String = "") {
            companion object {
                fun createFromJson(jsonObject: JSONObject): NewRegistrationActionPayment {
                    val currency = jsonObject.optString("currency")
                    return NewRegistrationActionPayment(currency = currency)
                }
            }
        }

        /**
         * Groups the step ids, the breadcrumb steps and the total limit read from the
         * configurations object, each defaulting to 0 or an empty list when absent.
         */
        data class Configurations(
            val nextStepId: Int = 0,
            val currentStepId: Int = 0,
            val steps: List<Step> = emptyList(),
            val limitTotal: Int = 0,
        ) {
            companion object {
                fun createFromJson(jsonObject: JSONObject): Configurations {
                    val nextStepId = jsonObject.optInt("next_step_id")
                    val currentStepId = jsonObject.optInt("current_step_id")

                    val steps = mutableListOf<Step>()
                    // Steps come from the breadcrumb_steps key and keep the array order. A missing
                    // array gives no steps, and a non-object element throws from getJSONObject.
                    jsonObject.optJSONArray("breadcrumb_steps")?.let { stepsJsonArray ->
                        for (i in 0 until stepsJsonArray.length()) {
                            val step = stepsJsonArray.getJSONObject(i)
                            steps += Step.createFromJson(step)
                        }
                    }
                    val limitTotal: Int = jsonObject.optInt("limit_total")
                    return Configurations(
                        nextStepId = nextStepId,
                        currentStepId = currentStepId,
                        steps = steps,
                        limitTotal = limitTotal,
                    )
                }
            }
        }
    }

    /**
     * Wraps the order's tickets as data. A missing tickets array gives an empty list rather than
     * null, and tickets keep their array order.
     */
    class ShowOrderTicketsAction(orderTicket: List<RegistrationOrderTicket>) : RegistrationAction<List<RegistrationOrderTicket>>(orderTicket) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): ShowOrderTicketsAction {
                val tickets = mutableListOf<RegistrationOrderTicket>()
                val orderTicketJsonArray = jsonObject.optJSONArray("tickets")
                orderTicketJsonArray?.let {
                    for (i in 0 until it.length()) {
                        val orderTicket = it.getJSONObject(i)
                        tickets += RegistrationOrderTicket.createFromJson(orderTicket)
                    }
                }
                return ShowOrderTicketsAction(orderTicket = tickets)
            }
        }
    }
}
