/*
 * Holds the user fields kept after a successful login and builds them from a JSON object.
 */
package imagina.imaginaconnect.manager.login.entities

import org.json.JSONObject

data class LoginResultData(
    val userId : Long,
    val copyPhoto : Boolean,
    val userAvatar : String,
    val userTitle : String,
    val isConnected : Boolean,
    val isAnonymous : Boolean
) {
    object Factory {
        /**
         * Missing keys fall back to the opt defaults: an id of 0, empty strings, and copyPhoto
         * false unless copy_photo is exactly 1 (so 2 gives false); isConnected is always true and
         * isAnonymous always false.
         */
        fun create(jsonObject: JSONObject) : LoginResultData = LoginResultData(
            jsonObject.optLong(JSON_KEY_USER_ID),
            1 == jsonObject.optInt(JSON_KEY_COPY_PHOTO),
            jsonObject.optString(JSON_KEY_USER_AVATAR),
            jsonObject.optString(JSON_KEY_USER_DISPLAY_NAME),
            true,
            false
        )

        private const val JSON_KEY_USER_ID = "id"
        private const val JSON_KEY_COPY_PHOTO = "copy_photo"
        private const val JSON_KEY_USER_AVATAR = "user_avatar"
        private const val JSON_KEY_USER_DISPLAY_NAME = "display_name"

    }
}
