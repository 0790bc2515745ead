package imagina.imaginaconnect.models.entities.content_type.module_game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

/**
 * Game step content for question
 * @property type the type of question to answers
 * @property image the image of the question
 * @property content text content of the question
 * @property propositions array of all question propositions
 * @property isAnswered true if the question has already been answered
 * @property isSuccessful true if the answer was successful
 * @property answer the answer details of the question
 */
class GameStepContentQuestion (
    val image : String,
    val content : String,
    val type : GameQuestionType,
    val propositions : MutableList<GameStepContentQuestionProposition>,
    isAnswered: Boolean,
    isSuccessful: Boolean,
    gameId: Long,
    nextQuestionId: Long,
    answer: GameAnswer,
    count: GameCount
) : GameStepContent(isAnswered, isSuccessful, gameId, nextQuestionId, answer, count) {

    /**
     * The different game type of questions
     */
    enum class GameQuestionType {

        /**
         * UNKNOWN takes any type string not matched in create, so parsing does not fail on an
         * unlisted type.
         */
        FREE, ONLY, MULTI, UNKNOWN;

        companion object {

            /**
             * Create a game question type using the given type string
             * @param type the type to use
             * @return the created question type
             */
            fun create(type : String) : GameQuestionType {
                // Matching is exact and case-sensitive: "Free", "FREE" or a missing type all map
                // to UNKNOWN.
                return when (type) {
                    "free" -> FREE
                    "only" -> ONLY
                    "multi" -> MULTI
                    else -> UNKNOWN
                }
            }
        }
    }

    companion object {

        /**
         * Create a game step content question using the given json object
         * @param jsonObject the json object to use
         * @return the created game step content
         */
        fun create(jsonObject: JSONObject) : GameStepContentQuestion {
            val questionObject = jsonObject.getJSONObjectOrEmpty("question")
            val propositions = mutableListOf<GameStepContentQuestionProposition>()
            // optJSONArray gives null when the key is missing or is not an array; the safe calls
            // below then leave propositions empty instead of throwing.
            val propositionsArray = questionObject.optJSONArray("propositions")

            // One proposition per array index, kept in array order, so the list length matches the
            // array length.
            propositionsArray?.indices()?.forEach {
                propositions.add(GameStepContentQuestionProposition.create(propositionsArray.getJSONObjectOrEmpty(it)))
            }

            val image = questionObject.optString("image")
            val content = questionObject.optString("content")
            val typeName = questionObject.optString("type")
            val type = GameQuestionType.create(typeName)
            // These step-level fields come from the outer object, not from "question"; only the
            // value 1 makes a flag true, anything else or a missing key gives false.
            val isAnswered = jsonObject.optInt("is_answered") == 1
            val isSuccessful = jsonObject.optInt("is_successful") == 1
            val gameId = jsonObject.optLong("game_id")
            val nextQuestionId = jsonObject.optLong("next_question_id")
            val answer = GameAnswer.create(jsonObject.getJSONObjectOrEmpty("answer"))
            val count = GameCount.create(jsonObject.getJSONObjectOrEmpty("count"))

            return GameStepContentQuestion(
                image,
                content,
                type,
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
