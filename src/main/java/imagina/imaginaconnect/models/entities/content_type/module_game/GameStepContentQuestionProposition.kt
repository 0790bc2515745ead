package imagina.imaginaconnect.models.entities.content_type.module_game

import org.json.JSONObject

/**
 * Model for game step content question proposition
 * @property id the id of proposition
 * @property title text content of the proposition
 * @property goodAnswer if the proposition is a good answer
 * @property points the associated points to the proposition
 */
data class GameStepContentQuestionProposition (
    val id : Long,
    val title : String,
    val goodAnswer : Int,
    val points : Int
) {
    companion object {

        /**
         * Stored in points when the key is absent or not numeric, so "no points given" stays
         * distinct from an explicit 0.
         */
        const val NO_ASSOCIATED_POINTS = -1

        /**
         * Create a game step content question proposition using the given json object
         * @param jsonObject the json object to use
         * @return the created game step content question proposition
         */
        fun create(jsonObject: JSONObject) : GameStepContentQuestionProposition {
            val id = jsonObject.optLong("id")
            val title = jsonObject.optString("title")
            // good_answer stays an Int; a missing key reads as 0.
            val goodAnswer = jsonObject.optInt("good_answer")
            // For example {"id": 3} gives points -1, while {"id": 3, "points": 0} gives 0.
            val points = jsonObject.optInt("points", NO_ASSOCIATED_POINTS)

            return GameStepContentQuestionProposition(
                id,
                title,
                goodAnswer,
                points
            )
        }
    }
}
