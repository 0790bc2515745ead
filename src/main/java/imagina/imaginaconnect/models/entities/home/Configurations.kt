/*
 * Parses the app configuration from JSON. It reads the list of beacon regions, the language, an
 * all-loaded flag and a user validation message. Building the nested objects is left to
 * RegionBeacons and UserValidateMessage.create.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.models.entities.RegionBeacons
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class Configurations(
    val uuid: List<RegionBeacons>,
    val language: String,
    val allLoaded: Boolean,
    val userValidateMessage: UserValidateMessage
) {
    companion object {
        fun create(jsonObject: JSONObject): Configurations {
            val uuid: MutableList<RegionBeacons> = mutableListOf()
            val jsonUUIDS = jsonObject.optJSONArray("uuid")
            // If the "uuid" array is absent, the configuration gets an empty region list rather
            // than failing.
            if (jsonUUIDS != null) {
                for (index in jsonUUIDS.indices) {
                    val jsonUUID = jsonUUIDS.getJSONObjectOrEmpty(index)
                    uuid.add(RegionBeacons(jsonUUID))
                }
            }
            val language = jsonObject.optString("language")
            // The flag is true only when the value is 1. A missing key or any other number gives
            // false.
            val allLoaded = jsonObject.optInt("all_loaded") == 1
            val userValidateMessage = UserValidateMessage.create(jsonObject.getJSONObjectOrEmpty("user_validate_message"))
            return Configurations(uuid, language, allLoaded, userValidateMessage)
        }
    }
}
