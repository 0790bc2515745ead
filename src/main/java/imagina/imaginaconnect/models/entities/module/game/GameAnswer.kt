/*
 * Builds an answer's display data from one JSON object: image, content and the success and error
 * images come from its top level, while the success and error titles come from its nested "titles"
 * object. Missing keys fall back to optString's default instead of throwing.
 */
package imagina.imaginaconnect.models.entities.module.game

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

/**
 * Answer of a game with its success and error images and titles
 */
class GameAnswer(val image: String,
                 val content: String,
                 val successImage: String,
                 val errorImage: String,
                 val success: String,
                 val error: String) {



    companion object {
        fun create(jsonObject: JSONObject): GameAnswer {
            val titles = jsonObject.getJSONObjectOrEmpty("titles")
            val image = jsonObject.optString("image")
            val content = jsonObject.optString("content")
            val successImage = jsonObject.optString("success_image")
            val errorImage = jsonObject.optString("error_image")
            val success = titles.optString("success")
            val error = titles.optString("error")

            // All six parameters are Strings, so a swapped argument would still compile; keep this
            // order matched to the constructor.
            return GameAnswer(image,
                content,
                successImage,
                errorImage,
                success,
                error)
        }
    }
}
