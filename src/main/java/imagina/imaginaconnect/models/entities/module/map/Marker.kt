/*
 * Models a map point with a latitude, a longitude and three marker images, and parses it from
 * JSON. create reads beacons and tags from optional arrays and normalizes each tag. It turns
 * integer flags into booleans by comparing them with 1, then calls the constructor, which forwards
 * the shared fields to MapPoint with indexBeacon fixed at 0.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.search.SearchEngine
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class Marker(
    id: Long,
    moduleId: Long,
    title: String,
    image: String,
    description: String,
    val latitude: Double,
    val longitude: Double,
    label: LabelLocation,
    favorite: Favorite,
    beacons: List<ImaginaBeacon>,
    val markerImage: String,
    val markerImageChecked: String,
    val markerImageSearch: String,
    levelId: Long,
    tags: List<String>,
    informationIsClickable: Boolean,
    isItineraryVisible: Boolean,
    isDisabled: Boolean,
    notificationTitle: String,
    isAlwaysDisplayed: Boolean,
    isSent: Boolean
) : MapPoint(
    id,
    moduleId,
    title,
    image,
    description,
    label,
    favorite,
    beacons,
    levelId,
    tags,
    informationIsClickable,
    isItineraryVisible,
    isDisabled,
    notificationTitle,
    isAlwaysDisplayed,
    0,
    isSent
) {

    /**
     * Appends the marker-specific fields after MapPoint's text, separated by a comma.
     */
    override fun toString(): String {
        return super.toString() + ", Marker(latitude=$latitude, longitude=$longitude, markerImage='$markerImage', markerImageChecked='$markerImageChecked', markerImageSearch='$markerImageSearch')"
    }

    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject): Marker {
            // Read once because it is both stored and passed to Favorite.createFavorite as an Int.
            // toInt keeps only the low 32 bits of a larger value.
            val moduleId = jsonObject.optLong("module_id")
            val beacons: MutableList<ImaginaBeacon> = mutableListOf()
            val tags: MutableList<String>  = mutableListOf()

            // With no beacons array the list stays empty. Otherwise each entry becomes one
            // ImaginaBeacon, in array order.
            jsonObject.optJSONArray("beacons")?.let { jsonArrayBeacons ->
                for (i in jsonArrayBeacons.indices) {
                    jsonArrayBeacons.getJSONObjectOrEmpty(i).let { jsonObjectBeacon ->
                        beacons.add(
                            ImaginaBeacon(
                                jsonObjectBeacon
                            )
                        )
                    }
                }
            }

            jsonObject.optJSONArray("tags")?.let { jsonArray ->
                for (i in jsonArray.indices) {
                    // Tags are normalized here, and MapElement normalizes them again when it
                    // builds the search fields.
                    tags.add(SearchEngine.normalize(jsonArray.optString(i)))
                }
            }

            // The opt getters fall back when a key is missing: optLong and optInt give 0, and
            // optDouble gives NaN, so a marker without coordinates has NaN latitude and longitude.
            // A flag is true only for the value 1; 0, 2 or a missing key give false. is_sent is
            // the one flag read as a JSON boolean, defaulting to false.
            return Marker(
                jsonObject.optLong("id"),
                moduleId,
                jsonObject.optString("title"),
                jsonObject.optString("image"),
                jsonObject.optString("description"),
                jsonObject.optDouble("latitude"),
                jsonObject.optDouble("longitude"),
                LabelLocation(jsonObject.getJSONObjectOrEmpty("label")),
                Favorite.createFavorite(jsonObject.getJSONObjectOrEmpty("favorite"), moduleId.toInt()),
                beacons,
                jsonObject.optString("marker_image"),
                jsonObject.optString("marker_image_checked"),
                jsonObject.optString("marker_image_search"),
                jsonObject.optLong("level"),
                tags,
                jsonObject.optInt("information_is_clickable") == 1,
                jsonObject.optInt("is_itinerary_visible") == 1,
                jsonObject.optInt("is_disabled") == 1,
                jsonObject.optString("notification_title"),
                jsonObject.optInt("is_always_displayed") == 1,
                jsonObject.optBoolean("is_sent", false)
            )
        }
    }
}
