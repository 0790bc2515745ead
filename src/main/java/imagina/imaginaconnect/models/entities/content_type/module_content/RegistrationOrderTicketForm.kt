/*
 * Turns a JSON object into a ticket form with an id, a title, a link and a list of parts. Each
 * entry of the "parts" array is handed to the part parser.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import org.json.JSONObject

data class RegistrationOrderTicketForm(
    val id: Int,
    val title: String,
    val link: String,
    val parts: List<RegistrationOrderTicketPart>
) {
    companion object {
        /**
         * A missing "id", "title" or "link" becomes 0 or an empty string, as optInt and optString
         * return. A missing "parts" array gives an empty list. An element that is not a JSON
         * object makes getJSONObject throw.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketForm =
            RegistrationOrderTicketForm(
                id = jsonObject.optInt("id"),
                title = jsonObject.optString("title"),
                link = jsonObject.optString("link"),
                parts = jsonObject.optJSONArray("parts")
                    ?.let { jsonArray ->
                        (0..<jsonArray.length()).map { index ->
                            RegistrationOrderTicketPart.createFromJson(jsonArray.getJSONObject(index))
                        }
                    }
                    .orEmpty()
            )
    }
}
