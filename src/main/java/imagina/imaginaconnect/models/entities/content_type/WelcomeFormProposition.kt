/*
 * Represents one answer choice for a question, either parsed from JSON or built as a default.
 * selected and isVisible are mutable, and as data class properties they take part in equals and
 * hashCode, so toggling them changes equality.
 */
package imagina.imaginaconnect.models.entities.content_type

import org.json.JSONObject

data class WelcomeFormProposition (
    val id: Int,
    val title: String,
    val questionId: Int,
    var selected: Boolean = false,
    // manage appearance of these item in list
    var isVisible: Boolean = true
){

    companion object {

        const val DEFAULT_PROPOSITION_ID = -1

        /**
         * questionId comes from the caller, not from the JSON object.
         */
        fun createFromJson(jsonObject: JSONObject, questionId: Int):
                WelcomeFormProposition {
            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")

            return WelcomeFormProposition(id, title, questionId)
        }

        /**
         * The default proposition starts selected and visible, with id -1.
         */
        fun createDefaultProposition(title: String, questionId: Int):
                WelcomeFormProposition {
            return WelcomeFormProposition(DEFAULT_PROPOSITION_ID,
                title, questionId, selected = true, isVisible = true)
        }
    }
}
