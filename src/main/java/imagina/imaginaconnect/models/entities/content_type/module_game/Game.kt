/*
 * Turns a game's JSON into a Game holding a long description, its ordered steps and score counts.
 * Game.create walks the steps array and builds each GameStep from the step object and its nested
 * contents object. It then builds Count from the count object. The nested creates read fields only
 * through opt accessors, so missing keys fall back to defaults instead of throwing.
 */
package imagina.imaginaconnect.models.entities.content_type.module_game

import imagina.imaginaconnect.controllers.adapter.content_type.GameAdapter
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class Game(val longDescription: String, val steps: List<GameStep>, val count: Count) {

    data class GameStep(val id: Long, val title: String, val type: String, val image: String, val isAnswered: Boolean, val isSuccessful: Boolean, val isDisabled: Boolean, val isDisabledImage: String, val isSuccessfulImage: String, val isWrongImage: String) : GameAdapter.GameItem {

        companion object {

            fun create(jsonObject: JSONObject): GameStep {
                val contentJsonObject = jsonObject.getJSONObjectOrEmpty("contents")

                // Each flag is true only for the integer 1, so a value of 0, a value of 2 or a
                // missing key all give false.
                return GameStep(jsonObject.optLong("id"), jsonObject.optString("title"), jsonObject.optString("type"), jsonObject.optString("image"), contentJsonObject.optInt("is_answered") == 1, contentJsonObject.optInt("is_successful") == 1, contentJsonObject.optInt("is_disabled") == 1, contentJsonObject.optString("is_disabled_image"), contentJsonObject.optString("is_successful_image"), contentJsonObject.optString("is_wrong_image"))
            }
        }

        override val gameItemType: Int
            get() = 1
    }

    data class Count(val points: Int, val questions: Int, val answers: Int) {

        companion object {
            fun create(jsonObject: JSONObject): Count {
                // Missing counters read as 0.
                return Count(jsonObject.optInt("points"), jsonObject.optInt("questions"), jsonObject.optInt("answers"))
            }
        }
    }

    companion object {

        fun create(jsonObject: JSONObject): Game {
            val steps = mutableListOf<GameStep>()

            // A missing steps array leaves the list empty; otherwise the steps keep their array
            // order.
            jsonObject.optJSONArray("steps")?.apply {
                indices().forEach { index ->
                    steps.add(GameStep.create(getJSONObjectOrEmpty(index)))
                }
            }

            // isNull is true for both an absent key and an explicit JSON null, so neither case
            // reaches getString.
            val longDescription = if (jsonObject.isNull("long_description")) "" else jsonObject.getString("long_description")

            return Game(longDescription, steps, Count.create(jsonObject.getJSONObjectOrEmpty("count")))
        }
    }
}
