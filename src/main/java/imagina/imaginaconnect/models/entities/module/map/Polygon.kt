/*
 * Builds a map polygon from a JSON object. The factory pulls beacons, tags and vertex pairs out of
 * optional arrays, reads the scalar fields with lenient getters that fall back to defaults, and
 * passes everything to the constructor. The constructor forwards the shared fields to MapPoint and
 * keeps only the vertices and colors itself. Missing arrays leave empty lists instead of failing.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * polygonColor is mutable while originalColor is fixed at construction, so the color in effect can
 * change and still be compared with, or reset to, the parsed value.
 */
class Polygon(
    id: Long, moduleId: Long, title: String, image: String, description: String,
    label: LabelLocation, favorite: Favorite, beacons: List<ImaginaBeacon>,
    levelId: Long, tags: List<String>, val polygonCoordinates: List<Pair<Double, Double>>,
    var polygonColor: String, val originalColor: String, informationIsClickable: Boolean,
    isItineraryVisible: Boolean, isDisabled: Boolean, notificationTitle: String,
    isAlwaysDisplayed: Boolean, isSent: Boolean)  :
    MapPoint(id, moduleId, title, image, description, label, favorite, beacons, levelId, tags,
        informationIsClickable, isItineraryVisible, isDisabled, notificationTitle, isAlwaysDisplayed, isSent = isSent) {

    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject): Polygon {
            val moduleId = jsonObject.optLong("module_id")
            val beacons = arrayListOf<ImaginaBeacon>()
            val tags = arrayListOf<String>()
            val polygonCoordinates = arrayListOf<Pair<Double, Double>>()

            // A missing or non-array "beacons" key skips the loop and leaves the list empty;
            // otherwise each index yields one beacon.
            jsonObject.optJSONArray("beacons")?.let { beaconsArray ->
                for (i in beaconsArray.indices) {
                    beaconsArray.getJSONObjectOrEmpty(i).let {
                        beacons.add(ImaginaBeacon(it))
                    }
                }
            }

            jsonObject.optJSONArray("tags")?.let { tagsArray ->
                for (i in tagsArray.indices) {
                    tagsArray.optString(i).let {
                        tags.add(it)
                    }
                }
            }

            // Coordinates are stored as (lng, lat) pairs
            jsonObject.optJSONArray("polygon_coordinates")?.let { coordinatesArray ->
                for (i in coordinatesArray.indices) {
                    // Entries that are not JSON objects are skipped. A vertex lacking "lng" or
                    // "lat" is still added, with NaN for the missing value, since optDouble
                    // returns NaN by default.
                    coordinatesArray.optJSONObject(i)?.let {
                        polygonCoordinates.add(it.optDouble("lng") to it.optDouble("lat"))
                    }
                }
            }

            val id = jsonObject.optLong("id")
            val title = jsonObject.optString("title")
            val image = jsonObject.optString("image")
            val description = jsonObject.optString("description")
            val labelLocation = LabelLocation(jsonObject.getJSONObjectOrEmpty("label"))
            // The module id is narrowed to Int before it is passed to the favorite.
            val favorite = Favorite.createFavorite(jsonObject.getJSONObjectOrEmpty("favorite"), moduleId.toInt())
            val levelId = jsonObject.optLong("level")
            val polygonColor = jsonObject.optString("polygon_color")
            // Both colors read the same key, so a new polygon starts with polygonColor equal to
            // originalColor.
            val originalColor = jsonObject.optString("polygon_color")
            // Flags are true only when the value reads as 1: a missing key gives 0 and a value of
            // 2 gives false too.
            val informationIsClickable = jsonObject.optInt("information_is_clickable") == 1
            val isItineraryVisible = jsonObject.optInt("is_itinerary_visible") == 1
            val isDisabled = jsonObject.optInt("is_disabled") == 1
            val notificationTitle = jsonObject.optString("notification_title")
            val isAlwaysDisplayed = jsonObject.optInt("is_always_displayed") == 1
            val isSent = jsonObject.optBoolean("is_sent", false)

            return Polygon(
                id, moduleId, title, image, description, labelLocation,
                favorite, beacons, levelId, tags, polygonCoordinates, polygonColor,
                originalColor, informationIsClickable, isItineraryVisible, isDisabled, notificationTitle, isAlwaysDisplayed, isSent
            )
        }
    }

    /**
     * Appends the vertex list and the current, possibly changed, polygonColor to the MapPoint
     * description.
     */
    override fun toString(): String {
        return "${super.toString()}, Polygon(polygonCoordinates=$polygonCoordinates, polygonColor='$polygonColor')"
    }

}
