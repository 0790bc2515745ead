/*
 * Turns a JSON game step into immutable data classes: GameStep.create reads its own scalar fields
 * and hands the nested "question", "answer" and "count" objects to the create functions of
 * Question, Answer and Game.Count. Question in turn builds one Proposition per array element. The
 * org.json opt getters used throughout return 0 or an empty string for missing keys instead of
 * throwing.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.models.entities.content_type.module_game.Game
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class GameStep(
    val isAnswered: Boolean,
    val isSuccessful: Boolean,
    val gameId: Long,
    val nextQuestionId: Long,
    val question: Question,
    val answer: Answer,
    val count: Game.Count,
) {
    companion object {
        fun create(jsonObject: JSONObject): GameStep {
            // Both flags are true only when the integer is exactly 1, so a missing key or any
            // other value such as 2 gives false.
            return GameStep(
                isAnswered = jsonObject.optInt("is_answered") == 1,
                isSuccessful = jsonObject.optInt("is_successful") == 1,
                gameId = jsonObject.optLong("game_id"),
                nextQuestionId = jsonObject.optLong("next_question_id"),
                question = Question.create(jsonObject.getJSONObjectOrEmpty("question")),
                answer = Answer.create(jsonObject.getJSONObjectOrEmpty("answer")),
                count = Game.Count.create(jsonObject.getJSONObjectOrEmpty("count")),
            )
        }
    }

    data class Question(
        val image: String,
        val content: String,
        val propositions: List<Proposition>,
    ) {
        companion object {
            fun create(jsonObject: JSONObject): Question {
                val propositions = arrayListOf<Proposition>()
                // optJSONArray gives null when "propositions" is absent or not an array, which
                // skips the block and leaves an empty proposition list.
                jsonObject.optJSONArray("propositions")?.run {
                    for(i in indices()) {
                        propositions.add(Proposition.create(getJSONObjectOrEmpty(i)))
                    }
                }
                return Question(
                    image = jsonObject.optString("image"),
                    content = jsonObject.optString("content"),
                    propositions = propositions,
                )
            }
        }
    }

    data class Proposition(
        val id: Long,
        val title: String,
        val goodAnswer: Int,
    ) {
        companion object {
            fun create(jsonObject: JSONObject): Proposition {
                // goodAnswer keeps the raw integer, so a missing "good_answer" becomes 0.
                return Proposition(
                    id = jsonObject.optLong("id"),
                    title = jsonObject.optString("title"),
                    goodAnswer = jsonObject.optInt("good_answer"),
                )
            }
        }
    }

    data class Answer(
        val image: String,
        val content: String,
        val success: String,
        val error: String,
    ) {
        companion object {
            fun create(jsonObject: JSONObject): Answer {
                // The success and error texts are read from the nested "titles" object, not from
                // the answer's top level.
                val titles = jsonObject.getJSONObjectOrEmpty("titles")

                return Answer(
                    image = jsonObject.optString("image"),
                    content = jsonObject.optString("content"),
                    success = titles.optString("success"),
                    error = titles.optString("error"),
                )
            }
        }
    }


}
