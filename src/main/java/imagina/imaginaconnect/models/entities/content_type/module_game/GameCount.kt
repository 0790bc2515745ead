package imagina.imaginaconnect.models.entities.content_type.module_game

import org.json.JSONObject

/**
 * Model for game step count
 * @property points points of the game
 * @property questions count of questions
 * @property answers count of answers
 */
data class GameCount (
    val points : Int,
    val questions : Int,
    val answers : Int
) {
    companion object {

        /**
         * Create a game count using the given json object
         * @param jsonObject the json object to use
         * @return the created game count
         */
        fun create(jsonObject: JSONObject) : GameCount {

            // Each absent or non-numeric count falls back to 0, e.g. {"points": 12} gives
            // GameCount(12, 0, 0), so a missing count reads the same as a real zero.
            return GameCount(
                jsonObject.optInt("points"),
                jsonObject.optInt("questions"),
                jsonObject.optInt("answers")
            )
        }
    }
}
