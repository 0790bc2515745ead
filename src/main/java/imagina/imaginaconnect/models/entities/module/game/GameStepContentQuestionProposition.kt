/*
 * Parses one answer choice of a question from a JSON object. It keeps the color null when that
 * field is absent or JSON null.
 */
package imagina.imaginaconnect.models.entities.module.game

import org.json.JSONObject

data class GameStepContentQuestionProposition(
	val id: Long,
	val title: String,
	val color: String?,
	val goodAnswer: Int,
	val points: Int,
) {
	companion object {

		/**
		 * Used for points when the "points" field is missing or not numeric.
		 */
		const val NO_ASSOCIATED_POINTS = -1

		fun create(jsonObject: JSONObject): GameStepContentQuestionProposition {

			return GameStepContentQuestionProposition(
				id = jsonObject.optLong("id"),
				title =  jsonObject.optString("title"),
				color = if (jsonObject.isNull("color")) null else jsonObject.optString("color"),
				goodAnswer = jsonObject.optInt("good_answer"),
				points = jsonObject.optInt("points", NO_ASSOCIATED_POINTS)
			)
		}
	}
}
