/*
 * Describes one question of a ticket form, built from JSON with a value type chosen by its "type"
 * string. Free and file questions hold a String, only holds an Int, and multi holds a
 * MutableList<Int> that starts empty. createField picks the typed factory, and each factory goes
 * through createFromJson, which reads proposals, flags and the answer and maps the type string to
 * a QuestionType. generatedId and associatedId are mutable and start at NO_GENERATED_ID.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.getStringOrNull
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.QuestionType
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.ValidationType

import org.json.JSONObject

open class RegistrationOrderTicketField<T>(
    id: Int,
    title: String,
    type: QuestionType,
    required: Boolean,
    val duplicate: Boolean,
    proposals: List<RegistrationOrderTicketProposition>,
    answer: String,
    value: T? = null,
    validationType: ValidationType = ValidationType.DEFAULT,
    var generatedId: Int = NO_GENERATED_ID,
    var associatedId: Int = NO_GENERATED_ID
) : BaseFormQuestion<T>(id, title, type, proposals, required, answer, value, validationType = validationType){

    val isEmpty: Boolean get() = data.isEmpty()

    companion object {
        // Default for both generatedId and associatedId.
        const val NO_GENERATED_ID = Int.MIN_VALUE

        private fun createFreeField(jsonObject: JSONObject): RegistrationOrderTicketField<String> {
            return createFromJson<String>(jsonObject)
        }

        private fun createOnlyField(jsonObject: JSONObject): RegistrationOrderTicketField<Int> {
            return createFromJson<Int>(jsonObject)
        }

        private fun createMultiField(jsonObject: JSONObject): RegistrationOrderTicketField<MutableList<Int>> {
            val multiField = createFromJson<MutableList<Int>>(jsonObject)
            // createFromJson leaves value null; the multi variant replaces it so a multi field
            // starts with an empty, non-null list.
            multiField.value = mutableListOf()
            return multiField
        }

        fun createField(jsonObject: JSONObject): RegistrationOrderTicketField<out Any?> {
            // optString returns an empty string for a missing "type", which lands in the else
            // branch; like "file", it gets a String-valued free field.
            return when (jsonObject.optString("type")) {
                "free" -> createFreeField(jsonObject)
                "only" -> createOnlyField(jsonObject)
                "multi" -> createMultiField(jsonObject)
                "file" -> createFreeField(jsonObject)
                else -> createFreeField(jsonObject)
            }
        }

        // T is not checked against the JSON type, so createField is what keeps the value type
        // consistent with the question type.
        fun <T> createFromJson(jsonObject: JSONObject): RegistrationOrderTicketField<T> {
            val propositions = mutableListOf<RegistrationOrderTicketProposition>()
            // Missing proposals give an empty list; any entry that is not an object makes
            // getJSONObject throw.
            jsonObject.optJSONArray("proposals")?.let { propositionsArray ->
                for (i in 0 until propositionsArray.length()) {
                    val propositionJson = propositionsArray.getJSONObject(i)
                    propositions.add(RegistrationOrderTicketProposition.createFromJson(propositionJson))
                }
            }
            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")
            // When getStringOrNull yields null, the type defaults to "free".
            val type = getTypeFromString(jsonObject.getStringOrNull("type") ?: "free")
            // A flag is true only for the value 1; an absent key reads as 0 and gives false.
            val required = jsonObject.optInt("required") == 1
            val duplicate = jsonObject.optInt("duplicate") == 1
            val answer = jsonObject.getStringOrEmpty("answer")
            // value stays null and validationType stays DEFAULT here.
            return RegistrationOrderTicketField<T>(
                id, title,  type, required, duplicate, propositions, answer,
            )
        }
        private fun getTypeFromString(string: String): QuestionType {
            // Unknown strings map to FREE, matching createField's fallback.
            return when (string) {
                "free" -> QuestionType.FREE
                "only" -> QuestionType.ONLY
                "multi" -> QuestionType.MULTI
                "file" -> QuestionType.FILE
                else -> QuestionType.FREE
            }
        }
    }
}
