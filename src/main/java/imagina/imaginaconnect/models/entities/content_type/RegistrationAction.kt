/*
 * Models the actions a registration flow can receive. Each subclass is parsed from a JSONObject by
 * its companion createFromJson and keeps its main payload in the shared data field: a list of
 * categories for a new registration, the QR code URL for a badge, or a list of order tickets.
 * Missing arrays give empty lists rather than errors.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

/**
 * The type parameter fixes what data holds, so matching on a subclass gives a typed payload.
 */
sealed class RegistrationAction<T> (val data: T) {

    class NewRegistrationAction(
        categories: List<RegistrationCategory>,
        val description: String,
        val configurations: Configurations
    ) : RegistrationAction<List<RegistrationCategory>>(categories) {

        companion object {
            fun createFromJson(jsonObject: JSONObject): NewRegistrationAction {
                val categories = ArrayList<RegistrationCategory>()
                // A missing or non-array categories key leaves the list empty, but an element that
                // is not an object makes getJSONObject throw.
                jsonObject.optJSONArray("categories")?.let {
                    for (i in 0 until it.length()) {
                        val category = it.getJSONObject(i)
                        categories.add(RegistrationCategory.createFromJson(category))
                    }
                }

                return NewRegistrationAction(
                    categories,
                    jsonObject.getStringOrEmpty("description"),
                    jsonObject.optJSONObject("configurations")?.let { Configurations.createFromJson(it) } ?: Configurations()
                )
            }
        }

        data class Configurations(
            val nextStepId: Int = 0,
            val currentStepId: Int = 0,
            val steps: List<Step> = emptyList(),
            val limitTotal: Int = 0
        ) {
            companion object {
                fun createFromJson(jsonObject: JSONObject): Configurations {
                    val steps = ArrayList<Step>()
                    jsonObject.optJSONArray("breadcrumb_steps")?.let {
                        for (i in 0 until it.length())
                            steps.add(Step.createFromJson(it.getJSONObject(i)))
                    }
                    return Configurations(
                        jsonObject.optInt("next_step_id"),
                        jsonObject.optInt("current_step_id"),
                        steps,
                        jsonObject.optInt("limit_total")
                    )
                }
            }
        }
    }

    /**
     * The QR code URL becomes the data payload, and the other fields describe the badge holder.
     */
    class BadgeAction (
        url: String,
        val title: String,
        val firstName: String,
        val lastName: String,
        val mail: String,
        val value: Int
    ) : RegistrationAction<String>(url) {
        companion object {
            /**
             * optString returns an empty string for a missing key, and optInt returns 0 for a
             * missing qr_code_value.
             */
            fun createFromJson(jsonObject: JSONObject): BadgeAction =
                BadgeAction(
                    jsonObject.optString("qr_code_url"),
                    jsonObject.optString("title"),
                    jsonObject.optString("first_name"),
                    jsonObject.optString("last_name"),
                    jsonObject.optString("mail"),
                    jsonObject.optInt("qr_code_value")
                )
        }
    }

    class ShowOrderTicketsAction(
        orderTicket: List<RegistrationOrderTicket>
    ) : RegistrationAction<List<RegistrationOrderTicket>>(orderTicket) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): ShowOrderTicketsAction {
                val orderTickets = ArrayList<RegistrationOrderTicket>()
                // An absent tickets array gives an action with an empty list, as with categories.
                jsonObject.optJSONArray("tickets")?.let {
                    for (i in 0 until it.length())
                        orderTickets.add(RegistrationOrderTicket.createFromJson(it.getJSONObject(i)))
                }
                return ShowOrderTicketsAction(orderTickets)
            }
        }
    }

}
