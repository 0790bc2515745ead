/*
 * Builds registration settings, including ordered breadcrumb steps, from JSON. The NO_ID and true
 * defaults apply only to direct construction, because optInt gives 0 for missing keys.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.models.entities.content_type.Step
import org.json.JSONException
import org.json.JSONObject

data class Configurations(
    val registrationId: Int = NO_ID,
    val nextStepId: Int = NO_ID,
    val orderId: Int = NO_ID,
    val displayMainEmail: Boolean = true,
    val steps: List<Step> = emptyList(),
    val emailVerification: Boolean = false
) {
    companion object {
        const val NO_ID = -1

        /**
         * getJSONObject throws when an array element is not an object. Steps keep the array's
         * order.
         */
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): Configurations {
            val steps = mutableListOf<Step>()
            // Breadcrumb steps are optional in the payload
            jsonObject.optJSONArray("breadcrumb_steps")?.let {
                for (i in 0 until it.length()) {
                    steps.add(Step.createFromJson(it.getJSONObject(i)))
                }
            }
            // Both flags are true only for exactly 1, so a missing display_main_email gives false.
            return Configurations(
                jsonObject.optInt("registration_id"),
                jsonObject.optInt("next_step_id"),
                jsonObject.optInt("order_id"),
                jsonObject.optInt("display_main_email") == 1,
                steps,
                jsonObject.optInt("email_verification") == 1
            )
        }
    }
}
