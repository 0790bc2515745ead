/*
 * Parses the message and icon of an empty-result notice from JSON; missing keys give empty strings
 * through optString.
 */
package imagina.imaginaconnect.models.entities

import org.json.JSONObject

data class NoResult(
    val message: String,
    val icon: String
) {
    companion object {
        fun create(jsonObject: JSONObject): NoResult {
            val message = jsonObject.optString("message")
            val icon = jsonObject.optString("icon")
            return NoResult(message, icon)
        }
    }
}
