/*
 * Builds the gallery from its JSON, turning each entry of "parts" into a Part in index order.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

/**
 * The gallery module's contents: its parts in JSON order.
 */
data class Gallery(
    val parts: List<Part>
) {
    companion object {
        fun create(jsonObject: JSONObject): Gallery {
            val parts = mutableListOf<Part>()
            // Without a "parts" array the list stays empty rather than null.
            jsonObject.optJSONArray("parts")?.run {
                // Each index yields exactly one Part, so the list keeps the array's length and
                // order.
                indices().forEach { i -> parts += Part.create(getJSONObjectOrEmpty(i)) }
            }
            return Gallery(parts)
        }
    }
}
