/*
 * Builds a form proposition, either from a JSON object or from a title alone.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.utils.form.BaseFormProposition
import org.json.JSONObject

class RegistrationOrderTicketProposition(
    id: Int,
    title: String
) : BaseFormProposition(
    id = id,
    title = title
) {
    companion object {
        /**
         * A missing "id" or "title" falls back to 0 or an empty string.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketProposition =
            RegistrationOrderTicketProposition(
                id = jsonObject.optInt("id"),
                title = jsonObject.optString("title")
            )

        /**
         * The id is fixed at -1, so it cannot clash with the 0 or the positive ids that come from
         * parsing.
         */
        fun createDefault(title: String) =
            RegistrationOrderTicketProposition(
                id = -1,
                title = title
            )
    }
}
