/*
 * Builds a polyline map element from a JSON object. The GeoJSON-style geometries under "data" are
 * flattened into a single list of coordinate pairs. create gathers the tags first and then walks
 * every feature's geometry. It keeps both the raw "data" object and the parsed points. A line
 * contributes no beacons.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONArray
import org.json.JSONObject

/**
 * data holds the unparsed object, while coordinates holds the points extracted from it.
 */
class Line(
    id: Long,
    levelId: Long,
    title: String,
    val data: JSONObject,
    tags: List<String>,
    val coordinates: List<Pair<Double, Double>> = listOf(),
    val labelLegend: String,
    val colorLegend: String,
) : MapElement(id, levelId, title, tags) {

    /**
     * Returns a new empty list on each call.
     */
    override fun getImaginaBeacons(): List<ImaginaBeacon> {
        return arrayListOf()
    }

    companion object {

        fun create(jsonObject: JSONObject): Line {
            val tags = arrayListOf<String>()
            // Tags stay empty when the key is absent. Each element is read with optString, so a
            // non-string entry becomes its text form.
            jsonObject.optJSONArray("tags")?.let { array ->
                array.indices().forEach {
                    tags.add(array.optString(it))
                }
            }
            // Each position is stored as a (first value, second value) pair, in path order.
            // [[1.5, 43.6], [1.5, 43.7]] gives [(1.5, 43.6), (1.5, 43.7)].
            val coordinates = arrayListOf<Pair<Double, Double>>()
            jsonObject.optJSONObject("data")?.let {
                // Points from every feature are merged into this one list.
                it.optJSONArray("features")?.let { features ->
                    features.indices().forEach { index ->
                        features.optJSONObject(index)?.let { feature ->
                            feature.optJSONObject("geometry")?.let { geometry ->
                                val coord = geometry.optJSONArray("coordinates") ?: JSONArray()
                                // The type comparison is exact and case-sensitive. Any other
                                // geometry type, such as Point or Polygon, adds no points.
                                val type = geometry.optString("type")
                                if (type.equals("LineString")) {
                                    // Here coordinates is an array of positions. Only the first
                                    // two numbers of each position are kept, and a position with
                                    // fewer than two numbers produces NaN from optDouble.
                                    coord.indices().forEach { positionIndex ->
                                        coord.optJSONArray(positionIndex)?.let { position ->
                                            coordinates.add(position.optDouble(0) to position.optDouble(1))
                                        }
                                    }
                                } else if (type.equals("MultiLineString")) {
                                    // Here coordinates is an array of lines, and all of them are
                                    // appended to one list. For example,
                                    // [[[0,0],[1,1]],[[5,5],[6,6]]] gives four pairs, so separate
                                    // lines join end to end.
                                    coord.indices().forEach { lineIndex ->
                                        coord.optJSONArray(lineIndex)?.let { line ->
                                            line.indices().forEach { positionIndex ->
                                                line.optJSONArray(positionIndex)?.let { position ->
                                                    coordinates.add(position.optDouble(0) to position.optDouble(1))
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
            // coordinates is passed by name because it sits before the legend fields in the
            // constructor and has a default value.
            return Line(
                id = jsonObject.optLong("id"),
                levelId = jsonObject.optLong("level_id"),
                title = jsonObject.optString("title"),
                data = jsonObject.getJSONObjectOrEmpty("data"),
                tags = tags,
                labelLegend = jsonObject.getStringOrEmpty("label_legend"),
                colorLegend = jsonObject.optString("color_legend"),
                coordinates = coordinates
            )
        }
    }
}
