/*
 * Builds an immutable set of map-module settings from one JSON object. create reads every key with
 * lenient opt lookups, so a missing key gives 0, false or an empty string instead of throwing.
 * Integer flags become true only when the stored value is exactly 1. Beacon regions come from the
 * "uuid" array and the course popup from the "popup_course" object, each built by its own create
 * factory.
 */
package imagina.imaginaconnect.models.entities.module.map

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
    val overlapTextPolygon: Boolean,
    val hasLegend: Boolean,
    val hasCourse: Boolean,
    val popupCourse: PopupCourse,
    val mapStyle: String,
    val longDescription: String
) {

    companion object {

        /**
         * Passed to getColorString as the fallback for "disable_point_search_color".
         */
        private const val DEFAULT_DISABLE_POINT_SEARCH_COLOR = "#DDDDDD"

        fun create(jsonObject: JSONObject): Configurations {
            // Stays empty when "uuid" is absent or not an array; otherwise it holds one region per
            // element, in array order.
            val regions = arrayListOf<RegionBeacons>()
            jsonObject.optJSONArray("uuid")?.let { uuids ->
                uuids.indices().forEach {
                    regions.add(RegionBeacons.create(uuids.getJSONObjectOrEmpty(it)))
                }
            }
            // Only the value 1 turns a flag on. For example, 1 gives true, while 0, 2 or a missing
            // key all give false. The same rule applies to every flag below.
            val beaconDetection = jsonObject.optInt("beacon_detection") == 1
            // Both beacon counts default to 0 when absent, and no range check is applied here.
            val countBeaconsSaved = jsonObject.optInt("android_count_beacons_saved")
            val countBeaconsMinimum = jsonObject.optInt("android_count_beacons_minimum")
            val displayCurrentPosition = jsonObject.optInt("display_current_position") == 1
            val disablePointSearchColor = getColorString(jsonObject, "disable_point_search_color", DEFAULT_DISABLE_POINT_SEARCH_COLOR)
            val hasAlwaysDisplayLabel = jsonObject.optInt("has_always_display_label") == 1
            val overlapTextPolygon = jsonObject.optInt("overlap_text_polygon") == 1
            val hasLegend = jsonObject.optInt("has_legend") == 1
            val hasCourse = jsonObject.optInt("has_course") == 1
            val popupCourse = PopupCourse.create(jsonObject.getJSONObjectOrEmpty("popup_course"))
            // The style is read from the "map_url" key. It is an empty string when the key is
            // missing.
            val mapStyle = jsonObject.optString("map_url")
            val longDescription = jsonObject.optString("long_description")


            return Configurations(
                beaconDetection = beaconDetection,
                countBeaconsSaved = countBeaconsSaved,
                countBeaconsMinimum = countBeaconsMinimum,
                regions = regions,
                displayCurrentPosition = displayCurrentPosition,
                disablePointSearchColor = disablePointSearchColor,
                hasAlwaysDisplayLabel = hasAlwaysDisplayLabel,
                overlapTextPolygon = overlapTextPolygon,
                hasLegend = hasLegend,
                hasCourse = hasCourse,
                popupCourse = popupCourse,
                mapStyle = mapStyle,
                longDescription = longDescription
            )
        }
    }
}
