/*
 * Builds a quiz-question game step from a JSON object: the nested "question" object supplies
 * image, text and propositions, while the top level supplies the answered and successful flags,
 * the ids, the answer and the count. Each proposition is parsed by
 * GameStepContentQuestionProposition.create, and the answer and count by GameAnswer.create and
 * GameCount.create. The opt* getters give default values for missing keys instead of throwing.
 */
package imagina.imaginaconnect.models.entities.content_type.module_game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

/**
 * Game step content for quiz question
 */
class GameStepContentQuizQuestion (
    val image : String,
    val content : String,
    val propositions : MutableList<GameStepContentQuestionProposition>,
    isAnswered: Boolean,
    isSuccessful: Boolean,
    gameId: Long,
    nextQuestionId: Long,
    answer: GameAnswer,
    count: GameCount
) : GameStepContent(isAnswered, isSuccessful, gameId, nextQuestionId, answer, count) {

    companion object {

        /**
         * Create a game step content question using the given json object
         * @param jsonObject the json object to use
         * @return the created game step content
         */
        fun create(jsonObject: JSONObject) : GameStepContentQuizQuestion {
            val questionObject = jsonObject.getJSONObjectOrEmpty("question")
            val propositions = mutableListOf<GameStepContentQuestionProposition>()
            val propositionsArray = questionObject.optJSONArray("propositions")

            // If "propositions" is absent or not an array, optJSONArray returns null and the list
            // stays empty; otherwise entries are added in array order.
            propositionsArray?.indices()?.forEach {
                propositions.add(GameStepContentQuestionProposition.create(propositionsArray.getJSONObjectOrEmpty(it)))
            }

            val image = questionObject.optString("image")
            val content = questionObject.optString("content")
            // A flag is true only when the value is exactly 1; a missing key reads as 0, so it
            // gives false.
            val isAnswered = jsonObject.optInt("is_answered") == 1
            val isSuccessful = jsonObject.optInt("is_successful") == 1
            // Missing ids default to 0 through optLong.
            val gameId = jsonObject.optLong("game_id")
            val nextQuestionId = jsonObject.optLong("next_question_id")
            val answer = GameAnswer.create(jsonObject.getJSONObjectOrEmpty("answer"))
            val count = GameCount.create(jsonObject.getJSONObjectOrEmpty("count"))

            return GameStepContentQuizQuestion(
                image,
                content,
                propositions,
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
