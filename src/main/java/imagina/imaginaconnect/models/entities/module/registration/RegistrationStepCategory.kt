/*
 * Turns a registration step's JSON into a list of categories, a description and a block of step
 * settings. RegistrationStepCategory.createFromJson builds each entry of "categories" with
 * RegistrationCategory.createFromJson. It then hands "configurations" to
 * Configurations.createFromJson, which builds its breadcrumb list through Step.createFromJson. A
 * missing array gives an empty list, and a missing settings object falls back to createDefault.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONException
import org.json.JSONObject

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
             * This is the fallback when the payload has no "configurations" object: ids of -1, no
             * breadcrumbs, step not required and a zero limit.
             */
            fun createDefault() = Configurations(
                -1,
                -1,
                -1,
                listOf(),
                false,
                0
            )

            /**
             * If "breadcrumb_steps" is absent or not an array, the breadcrumb list stays empty. A
             * breadcrumb element that is not an object makes getJSONObject throw.
             */
            @Throws(JSONException::class)
            fun createFromJson(jsonObject: JSONObject): Configurations {
                val breadcrumbSteps: MutableList<Step> = mutableListOf()
                val breadCrumbJson = jsonObject.optJSONArray("breadcrumb_steps")
                breadCrumbJson?.indices()?.forEach {
                    breadcrumbSteps.add(
                        Step.createFromJson(
                            breadCrumbJson.getJSONObject(
                                it
                            )
                        )
                    )
                }

                return Configurations(
                    registrationId = jsonObject.optInt("registration_id"),
                    nextStepId = jsonObject.optInt("next_step_id"),
                    orderId = jsonObject.optInt("order_id"),
                    breadcrumbSteps = breadcrumbSteps,
                    stepRequired = jsonObject.optInt("step_required") == 1,
                    limitTotal = jsonObject.optInt("limit_total")
                )
            }
        }
    }

    companion object {
        fun createFromJson(jsonObject: JSONObject): RegistrationStepCategory {
            val categories: MutableList<RegistrationCategory> = mutableListOf()
            val categoriesJson = jsonObject.optJSONArray("categories")
            // The safe-call chain skips the loop when "categories" is missing or not an array. An
            // element that is not an object still throws from getJSONObject.
            categoriesJson?.indices()?.forEach {
                categories.add(
                    RegistrationCategory.createFromJson(
                        categoriesJson.getJSONObject(
                            it
                        )
                    )
                )
            }

            // Ids differ between the two paths. If the settings object is present but lacks
            // "registration_id", optInt yields 0. If the whole object is absent, the default
            // yields -1.
            val configurations = jsonObject.optJSONObject("configurations")?.let {
                Configurations.createFromJson(it)
            } ?: Configurations.createDefault()

            return RegistrationStepCategory(
                categories = categories,
                description = jsonObject.getStringOrEmpty("description"),
                configurations = configurations
            )
        }
    }
}
