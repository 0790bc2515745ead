/*
 * Parses one part of a ticket form from JSON into a BaseFormPart that can also be shown as a round
 * card. Each parsed field gets a back-reference to its part. hasAnsweredQuestions reports whether
 * any question in the part has a non-blank answer.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.utils.form.BaseFormPart
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import org.json.JSONException
import org.json.JSONObject

class RegistrationOrderTicketPart(
        id: Int,
        title: String,
        fields: List<RegistrationOrderTicketField<*>>
) : BaseFormPart(
        id,
        title,
        fields
), RoundCardItem {
    companion object {
        const val GENERATED_PART_ID = -1

        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketPart {
            val fields = mutableListOf<RegistrationOrderTicketField<*>>()

            // A missing "fields" array gives a part with no fields, while a non-object element
            // makes getJSONObject throw the JSONException declared above.
            jsonObject.optJSONArray("fields")?.let { jsonFields ->
                for (i in 0 until jsonFields.length()) {
                    val field = jsonFields.getJSONObject(i)
                    fields.add(RegistrationOrderTicketField.createField(field))
                }
            }

            return RegistrationOrderTicketPart(
                    id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    fields = fields
            ).apply {
                // The back-reference is set after construction because the part does not exist
                // while its fields are being parsed.
                fields.forEach {
                    it.part = this
                }
            }
        }
    }

    /**
     * Returns true at the first question whose data is not blank, so whitespace-only answers count
     * as unanswered, and a part with no questions gives false.
     */
    fun hasAnsweredQuestions(): Boolean {
        questions.forEach {
            if (it.data.isNotBlank()) {
                return true
            }
        }

        return false
    }
}
