/*
 * Parses one marker object from JSON into a Marker, a map point that adds coordinates and three
 * marker images to the shared MapPoint data. The companion's create reads beacons and tags first,
 * then passes all fields to the constructor. The constructor forwards everything except the
 * coordinates and marker images to MapPoint.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.search.SearchEngine
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * isSent is passed to MapPoint by name because indexBeacon precedes it there with a default. As a
 * result, indexBeacon always starts at 0.
 */
class Marker(
    /* Mandatory */
    id: Long,
    moduleId: Long,
    title: String,
    image: String,
    description: String,
    val latitude: Double,
    val longitude: Double,
    label : LabelLocation,
    favorite: Favorite,
    beacons: List<ImaginaBeacon>,
    val markerImage: String,
    val markerImageChecked: String,
    val markerImageSearch: String,

    /* Additional */
    levelId : Long,
    tags : List<String>,
    informationIsClickable: Boolean,
    isItineraryVisible: Boolean,
    isDisabled: Boolean,
    isAlwaysDisplayed: Boolean,

    /* Tech */
    isSent : Boolean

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
    isAlwaysDisplayed,
    isSent = isSent
    )
{
    override fun toString(): String { return super.toString() + ", Marker(latitude=$latitude, longitude=$longitude, markerImage='$markerImage', markerImageChecked='$markerImageChecked', markerImageSearch='$markerImageSearch')" }

    companion object {

        @JvmStatic
        fun create(jsonObject: JSONObject): Marker
        {
            // module_id is reused for the Favorite, where toInt() keeps only the low 32 bits, so
            // ids beyond Int range wrap around.
            val module_id = jsonObject.optLong("module_id")

            val beacons: MutableList<ImaginaBeacon> = ArrayList()

            val jsonArrayBeacons: JSONArray? = jsonObject.optJSONArray("beacons")
            // A missing beacons array leaves the list empty.
            if (jsonArrayBeacons != null) {
                for (i in jsonArrayBeacons.indices()) beacons.add(ImaginaBeacon(jsonArrayBeacons.getJSONObjectOrEmpty(i)))
            }



            val tags: MutableList<String> = ArrayList()

            val jsonArrayTags: JSONArray? = jsonObject.optJSONArray("tags")

            if (jsonArrayTags != null) {
                for (i in jsonArrayTags.indices()) {
                    val tag = jsonArrayTags.optString(i)
                    // Each tag is stored as returned by SearchEngine.normalize, not as the raw
                    // string.
                    tags.add(SearchEngine.normalize(tag))
                }
            }

            // Missing coordinates come back from optDouble as NaN. The four flags are true only
            // when the value is exactly 1, so a missing key or a 2 gives false. is_sent is instead
            // read as a JSON boolean that defaults to false. The level id falls back to 0 when
            // absent.
            return Marker(
                jsonObject.optLong("id"),
                module_id,
                jsonObject.optString("title"),
                jsonObject.optString("image"),
                jsonObject.optString("description"),
                jsonObject.optDouble("latitude"),
                jsonObject.optDouble("longitude"),
                LabelLocation(jsonObject.getJSONObjectOrEmpty("label")),
                Favorite.createFavorite(jsonObject.getJSONObjectOrEmpty("favorite"), module_id.toInt()),
                beacons,
                jsonObject.optString("marker_image"),
                jsonObject.optString("marker_image_checked"),
                jsonObject.optString("marker_image_search"),
                jsonObject.optLong("level"),
                tags,
                jsonObject.optInt("information_is_clickable") == 1,
                jsonObject.optInt("is_itinerary_visible") == 1,
                jsonObject.optInt("is_disabled") == 1,
                jsonObject.optInt("is_always_displayed") == 1,
                jsonObject.optBoolean("is_sent", false),
            )
        }

    }
}
