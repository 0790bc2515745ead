/*
 * Holds a popup's title, description and image; create copies the three same-named JSON keys,
 * leaving any missing one as an empty string.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import org.json.JSONObject

data class PopupCourse(
        val title: String,
        val description: String,
        val image: String
){
companion object {
    fun create(jsonObject: JSONObject): PopupCourse {
        return PopupCourse(
            title = jsonObject.optString("title"),
            description = jsonObject.optString("description"),
            image = jsonObject.optString("image")
        )
    }
}
}
