/*
 * Maps one JSON object to an immutable Step; missing id, title or icon become 0 or empty through
 * the opt getters, and isSelected is true only when "is_selected" reads as 1.
 */
package imagina.imaginaconnect.models.entities.content_type

import org.json.JSONObject

data class Step(
    val id: Int, val title: String, val icon: String, val isSelected: Boolean
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject): Step {
            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")
            val icon = jsonObject.optString("icon")
            val isSelected = jsonObject.optInt("is_selected") == 1
            return Step(id, title, icon, isSelected)
        }
    }
}
