/*
 * Parses a summary step from JSON. It maps each entry of "order_tickets" through
 * RegistrationOrderTicket.createFromJson and pairs the result with a configuration object that
 * holds a registration id.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class RegistrationStepSummary(
    val orderTickets: List<RegistrationOrderTicket>,
    val configurations: Configurations
) {
    /**
     * The summary's configuration carries only the registration id.
     */
    data class Configurations(
        val registrationId: Int
    ) {
        companion object {
            fun createDefault(): Configurations =
                TODO()

            fun createFromJson(jsonObject: JSONObject): Configurations =
                TODO()
        }
    }

    companion object {
        /**
         * A missing or non-array "order_tickets" gives an empty ticket list. An array element that
         * is not a JSON object makes getJSONObject throw.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationStepSummary =
            RegistrationStepSummary(
                orderTickets = jsonObject.optJSONArray("order_tickets")
                    ?.let { jsonArray ->
                        jsonArray.indices.map { index ->
                            RegistrationOrderTicket.createFromJson(jsonArray.getJSONObject(index))
                        }
                    }
                    .orEmpty(),
                configurations = jsonObject.optJSONObject("configurations")
                    ?.let(Configurations::createFromJson)
                    ?: Configurations.createDefault()
            )
    }
}
