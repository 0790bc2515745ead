package imagina.imaginaconnect.models.entities.module.game

import org.json.JSONObject

/**
 * Clue of a game with an image and a text
 */
class GameClue(val image: String,
               val text: String) {


    companion object {
        /**
         * A missing image or text reads as "", never null.
         */
        fun create(jsonObject: JSONObject): GameClue {
            val image = jsonObject.optString("image")
            val text = jsonObject.optString("text")

            return GameClue(image,
                text)
        }
    }
}
