/*
 * Parses the account step of the registration flow: a message, whether the step is required, and
 * configurations that hold the next step, order and registration ids plus the breadcrumb steps.
 * The outer create reads "configurations" with getJSONObjectOrEmpty and hands that object to
 * Configurations.create, which fills the ids and the step list.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class RegistrationStepAccount(
        val message: String,
        val requiredStep: Boolean,
        val configurations: Configurations
) {
    data class Configurations(
            val nextStepId: Long,
            val orderId: Long,
            val registrationId: Long,
            val steps: List<Step>,
    ) {
        companion object {
            fun create(jsonObject: JSONObject): Configurations {
                // Missing ids fall back to optLong's default of 0.
                return Configurations(
                        nextStepId = jsonObject.optLong("next_step_id"),
                        orderId = jsonObject.optLong("order_id"),
                        registrationId = jsonObject.optLong("registration_id"),
                        steps = mutableListOf<Step>().apply {
                            // Steps keep the order of the "breadcrumb_steps" array. If the array
                            // is missing or not an array, the list stays empty. Each element is
                            // read with getJSONObjectOrEmpty before it is passed to
                            // Step.createFromJson.
                            jsonObject.optJSONArray("breadcrumb_steps")?.let { jsonArray ->
                                for (i in jsonArray.indices()) {
                                    this += Step.createFromJson(jsonArray.getJSONObjectOrEmpty(i))
                                }
                            }
                        },
                )
            }
        }
    }

    companion object {
        fun create(jsonObject: JSONObject): RegistrationStepAccount {
            // required_step counts as required only when it is exactly 1. Any other number, or a
            // missing key, gives false.
            return RegistrationStepAccount(
                    message = jsonObject.optString("message"),
                    requiredStep = jsonObject.optInt("required_step") == 1,
                    configurations = Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations")),
            )
        }
    }
}
