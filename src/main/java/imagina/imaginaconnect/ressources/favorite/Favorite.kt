/*
 * Builds an item's favorite state from JSON, reading either a nested "favorite" object or the
 * given object itself. The id is passed in separately because none of the JSON fields read here
 * holds it.
 */
package imagina.imaginaconnect.ressources.favorite

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class Favorite(var favoriteId: Int, var isFavorite: Boolean, val displayFavorite: Boolean, val messageEnabled: String?, val messageDisabled: String?) {
    /**
     * A flag is true only when its value is exactly 1, so a missing key reads as 0 and gives
     * false.
     */
    constructor(jsonObject: JSONObject, favoriteId: Int) : this(favoriteId,
        jsonObject.optInt("is_favorite") == 1,
        jsonObject.optInt("is_display") == 1,
        jsonObject.getStringOrNull("message_enabled"),
        jsonObject.getStringOrNull("message_disabled"))

    companion object {
        @JvmStatic
        fun createFavorite(jsonObject: JSONObject, favoriteId: Int): Favorite {
            val favoriteObject = jsonObject.optJSONObject("favorite")
            return favoriteObject?.let { Favorite(it, favoriteId) } ?: Favorite(jsonObject, favoriteId)
        }

        private fun JSONObject.getStringOrNull(key: String): String? {
            return if (this.has(key)) {
                this.getString(key)
            } else {
                null
            }
        }
    }


}
