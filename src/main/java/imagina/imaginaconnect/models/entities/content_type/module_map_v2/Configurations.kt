/*
 * Builds the map module's settings from one JSON object: create reads each key with org.json's opt
 * accessors and the project's helpers, then passes the values positionally into the constructor,
 * so the argument order must match the property order. Beacon regions come from the "uuid" array
 * and the course popup from the "popup_course" object, each parsed by its own type's create.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.models.entities.RegionBeacons
import imagina.imaginaconnect.ressources.getColorString
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class Configurations(
    val beaconDetection: Boolean,
    val countBeaconsSaved: Int,
    val countBeaconsMinimum: Int,
    val regions: List<RegionBeacons>,
    val displayCurrentPosition: Boolean,
    val disablePointSearchColor: String,
    val hasAlwaysDisplayLabel: Boolean,
    val hasLegend: Boolean,
    val hasCourse: Boolean,
    val popupCourse: PopupCourse,
    val mapStyle: String
) {
    companion object {
        private const val DEFAULT_DISABLE_POINT_SEARCH_COLOR = "#DDDDDD"

        fun create(jsonObject: JSONObject): Configurations {
            val regionsBeacons = mutableListOf<RegionBeacons>()
            // Each element of the "uuid" array becomes one RegionBeacons, kept in array order; a
            // missing array leaves regions empty.
            jsonObject.optJSONArray("uuid")?.indices()?.forEach { i ->
                val regionBeacon = RegionBeacons.create(jsonObject.optJSONArray("uuid")?.getJSONObjectOrEmpty(i)!!)
                regionsBeacons.add(regionBeacon)
            }

            // optInt gives 0 for a missing or non-numeric key, so every flag here is true only
            // when the value is exactly 1, and the two counts default to 0.
            val beaconDetection = jsonObject.optInt("beacon_detection") == 1
            val countBeaconsSaved = jsonObject.optInt("android_count_beacons_saved")
            val countBeaconsMinimum = jsonObject.optInt("android_count_beacons_minimum")
            val displayCurrentPosition = jsonObject.optInt("display_current_position") == 1
            val disablePointSearchColor = jsonObject.getColorString("disable_point_search_color", DEFAULT_DISABLE_POINT_SEARCH_COLOR)
            val hasAlwaysDisplayLabel = jsonObject.optInt("has_always_display_label") == 1
            val hasLegend = jsonObject.optInt("has_legend") == 1
            val hasCourse = jsonObject.optInt("has_course") == 1
            val course = PopupCourse.create(jsonObject.getJSONObjectOrEmpty("popup_course"))
            // mapStyle holds the "map_url" string, or an empty string when that key is absent.
            val mapStyle = jsonObject.optString("map_url")

            return Configurations(
                beaconDetection,
                countBeaconsSaved,
                countBeaconsMinimum,
                regionsBeacons,
                displayCurrentPosition,
                disablePointSearchColor,
                hasAlwaysDisplayLabel,
                hasLegend,
                hasCourse,
                course,
                mapStyle
            )
        }
    }
}
