/*
 * Turns the payment step's configuration JSON into an immutable value. create first builds the
 * breadcrumb list by passing each element of breadcrumb_steps to Step.createFromJson, then reads
 * every other key into a typed field. Integer flags become true only when they equal 1, and
 * missing numeric keys read as 0 through org.json's opt getters.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class RegistrationStepPaymentConfigurations(
    val breadcrumbs: List<Step>,
    val currentStepId: Long,
    val nextStepId: Long,
    val orderFail: Boolean,
    val orderId: Long,
    val previousStepId: Long,
    val registrationId: Long,
    val registrationTimer: Boolean,
    val remainingAttempts: Int,
    val remainingTime: Long,
    val userLocale: String
) {
    companion object {
        fun create(jsonObject: JSONObject): RegistrationStepPaymentConfigurations {
            val breadcrumbs: ArrayList<Step> = arrayListOf()
            // When breadcrumb_steps is missing or is not an array, optJSONArray returns null, so
            // the loop is skipped and breadcrumbs stays empty instead of the parse failing.
            jsonObject.optJSONArray("breadcrumb_steps")?.let { breadcrumbStepsJson ->
                breadcrumbStepsJson.indices().forEach {
                    val breadcrumbJsonObject: JSONObject = breadcrumbStepsJson.getJSONObjectOrEmpty(it)
                    breadcrumbs.add(Step.createFromJson(breadcrumbJsonObject))
                }
            }

            return RegistrationStepPaymentConfigurations(
                breadcrumbs = breadcrumbs,
                currentStepId = jsonObject.optLong("current_step_id"),
                nextStepId = jsonObject.optLong("next_step_id"),
                orderFail = jsonObject.optInt("order_fail") == 1,
                orderId = jsonObject.optLong("order_id"),
                previousStepId = jsonObject.optLong("previous_step_id"),
                registrationId = jsonObject.optLong("registration_id"),
                registrationTimer = jsonObject.optInt("registration_timer") == 1,
                remainingAttempts = jsonObject.optInt("remaining_attempts"),
                remainingTime = jsonObject.optLong("remaining_time"),
                userLocale = jsonObject.optString("user_locale")
            )
        }
    }
}
