/*
 * Builds a quiz-question step from a step JSON object in the same way as the question step, but
 * with no question type. Image, text and propositions are read from the nested "question" object.
 * Flags, ids, answer, clue and count are read from the outer object and passed to GameStepContent.
 */
package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONArray
import org.json.JSONObject

/**
 * Propositions are exposed as a MutableList, so holders of this object can add or remove choices
 * after parsing.
 */
class GameStepContentQuizQuestion(
	val image: String,
	val content: String,
	val propositions: MutableList<GameStepContentQuestionProposition>,
	isAnswered: Boolean, isSuccessful: Boolean, haveClue: Boolean, gameId: Long, nextQuestionId: Long,
	answer: GameAnswer, clue: GameClue, count: GameCount
) : GameStepContent(isAnswered, isSuccessful, haveClue, gameId, nextQuestionId, answer, clue, count) {

	companion object {
		fun create(jsonObject: JSONObject): GameStepContentQuizQuestion {

			val questionObject = jsonObject.getJSONObjectOrEmpty("question")

			val propositions: MutableList<GameStepContentQuestionProposition> = mutableListOf()
			val propositionsJSONArray: JSONArray? = questionObject.optJSONArray("propositions")

			// Builds one proposition per array index in array order. When the array is null,
			// nothing runs and the list stays empty.
			propositionsJSONArray?.indices()?.forEach {
				val proposition = GameStepContentQuestionProposition.create(
					propositionsJSONArray.getJSONObjectOrEmpty(it)
				)
				propositions.add(proposition)
			}

			// A missing image or content becomes an empty string. Each flag is true only for the
			// value 1.
			return GameStepContentQuizQuestion(
				image = questionObject.optString("image"),
				content = questionObject.optString("content"),
				propositions = propositions,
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
