/*
 * Downloads and deletes offline Mapbox data keyed by a numeric id, and turns a map module's
 * content into the points and style that such a download needs. downloadV10 builds a style-pack
 * tileset descriptor for zoom 6 to 14 and a tile region covering the bounding box of the given
 * points, and tags both with the id as metadata. deleteV10 uses that metadata to find and remove
 * the matching style packs, then removes the tile region named by the id. The companion holds one
 * lazily created instance and static helpers that classify a module type, choose a style resource
 * and flatten map content into points.
 */
package imagina.imaginaconnect.controllers.offline

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import com.mapbox.bindgen.Value
import com.mapbox.common.NetworkRestriction
import com.mapbox.common.TileDataDomain
import com.mapbox.common.TileRegionLoadOptions
import com.mapbox.common.TileStore
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.GlyphsRasterizationMode
import com.mapbox.maps.OfflineManager
import com.mapbox.maps.ResourceOptions
import com.mapbox.maps.StylePack
import com.mapbox.maps.StylePackLoadOptions
import com.mapbox.maps.TilesetDescriptorOptions
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.map.MapEntity
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getContentJSONObject
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance, which keeps the Context
 * from its first call and ignores contexts passed later.
 */
class OfflineMapManager private constructor(private val context: Context) {
    /**
     * Built once per instance with the access token from resources; it creates tileset descriptors
     * in downloadV10 and looks up and removes style packs in deleteV10.
     */
    private val offlineManagerV10 = OfflineManager(
        ResourceOptions.Builder()
            .accessToken(context.getString(R.string.access_token_map)).build()
    )

    fun update() {
    }

    /// Mapbox V10
    fun downloadV10(id: Int, coordinates: List<Point>, url: String) {
        Log.w(TAG, "Download V10 called !")
        // With fewer than two points the method returns after the warning, so nothing is
        // downloaded and nothing else is logged.
        if (coordinates.size < 2) {
            return
        }

        // The region id is the decimal text of the id, so 42 becomes "42"; deleteV10 uses the same
        // conversion to find the region again.
        val tileRegionId = id.toString()
        // A fresh TileStore handle is obtained on each call and given the token for the maps
        // domain before any load starts.
        val tileStore = TileStore.create().also {
            // Mapbox domain token is stored inside strings.
            it.setOption(
                "mapbox-access-token",
                TileDataDomain.MAPS,
                Value(context.resources.getString(R.string.mapbox_access_token)),
            )
        }

        /*
        This creates a new TilesetDescriptor, which describes the source for the offlined Style.
        A blank style URL falls back to the default map style.
        The metadata adds the id to the downloading StylePack so that it can be found again
        when deleting.
         */
        val tilesetDescriptor = offlineManagerV10.createTilesetDescriptor(
            TilesetDescriptorOptions.Builder()
                .styleURI(url.ifBlank { context.getString(R.string.map_style_url) })
                .stylePackOptions(
                    StylePackLoadOptions.Builder()
                        .glyphsRasterizationMode(
                            GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY
                        )
                        .metadata(Value.valueOf(id.toLong()))
                        .build()
                )
                .minZoom(6)
                .maxZoom(14)
                .build()
        )

        /*
        The tile region to download is the closed bounding box of the given coordinates.
        It carries the id as metadata as well.
         */
        val west = coordinates.minOf { it.longitude() }
        // For the points (2.0, 48.0) and (2.5, 48.3), west is 2.0, east 2.5, south 48.0 and north
        // 48.3.
        val east = coordinates.maxOf { it.longitude() }
        val south = coordinates.minOf { it.latitude() }
        val north = coordinates.maxOf { it.latitude() }
        // The ring has five positions because its first corner is repeated at the end to close it,
        // as a GeoJSON polygon ring requires.
        val ring = listOf(
            Point.fromLngLat(west, south),
            Point.fromLngLat(east, south),
            Point.fromLngLat(east, north),
            Point.fromLngLat(west, north),
            Point.fromLngLat(west, south)
        )
        // The region carries the same id metadata as the style pack, and NetworkRestriction.NONE
        // allows the load over any network.
        val tileRegionLoadOptions = TileRegionLoadOptions.Builder()
            .geometry(Polygon.fromLngLats(listOf(ring)))
            .descriptors(listOf(tilesetDescriptor))
            .metadata(Value.valueOf(id.toLong()))
            .acceptExpired(true)
            .networkRestriction(NetworkRestriction.NONE)
            .build()

        /*
        Finally, the download of the tile region is started and its progress is logged.
         */
        tileStore.loadTileRegion(
            tileRegionId,
            tileRegionLoadOptions,
            { progress ->
                Log.w(
                    TAG,
                    "Downloading tile region... percent=${
                        if (progress.requiredResourceCount > 0)
                            100 * progress.completedResourceCount / progress.requiredResourceCount
                        else 0
                    }%"
                )
            }
        ) { expected ->
            Log.w(TAG, "Download finished !")
            // The result only reaches the log, and no listener or caller is told whether the
            // download succeeded.
            if (expected.isValue) {
                Log.w(TAG, "Tile region successfully downloaded !")
            }
            expected.error?.let {
                Log.w(TAG, "Tile region error -> $it")
            }
        }
    }

    fun deleteV10(id: Int) {
        // The style-pack lookups run in callbacks, and the tile region removal below does not wait
        // for them.
        offlineManagerV10.getAllStylePacks { expectedArr ->
            if (expectedArr.isValue) {
                expectedArr.value?.let { stylePacks ->
                    for (stylePack: StylePack in stylePacks) {
                        // Each pack's metadata is fetched by its style URI, and only packs whose
                        // metadata is a Long equal to the id are removed.
                        offlineManagerV10.getStylePackMetadata(
                            stylePack.styleURI
                        ) { expectedMd ->
                            if (expectedMd.isValue) {
                                (expectedMd.value?.contents as? Long)?.takeIf {
                                    it == id.toLong()
                                }?.let {
                                    offlineManagerV10.removeStylePack(stylePack.styleURI)
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is a new TileStore handle with the same token setup as in downloadV10.
        val tileStore = TileStore.create().also {
            it.setOption(
                "mapbox-access-token",
                TileDataDomain.MAPS,
                Value(context.resources.getString(R.string.mapbox_access_token))
            )
        }
        tileStore.removeTileRegion(id.toString())
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: OfflineMapManager? = null

        private const val KEY_ID = "id"
        private const val TAG = "OfflineMapManager"

        @JvmStatic
        fun getInstance(context: Context): OfflineMapManager {
            // The first read takes no lock, and the second check inside the lock stops two threads
            // from both creating an instance.
            return instance ?: synchronized(this) {
                instance ?: OfflineMapManager(context).also { instance = it }
            }
        }

        ////// V10 HELPERS //////
        enum class ModuleType {
            MAP,
            REPORTING,
            TIMELINE,
            UNKNOWN
        }

        /**
         * Matching is exact and case-sensitive, so "Map" or " map" gives UNKNOWN.
         */
        fun getTypeFromString(type: String): ModuleType {
            return when (type) {
                "timeline" -> ModuleType.TIMELINE
                "reporting" -> ModuleType.REPORTING
                "map" -> ModuleType.MAP
                else -> ModuleType.UNKNOWN
            }
        }

        @StringRes
        fun getStyleResFromType(type: ModuleType): Int {
            return when (type) {
                // Map modules get the style without labels, and every other type gets the default
                // style.
                ModuleType.MAP -> R.string.map_style_url_no_label
                else -> R.string.map_style_url
            }
        }

        /**
         * Only MAP content is parsed; any other type gives an empty list, which downloadV10
         * ignores because it has fewer than two points.
         */
        fun getMapCoordinates(module: Module, type: ModuleType): List<Point> {
            return when (type) {
                ModuleType.MAP -> module.getContentJSONObject().parseMap()
                else -> emptyList()
            }
        }

        /**
         * Line vertices, marker positions and polygon vertices go into one flat list, and other
         * point types are skipped. For lines, the first value is longitude and the second latitude.
         */
        private fun JSONObject.parseMap(): List<Point> {
            val map = MapEntity.create(this)

            val result = mutableListOf<Point>()

            // Line vertices are added first, in order, and each pair is read as longitude then
            // latitude.
            map.lines.forEach { line ->
                result.addAll(
                    line.coordinates.map { entry ->
                        Point.fromLngLat(entry.first, entry.second)
                    }
                )
            }

            // Point entries are added after all line vertices: a Marker adds one position and a
            // Polygon adds all its vertices.
            map.points.forEach { point ->
                when (point) {
                    is Marker -> result.add(
                        Point.fromLngLat(
                            point.longitude,
                            point.latitude
                        )
                    )

                    is imagina.imaginaconnect.models.entities.module.map.Polygon -> result.addAll(
                        point.polygonCoordinates.map { coordinate ->
                            Point.fromLngLat(coordinate.first, coordinate.second)
                        }
                    )
                }
            }

            return result
        }

        /**
         * The content JSON is parsed again here; when the returned style is blank, downloadV10
         * falls back to the default style URL.
         */
        fun getMapModuleStyleUrl(module: Module): String {
            return MapEntity.create(
                module.getContentJSONObject()
            ).configurations.mapStyle
        }
    }
}
