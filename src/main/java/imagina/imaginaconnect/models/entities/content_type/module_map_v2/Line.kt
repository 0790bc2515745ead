/*
 * Turns one JSON object into a drawable map line made of tags, a flat list of points, the raw
 * "data" object and legend text. create walks "data", then "features", then "geometry" as in
 * GeoJSON, and reads LineString and MultiLineString coordinates. It hands everything to the
 * constructor, which passes id, level, title and tags to MapElement for search indexing. A line
 * carries no beacons, so beacon detection always gets an empty list from it.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONArray
import org.json.JSONObject

class Line: MapElement  {
    val data: JSONObject
    val coordinates: List<Pair<Double, Double>>
    val labelLegend: String
    val colorLegend: String

    constructor(
        id: Long,
        levelId: Long,
        title: String,
        data: JSONObject,
        tags: List<String>,
        coordinates: List<Pair<Double, Double>> = listOf(),
        labelLegend: String,
        colorLegend: String
    ) : super(id, levelId, title, tags) {
        this.data = data
        this.coordinates = coordinates
        this.labelLegend = labelLegend
        this.colorLegend = colorLegend
    }

    companion object {
        fun create(jsonObject: JSONObject): Line {
            val tags = mutableListOf<String>()
            // Tags keep array order; a missing "tags" array leaves the list empty, and a missing
            // entry reads as an empty string through optString.
            jsonObject.optJSONArray("tags")?.indices()?.forEach { i ->
                val tag = jsonObject.optJSONArray("tags")?.optString(i)!!
                tags.add(tag)
            }
            // Each point is stored as a (first value, second value) pair, in path order.
            var coordinates = mutableListOf<Pair<Double, Double>>()
            // Without a "data" object the points list stays empty, but the line is still built.
            jsonObject.optJSONObject("data")?.let {
                // Points from every feature are merged into the one list.
                it.optJSONArray("features")?.indices()?.forEach { f ->
                    it.optJSONArray("features")?.optJSONObject(f)?.let { data ->
                        data.optJSONObject("geometry")?.let { geometry ->
                            val coordinatesArray = geometry.optJSONArray("coordinates") ?: JSONArray()
                            // Any other geometry type, such as Point or Polygon, adds no points.
                            when (geometry.optString("type")) {
                                "LineString" -> {
                                    // Entries that are not arrays are skipped; optDouble yields
                                    // NaN for a missing or non-numeric axis, so [3] becomes (3.0,
                                    // NaN).
                                    coordinatesArray.indices().forEach { c ->
                                        coordinatesArray.optJSONArray(c)?.let { coord ->
                                            coordinates.add(coord.optDouble(0) to coord.optDouble(1))
                                        }
                                    }
                                }
                                "MultiLineString" -> {
                                    // A MultiLineString is an array of lines. All of their points
                                    // go into the same list.
                                    coordinatesArray.indices().forEach { c ->
                                        coordinatesArray.optJSONArray(c)?.let { coords ->
                                            coords.indices().forEach { k ->
                                                coords.optJSONArray(k)?.let { coord ->
                                                    coordinates.add(coord.optDouble(0) to coord.optDouble(1))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val id = jsonObject.optLong("id")
            val levelId = jsonObject.optLong("level_id")
            val title = jsonObject.optString("title")
            // The whole "data" object is also kept unparsed on the line.
            val data = jsonObject.getJSONObjectOrEmpty("data")
            val labelLegend = jsonObject.getStringOrEmpty("label_legend")
            val colorLegend = jsonObject.optString("color_legend")
            return Line(id, levelId, title, data, tags, coordinates, labelLegend, colorLegend)
        }
    }

    /**
     * Each call returns a new empty list.
     */
    override fun getImaginaBeacons(): List<ImaginaBeacon> {
        val imaginaBeacons = mutableListOf<ImaginaBeacon>()
        return imaginaBeacons
    }
}
