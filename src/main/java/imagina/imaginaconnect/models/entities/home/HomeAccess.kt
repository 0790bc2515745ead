/*
 * Builds a home access tile from JSON: its type, icon, label and background color. The caller
 * supplies the layout parameters. Its type value of 2 differs from Category's 0.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import imagina.imaginaconnect.ressources.utils.RemoteColor

import org.json.JSONObject

data class HomeAccess(val accessType: String, val icon: String, val label: String, val backgroundColor: RemoteColor, override val layoutParams: HomeAdapterV2.HomeItemLayoutParams): HomeAdapterV2.HomeItem {
    override val type = 2

    companion object {
        fun create(jsonObject: JSONObject, layoutParams: HomeAdapterV2.HomeItemLayoutParams): HomeAccess {
            val accessType = jsonObject.optString("type")
            val icon = jsonObject.optString("icon")
            val label = jsonObject.optString("label")
            // The "background_color" string and the literal "#326fb1" are both passed to
            // RemoteColor.create.
            val backgroundColor = RemoteColor.create(jsonObject.optString("background_color"), "#326fb1")
            return HomeAccess(accessType, icon, label, backgroundColor, layoutParams)

        }
    }
}
