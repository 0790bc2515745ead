/*
 * Builds a MapEntity from a JSON map payload by parsing its lines, its markers and polygons, and
 * its levels, then wrapping the search and configurations objects. Points are gathered before
 * levels because each level is flagged empty by scanning the finished point list for a matching
 * level id. Each absent array leaves its list empty.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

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
    val configurations: Configurations
)
{
    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject): MapEntity
        {
            val lines: MutableList<Line> = ArrayList()
            val levels: MutableList<Level> = ArrayList()

            val points: MutableList<MapPoint> = ArrayList()


            /* LINES
            ----------------------------- */

            val jsonArrayLines = jsonObject.optJSONArray("lines")

            // optJSONArray yields null for a missing or non-array key, which is skipped instead of
            // failing.
            if (jsonArrayLines != null)
            {
                for (i in jsonArrayLines.indices())
                {
                    lines.add(Line.create(jsonArrayLines.getJSONObjectOrEmpty(i)))
                }
            }

            /* POI
            ----------------------------- */
            val jsonObjectPoints = jsonObject.optJSONObject("points")

            // Markers are appended before polygons, so points holds every marker first, then every
            // polygon, each group in JSON order.
            if (jsonObjectPoints != null)
            {
                val jsonArrayMarkers = jsonObjectPoints.optJSONArray("markers")

                if (jsonArrayMarkers != null)
                {
                    for (i in jsonArrayMarkers.indices())
                    {
                        points.add(Marker.create(jsonArrayMarkers.getJSONObjectOrEmpty(i)))
                    }
                }


                val jsonArrayPolygons = jsonObjectPoints.optJSONArray("polygons")

                if (jsonArrayPolygons != null)
                {
                    for (i in jsonArrayPolygons.indices()) {
                        points.add(Polygon.create(jsonArrayPolygons.getJSONObjectOrEmpty(i)))
                    }
                }
            }



            /* LEVELS
            ----------------------------- */

            val jsonArrayLevels = jsonObject.optJSONArray("levels")

            if (jsonArrayLevels != null)
            {
                for (i in jsonArrayLevels.indices())
                {

                    // The level id is read with optLong, so a missing id becomes 0 and matches
                    // points whose own level was missing. Example: points on levels 1, 1 and 3
                    // make level 2 empty and level 1 not empty.
                    levels.add(Level.create(jsonArrayLevels.getJSONObjectOrEmpty(i), isLevelEmpty(points, jsonArrayLevels.getJSONObjectOrEmpty(i).optLong("id"))))
                }
            }

            return MapEntity(
                    lines,
                    SearchEntity.createFromJson(jsonObject.getJSONObjectOrEmpty("search")),
                    levels,
                    points,
                    Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations"))
                )
        }

        /* A level is empty when no element is placed on it */
        private fun isLevelEmpty(elements: List<MapElement>, levelId: Long): Boolean
        {
            // An empty element list makes any() false, so every level counts as empty.
            return !elements.any { it.levelId == levelId }
        }
    }
}
