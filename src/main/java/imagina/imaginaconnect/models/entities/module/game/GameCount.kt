package imagina.imaginaconnect.models.entities.module.game

import org.json.JSONObject

/**
 * Count of game
 *
 * @param points points collected by user
 * @param questions total questions to answer
 * @param answers number of answered questions
 */
data class GameCount(
        val points: Int,
        val questions: Int,
        val answers: Int
) {
    companion object {
        /**
         * Absent or non-numeric keys read as 0, so {} yields GameCount(0, 0, 0).
         */
        fun create(jsonObject: JSONObject): GameCount {
            return GameCount(
                    jsonObject.optInt("points"),
                    jsonObject.optInt("questions"),
                    jsonObject.optInt("answers"))
        }
    }
}
