/*
 * Parses a registration step that lists categories, with a description and a nested configuration
 * block. The top-level parser maps each entry of "categories" through
 * RegistrationCategory.createFromJson. It builds the configuration from the "configurations"
 * object, or from fixed defaults when that object is absent.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.models.entities.content_type.RegistrationCategory
import imagina.imaginaconnect.models.entities.content_type.Step
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

/**
 * Holds the parsed step: its categories, its description and the settings that tie it to a
 * registration, an order and the next step.
 */
data class RegistrationStepCategory(
    val categories: List<RegistrationCategory>,
    val description: String,
    val configurations: Configurations
) {
    data class Configurations(
        val registrationId: Int,
        val nextStepId: Int,
        val orderId: Int,
        val breadcrumbSteps: List<Step>,
        val stepRequired: Boolean,
        val limitTotal: Int
    ) {
        companion object {
            /**
             * Used only when "configurations" is missing or not an object. Ids are -1, the
             * breadcrumb list is empty, the step is not required and limitTotal is 0.
             */
            fun createDefault() =
                Configurations(
                    registrationId = -1,
                    nextStepId = -1,
                    orderId = -1,
                    breadcrumbSteps = emptyList(),
                    stepRequired = false,
                    limitTotal = 0
                )

            /**
             * A present but empty object gives different values from createDefault: each id
             * becomes 0, not -1. The "step_required" flag is true only for the integer 1. For
             * example, 1 gives true, while 0, 2 or a missing key give false. A missing
             * "limit_total" becomes 0. Each "breadcrumb_steps" element is parsed with
             * Step.createFromJson.
             */
            fun createFromJson(jsonObject: JSONObject): Configurations =
                Configurations(
                    registrationId = jsonObject.optInt("registration_id"),
                    nextStepId = jsonObject.optInt("next_step_id"),
                    orderId = jsonObject.optInt("order_id"),
                    breadcrumbSteps = jsonObject.optJSONArray("breadcrumb_steps")
                        ?.let { jsonArray ->
                            jsonArray.indices.map { index ->
                                Step.createFromJson(jsonArray.getJSONObject(index))
                            }
                        }
                        .orEmpty(),
                    stepRequired = jsonObject.optInt("step_required") == 1,
                    limitTotal = jsonObject.optInt("limit_total")
                )
        }
    }

    companion object {
        /**
         * A missing "categories" array gives an empty list. The description is read through
         * getStringOrEmpty, not optString.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationStepCategory =
            RegistrationStepCategory(
                categories = jsonObject.optJSONArray("categories")
                    ?.let { jsonArray ->
                        jsonArray.indices.map { index ->
                            RegistrationCategory.createFromJson(jsonArray.getJSONObject(index))
                        }
                    }
                    .orEmpty(),
                description = jsonObject.getStringOrEmpty("description"),
                configurations = jsonObject.optJSONObject("configurations")
                    ?.let(Configurations::createFromJson)
                    ?: Configurations.createDefault()
            )
    }
}
