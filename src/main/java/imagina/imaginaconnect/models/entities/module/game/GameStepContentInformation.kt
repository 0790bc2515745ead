/*
 * Builds an information-type game step from JSON. Display fields come from the nested
 * "informations" object, and the state shared through GameStepContent comes from the top level.
 * Answer, clue and count parsing is passed on to their own create factories.
 */
package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

class GameStepContentInformation(
        val image: String,
        val link: String,
        val description: String,
        val videoLink: String,
        val displayScore: Boolean,
        isAnswered: Boolean,
        isSuccessful: Boolean,
        haveClue: Boolean,
        gameId: Long,
        nextQuestionId: Long,
        answer: GameAnswer,
        clue: GameClue,
        count: GameCount
):GameStepContent(isAnswered, isSuccessful, haveClue, gameId, nextQuestionId, answer, clue, count) {
    companion object {
        fun create(jsonObject: JSONObject): GameStepContentInformation {
            // If "informations" is absent, the display fields fall back to optString and optInt
            // defaults. For example, "display_score" then reads as 0, so displayScore is false.
            // Each flag, both here and at the top level, is true only for the value 1.
            jsonObject.getJSONObjectOrEmpty("informations").let {
                informations ->
                    return GameStepContentInformation(
                            image = informations.optString("image"),
                            link = informations.optString("link"),
                            description = informations.optString("description"),
                            videoLink = informations.optString("video_link"),
                            displayScore = informations.optInt("display_score") == 1,
                            isAnswered = jsonObject.optInt("is_answered") == 1,
                        isSuccessful = jsonObject.optInt("is_successful") == 1,
                        haveClue = jsonObject.optInt("have_clue") == 1,
                        gameId = jsonObject.optLong("game_id"),
                        nextQuestionId = jsonObject.optLong("next_question_id"),
                        answer = GameAnswer.create(jsonObject.getJSONObjectOrEmpty("answer")),
                        clue = GameClue.create(jsonObject.getJSONObjectOrEmpty("clue")),
                        count = GameCount.create(jsonObject.getJSONObjectOrEmpty("count"))
                    )
            }
        }
    }
}
