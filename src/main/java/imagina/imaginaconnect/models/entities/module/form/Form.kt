/*
 * Parses a form's JSON into an immutable Form holding its identifiers, validation texts and
 * ordered parts, each built by FormPart.create. Missing keys fall back to org.json defaults: 0 for
 * ids and an empty string for texts.
 */
package imagina.imaginaconnect.models.entities.module.form

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class Form(
    val id: Long,
    val alreadySubmitted: Boolean,
    val submissionId: Long,
    val validationTitle: String,
    val validationContent: String,
    val information: String,
    val parts: List<FormPart>
) {

    companion object {
        fun create(jsonObject: JSONObject): Form {
            val parts = mutableListOf<FormPart>()
            // Parts keep the array's order, and a missing "parts" array yields an empty list.
            jsonObject.optJSONArray("parts")?.let { partsJson ->
                partsJson.indices().forEach { i ->
                    parts.add(FormPart.create(partsJson.getJSONObjectOrEmpty(i)))
                }
            }

            return Form(
                id = jsonObject.optLong("id"),
                alreadySubmitted = jsonObject.optString("already_submitted") == "true",
                submissionId = jsonObject.optLong("submission_id"),
                validationTitle = jsonObject.optString("validation_title"),
                validationContent = jsonObject.optString("validation_content"),
                information = jsonObject.optString("information"),
                parts = parts
            )
        }
    }

}
