package imagina.imaginaconnect.models.entities.content_type.module_game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

/**
 * Game step content for information
 * @property image the image of the information
 * @property link link of the information
 * @property description text content of the information
 * @property videoLink the video link
 * @property displayScore true to display the score
 */
class GameStepContentInformation (
    val image : String,
    val link : String,
    val description : String,
    val videoLink : String,
    val displayScore : Boolean,
    isAnswered: Boolean,
    isSuccessful: Boolean,
    gameId: Long,
    nextQuestionId: Long,
    answer: GameAnswer,
    count: GameCount
) : GameStepContent(isAnswered, isSuccessful, gameId, nextQuestionId, answer, count) {

    companion object {

        /**
         * Create a game step content information using the given json object
         * @param jsonObject the json object to use
         * @return the created game step content
         */
        fun create(jsonObject: JSONObject) : GameStepContentInformation {
            // The display fields live under the "informations" key, whereas the shared step fields
            // below are read from the top-level object.
            val informationObject = jsonObject.getJSONObjectOrEmpty("informations")
            val image = informationObject.optString("image")
            val link = informationObject.optString("link")
            val description = informationObject.optString("description")
            val videoLink = informationObject.optString("video_link")
            // Only the value 1 turns the flag on; 0, any other number or a missing key gives
            // false.
            val displayScore = informationObject.optInt("display_score") == 1
            // Same 1-means-true rule as display_score, applied to the step-level flags shared by
            // every GameStepContent.
            val isAnswered = jsonObject.optInt("is_answered") == 1
            val isSuccessful = jsonObject.optInt("is_successful") == 1
            // A missing or non-numeric id reads as 0.
            val gameId = jsonObject.optLong("game_id")
            val nextQuestionId = jsonObject.optLong("next_question_id")
            val answer = GameAnswer.create(jsonObject.getJSONObjectOrEmpty("answer"))
            val count = GameCount.create(jsonObject.getJSONObjectOrEmpty("count"))

            return GameStepContentInformation(
                image,
                link,
                description,
                videoLink,
                displayScore,
                isAnswered,
                isSuccessful,
                gameId,
                nextQuestionId,
                answer,
                count
            )
        }
    }
}
