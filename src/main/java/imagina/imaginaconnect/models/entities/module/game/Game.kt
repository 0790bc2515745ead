package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.module.game.adapter.GameAdapter
import org.json.JSONObject

/**
 * Game module with its steps and statistics
 *
 * @param longDescription long description of activity
 * @param steps list of game steps [GameStep]
 * @param reinitializationOption option to be able to reinitialize blocked questions
 * @param count statistic of the game [Count]
 */
data class Game(
    val longDescription: String,
    val steps : List<GameStep>,
    val reinitializationOption: Boolean,
    val count: Count) {

    /**
     * Game step
     *
     * @param id id of game step
     * @param title Title of game step
     * @param type type of game step
     * @param image url of main image
     * @param isAnswered if step has already been played
     * @param isSuccessful if step has been played successfully
     * @param isDisabled if step is disabled
     * @param isDisabledImage url of *isDisabled* image
     * @param isSuccessfulImage url of *isSuccessful* image
     * @param isWrongImage url of *isWrongImage* image
     */
    data class GameStep(
        val id: Long,
        val title: String,
        val type: String,
        val image: String,
        val isAnswered: Boolean,
        val isSuccessful: Boolean,
        val isDisabled: Boolean,
        val isDisabledImage: String,
        val isSuccessfulImage: String,
        val isWrongImage: String): GameAdapter.GameItem {

        /**
         * Every step reports item type 1 to GameAdapter, whatever its own type string is.
         */
        override val gameItemType: Int get() = 1

        companion object {
            /**
             * Missing keys never throw here: an absent id reads as 0 and absent strings as "".
             * Flags under "contents" are true only for exactly 1, so 0, 2, a missing key or a JSON
             * true all read false.
             */
            fun create(jsonObject: JSONObject): GameStep {
                val id = jsonObject.optLong("id")
                val title = jsonObject.optString("title")
                val type = jsonObject.optString("type")
                val image = jsonObject.optString("image")
                val contents = jsonObject.getJSONObjectOrEmpty("contents")
                val isAnswered = contents.optInt("is_answered") == 1
                val isSuccessful = contents.optInt("is_successful") == 1
                val isDisabled = contents.optInt("is_disabled") == 1
                val isDisabledImage = contents.optString("is_disabled_image")
                val isSuccessfulImage = contents.optString("is_successful_image")
                val isWrongImage = contents.optString("is_wrong_image")

                return GameStep(id, title, type, image, isAnswered, isSuccessful, isDisabled, isDisabledImage, isSuccessfulImage, isWrongImage)
            }
        }
    }

    /**
     * Count of game
     *
     * @param points points collected by user
     * @param questions total questions to answer
     * @param answers number of answered questions
     */
    data class Count(
        val points: Int,
        val questions: Int,
        val answers: Int
    ) {
        companion object {
            /**
             * Absent or non-numeric counters read as 0, so an empty object gives Count(0, 0, 0).
             */
            fun create(jsonObject: JSONObject): Count {
                return Count(
                    jsonObject.optInt("points"),
                    jsonObject.optInt("questions"),
                    jsonObject.optInt("answers"))
            }
        }
    }

    companion object {
        /**
         * Creates a game from its json
         */
        fun create(jsonObject: JSONObject): Game {
            // A missing or non-array "steps" leaves the list empty. Steps keep the order of the
            // array.
            val steps = arrayListOf<GameStep>()
            jsonObject.optJSONArray("steps")?.let { array ->
                for (i in array.indices()) {
                    steps.add(GameStep.create(array.getJSONObjectOrEmpty(i)))
                }
            }

            // null check needed
            val detailedDescription = if (!jsonObject.isNull("long_description")) {
                // getString would turn a JSON null into the text "null"; isNull is also true for a
                // missing key, so both give "".
                jsonObject.getString("long_description")
            } else {
                ""
            }

            // Only the value 1 enables the option; a missing key reads as 0.
            val reinitializationOption =  jsonObject.optInt("reinitialization_option") == 1
            val count = Count.create(jsonObject.getJSONObjectOrEmpty("count"))

            return Game(detailedDescription, steps, reinitializationOption, count)
        }
    }
}
