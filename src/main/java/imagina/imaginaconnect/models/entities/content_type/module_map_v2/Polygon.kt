/*
 * Models a map point drawn as a filled shape: the shared point fields go to MapPoint, and the
 * shape adds an ordered coordinate list and a color string. The companion's create builds one from
 * a JSON object, turning absent arrays into empty lists and absent values into org.json defaults.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.favorite.Favorite
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class Polygon (
        id: Long,
        moduleId: Long,
        title: String,
        image: String,
        description: String,
        label: LabelLocation,
        favorite: Favorite,
        beacons: List<ImaginaBeacon>,
        levelId: Long,
        tags : List<String>,

        val polygonCoordinates: List<Pair<Double,Double>>,
        val polygonColor: String,


        informationIsClickable: Boolean,
        isItineraryVisible: Boolean,
        isDisabled: Boolean,
        isAlwaysDisplayed: Boolean,
        isSent: Boolean
)
    : MapPoint(id, moduleId, title, image, description, label, favorite, beacons, levelId, tags, informationIsClickable, isItineraryVisible, isDisabled, isAlwaysDisplayed, isSent = isSent){

    /**
     * Puts the inherited MapPoint text first, then the shape fields.
     */
    override fun toString(): String {
        return super.toString() + ", Polygon(polygonCoordinates=$polygonCoordinates, polygonColor='$polygonColor')"
    }

    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject): Polygon {

            // Read once because it feeds both the constructor and the Favorite.
            val moduleId = jsonObject.optLong("module_id")
            val beacons = mutableListOf<ImaginaBeacon>()
            val tags = mutableListOf<String>()
            // Each point is stored as (longitude, latitude)
            val polygonCoordinates = mutableListOf<Pair<Double,Double>>()

            // Every index adds a beacon, since each entry goes through getJSONObjectOrEmpty; a
            // missing beacons key leaves the list empty.
            jsonObject.optJSONArray("beacons")?.let { beaconsList ->
                for (i in beaconsList.indices()) {
                    val beaconObject = beaconsList.getJSONObjectOrEmpty(i)
                    beacons.add(ImaginaBeacon(beaconObject))
                }

            }

            jsonObject.optJSONArray("tags")?.let { tagList ->
                for (i in tagList.indices()) {
                    // optString keeps one tag per index, with non-string values in their string
                    // form.
                    val tag = tagList.optString(i)
                    tags.add(tag)
                }

            }

            jsonObject.optJSONArray("polygon_coordinates")?.let { location ->
                for (i in location.indices()) {
                    // Non-object entries are skipped, so [{"lng":2.3,"lat":48.8}, 5] gives the
                    // single pair (2.3, 48.8); a missing lng or lat becomes NaN.
                    location.optJSONObject(i)?.let { locationObject ->

                        polygonCoordinates.add(
                            Pair(
                                locationObject.optDouble("lng"),
                                locationObject.optDouble("lat")
                            )
                        )


                }

            }
        }


        // Integer flags are true only for exactly 1, so 2 or a missing key gives false; is_sent is
        // read as a real boolean defaulting to false.
        return Polygon(
                jsonObject.optLong("id"),
                moduleId,
                jsonObject.optString("title"),
                jsonObject.optString("image"),
                jsonObject.optString("description"),
                LabelLocation(jsonObject.getJSONObjectOrEmpty("label")),
                Favorite.createFavorite(jsonObject.getJSONObjectOrEmpty("favorite"), moduleId.toInt()),
                beacons,
                jsonObject.optLong("level"),
                tags,
                polygonCoordinates,
                jsonObject.optString("polygon_color"),
                jsonObject.optInt("information_is_clickable") == 1,
                jsonObject.optInt("is_itinerary_visible") == 1,
                jsonObject.optInt("is_disabled") == 1,
                jsonObject.optInt("is_always_displayed") == 1,
                jsonObject.optBoolean("is_sent", false)
        )
    }
}
}
