/*
 * Holds a popup's title, description and image, read from JSON by create, where a missing key
 * gives an empty string.
 */
package imagina.imaginaconnect.models.entities.module.map

import org.json.JSONObject

data class PopupCourse(
    val title: String,
    val description: String,
    val image: String) {
    companion object {
        fun create(jsonObject: JSONObject) : PopupCourse {
            val title = jsonObject.optString("title")
            val description = jsonObject.optString("description")
            val image = jsonObject.optString("image")
            return PopupCourse(title, description, image)
        }
    }
}
