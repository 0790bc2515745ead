/*
 * Builds an immutable game step model from a JSON response. GameStep.create reads the top-level
 * flags and ids, then hands nested objects to the create factories of Question, Answer, GameClue
 * and Game.Count. Question.create in turn builds one Proposition per array entry. Absent fields
 * fall back to the org.json opt defaults instead of throwing.
 */
package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class GameStep(
        val isAnswered : Boolean,
        val isSuccessful : Boolean,
        val gameId : Long,
        val nextQuestionId : Long,
        val question : Question,
        val answer : Answer,
        val clue : GameClue,
        val count : Game.Count
){
    companion object {
        /**
         * Flags are true only when the JSON value is exactly 1, so "is_answered": 2, 0 or a
         * missing key all give false. Missing ids become 0L through optLong.
         */
        fun create(jsonObject: JSONObject) : GameStep {
            return GameStep(
                    jsonObject.optInt("is_answered") == 1,
                    jsonObject.optInt("is_successful") == 1,
                    jsonObject.optLong("game_id"),
                    jsonObject.optLong("next_question_id"),
                    Question.create(jsonObject.getJSONObjectOrEmpty("question")),
                    Answer.create(jsonObject.getJSONObjectOrEmpty("answer")),
                    GameClue.create(jsonObject.getJSONObjectOrEmpty("clue")),
                    Game.Count.create(jsonObject.getJSONObjectOrEmpty("count"))
            )
        }
    }

    data class Question(
            val image: String,
            val content: String,
            val propositions: List<Proposition>
    ){
        companion object {
            fun create(jsonObject: JSONObject): Question {
                // Stays empty when "propositions" is missing or is not an array, because
                // optJSONArray then returns null and the let block is skipped.
                val propositions = mutableListOf<Proposition>()

                (jsonObject.optJSONArray("propositions"))?.let{
                    // Keeps the JSON array order, so propositions[i] matches array element i.
                    array -> for (index in array.indices) {
                        propositions.add(
                            Proposition.create(
                                array.getJSONObjectOrEmpty(
                                    index
                                )
                            )
                        )
                    }
                }

                return Question(
                        image = jsonObject.optString("image"),
                        content = jsonObject.optString("content"),
                        propositions = propositions
                )
            }
        }
    }

    data class Proposition(
            val id : Long,
            val title : String,
            val goodAnswer : Int
    ){
        companion object {
            /**
             * A missing "good_answer" reads as 0 and a missing "title" as an empty string,
             * following the optInt and optString defaults.
             */
            fun create(jsonObject: JSONObject): Proposition {
                return Proposition(
                        id = jsonObject.optLong("id"),
                        title = jsonObject.optString("title"),
                        goodAnswer = jsonObject.optInt("good_answer")
                )
            }
        }
    }

    data class Answer(
            val image : String,
            val content: String,
            val success : String,
            val error: String
    ){
        companion object {
            fun create(jsonObject: JSONObject): Answer {
                // Success and error texts sit in a nested "titles" object, while image and content
                // come from the answer object itself.
                jsonObject.getJSONObjectOrEmpty("titles").let {
                    titles ->
                    return Answer(
                            image = jsonObject.optString("image"),
                            content = jsonObject.optString("content"),
                            success = titles.optString("success"),
                            error = titles.optString("error")
                    )
                }
            }
        }
    }
}
