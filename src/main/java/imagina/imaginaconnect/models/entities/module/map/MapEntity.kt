/*
 * Builds the whole map model from one JSON object: lines, markers and polygons, levels, search
 * data and configurations. Markers and polygons go into a single points list. Points must be
 * parsed before levels, because each level is created with a flag telling whether any point lies
 * on it. A missing lines, points, markers, polygons or levels array is skipped, which leaves that
 * list empty.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEntity
import kotlin.jvm.JvmStatic
import org.json.JSONObject

data class MapEntity(
    val lines: List<Line>,
    val searchEntity: SearchEntity,
    val levels: List<Level>,
    val points: List<MapPoint>,
    val configurations: Configurations,
) {


    companion object {

        @JvmStatic
        fun create(jsonObject: JSONObject): MapEntity {
            val lines = mutableListOf<Line>()
            val levels = mutableListOf<Level>()
            val points = mutableListOf<MapPoint>()
            jsonObject.optJSONArray("lines")?.let { jsonArray ->
                for (i in jsonArray.indices) {
                    lines.add(Line.create(jsonArray.getJSONObjectOrEmpty(i)))
                }
            }
            // Markers are added before polygons, so all markers come first in points.
            jsonObject.optJSONObject("points")?.let { jsonObjectPoints ->
                jsonObjectPoints.optJSONArray("markers")?.let { jsonArray ->
                    for (i in jsonArray.indices) {
                        points.add(Marker.create(jsonArray.getJSONObjectOrEmpty(i)))
                    }
                }
                jsonObjectPoints.optJSONArray("polygons")?.let { jsonArray ->
                    for (i in jsonArray.indices) {
                        points.add(Polygon.create(jsonArray.getJSONObjectOrEmpty(i)))
                    }
                }
            }
            // Each level's id is checked against the points parsed above. For example, if the
            // points are on levels 1 and 2, level 3 is created with the empty flag set to true.
            // optLong gives 0 for a missing id, so such a level matches points whose levelId is
            // also 0.
            jsonObject.optJSONArray("levels")?.let { jsonArray ->
                for (i in jsonArray.indices)
                    levels.add(
                        Level.create(
                            jsonArray.getJSONObjectOrEmpty(i),
                            points.isLevelEmpty(jsonArray.getJSONObjectOrEmpty(i).optLong("id"))
                        )
                    )
            }

            return MapEntity(
                lines,
                SearchEntity.createFromJson(jsonObject.getJSONObjectOrEmpty("search")),
                levels,
                points,
                Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations"))
            )
        }

        /**
         * True when no element has the given level id. It scans the whole list once for each
         * level, so the cost grows with levels times points.
         */
        private fun List<MapElement>.isLevelEmpty(levelId: Long): Boolean {
            return this.none { levelId == it.levelId }
        }
    }
}
