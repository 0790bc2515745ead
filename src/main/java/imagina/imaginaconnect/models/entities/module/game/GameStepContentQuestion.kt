/*
 * Builds a question step from a step JSON object. Image, text, question type and propositions come
 * from the nested "question" object. The answered, clue and success flags, the ids, and the
 * answer, clue and count objects come from the outer step object and go to GameStepContent.
 */
package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONArray
import org.json.JSONObject

class GameStepContentQuestion(
	val image: String,
	val content: String,
	val type: GameQuestionType,
	val propositions: List<GameStepContentQuestionProposition>,
	isAnswered: Boolean,
	haveClue: Boolean,
	isSuccessful: Boolean,
	gameId: Long,
	nextQuestionId: Long,
	answer: GameAnswer,
	clue: GameClue,
	count: GameCount
) : GameStepContent(isAnswered, isSuccessful, haveClue, gameId, nextQuestionId, answer, clue, count) {

	companion object {
		fun create(jsonObject: JSONObject): GameStepContentQuestion {

			val questionObject = jsonObject.getJSONObjectOrEmpty("question")

			val propositions: MutableList<GameStepContentQuestionProposition> = mutableListOf()
			// optJSONArray gives null when "propositions" is missing or is not an array, so the
			// safe calls below then leave the list empty instead of throwing.
			val propositionsJSONArray: JSONArray? = questionObject.optJSONArray("propositions")

			propositionsJSONArray?.indices()?.forEach {
				val proposition = GameStepContentQuestionProposition.create(
					propositionsJSONArray.getJSONObjectOrEmpty(it)
				)
				propositions.add(proposition)
			}

			// A flag is true only when its field equals 1, so a missing or non-numeric field (read
			// as 0) gives false. A missing id reads as 0.
			return GameStepContentQuestion(
				image = questionObject.optString("image"),
				content = questionObject.optString("content"),
				type = GameQuestionType.create(questionObject.optString("type")),
				propositions = propositions,
				isAnswered = jsonObject.optInt("is_answered") == 1,
				haveClue = jsonObject.optInt("have_clue") == 1,
				isSuccessful = jsonObject.optInt("is_successful") == 1,
				gameId = jsonObject.optLong("game_id"),
				nextQuestionId = jsonObject.optLong("next_question_id"),
				answer = GameAnswer.create(jsonObject.getJSONObjectOrEmpty("answer")),
				clue = GameClue.create(jsonObject.getJSONObjectOrEmpty("clue")),
				count = GameCount.create(jsonObject.getJSONObjectOrEmpty("count"))
			)
		}
	}

	enum class GameQuestionType {
		FREE,
		ONLY,
		MULTI,
		UNKNOWN;

		companion object {
			fun create(type: String): GameQuestionType {
				// Matching is exact and case-sensitive, so "Free", or the empty string optString
				// returns for a missing type, maps to UNKNOWN.
				return when (type) {
					"free" -> FREE
					"only" -> ONLY
					"multi" -> MULTI
					else -> UNKNOWN
				}
			}
		}
	}
}
