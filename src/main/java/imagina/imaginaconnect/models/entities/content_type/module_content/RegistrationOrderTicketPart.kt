/*
 * Builds one form part from JSON, turning each entry of "fields" into a field through
 * RegistrationOrderTicketField.createField. These fields are passed to BaseFormPart as its
 * questions. The part can then report whether any of those questions holds an answer.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.utils.form.BaseFormPart
import org.json.JSONObject

class RegistrationOrderTicketPart(
    id: Int,
    title: String,
    fields: List<RegistrationOrderTicketField<*>>
) : BaseFormPart(
    id = id,
    title = title,
    questions = fields
) {
    /**
     * True as soon as one question has data that is not blank. A part with no fields, or with only
     * blank answers, gives false.
     */
    fun hasAnsweredQuestions(): Boolean =
        questions.any { it.data.isNotBlank() }

    companion object {
        /**
         * Negative marker id, never equal to the 0 that optInt gives when "id" is missing.
         */
        const val GENERATED_PART_ID: Int = -1

        /**
         * A part whose JSON has no "fields" array gets an empty question list, so
         * hasAnsweredQuestions returns false for it.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketPart =
            RegistrationOrderTicketPart(
                id = jsonObject.optInt("id"),
                title = jsonObject.optString("title"),
                fields = jsonObject.optJSONArray("fields")
                    ?.let { jsonArray ->
                        (0..<jsonArray.length()).map { index ->
                            RegistrationOrderTicketField.createField(jsonArray.getJSONObject(index))
                        }
                    }
                    .orEmpty()
            )
    }
}
