package imagina.imaginaconnect.models.entities.content_type.module_game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

/**
 * Model for game step answer
 * @property image image of the answer
 * @property content text content of the answer
 * @property success text to display for a successful answer
 * @property error text to display for a failed answer
 */
class GameAnswer (
    val image : String,
    val content : String,
    val success : String,
    val error : String
) {

    companion object {

        /**
         * Create a game answer using the given json object
         * @param jsonObject the json object to use
         * @return the created game answer
         */
        fun create(jsonObject: JSONObject) : GameAnswer {
            // success and error sit under a nested "titles" object, while image and content are
            // read from the answer object itself.
            val titlesObject = jsonObject.getJSONObjectOrEmpty("titles")
            // optString does not throw on a missing key, so a partial answer still yields a
            // GameAnswer.
            val image = jsonObject.optString("image")
            val content = jsonObject.optString("content")
            val success = titlesObject.optString("success")
            val error = titlesObject.optString("error")

            return GameAnswer(
                image,
                content,
                success,
                error
            )
        }
    }
}
