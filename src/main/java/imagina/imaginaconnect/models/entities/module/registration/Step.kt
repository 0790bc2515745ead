/*
 * Holds one breadcrumb step built by createFromJson, where is_selected counts as selected only
 * when it equals 1 and a missing id reads as 0.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONObject

data class Step(
    val id: Int,
    val title: String,
    val icon: String,
    val isSelected: Boolean
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject): Step {
            return Step(
                id = jsonObject.optInt("id"),
                title = jsonObject.optString("title"),
                icon = jsonObject.optString("icon"),
                isSelected = jsonObject.optInt("is_selected") == 1
            )
        }
    }
}
