// Stand-in for the Mapbox Maps SDK class MapboxMap: the camera (Web Mercator, 512-pixel tiles), the style, the
// listeners, feature states and rendered-feature queries answered from the style's sources and layer filters.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.observable.eventdata.MapLoadedEventData
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadedListener
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.OnScaleListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class MapboxMap(private val view: MapView) {

    private val main = Handler(Looper.getMainLooper())
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var padding = EdgeInsets(0.0, 0.0, 0.0, 0.0)
    private var zoom = 0.0
    private var bearing = 0.0
    private var pitch = 0.0
    private var loading: Style? = null
    private var loaded: Style? = null
    private val featureStates = HashMap<String, MutableMap<String, Any?>>()
    private val mapLoadedListeners = CopyOnWriteArrayList<OnMapLoadedListener>()
    val clickListeners = CopyOnWriteArrayList<OnMapClickListener>()
    val longClickListeners = CopyOnWriteArrayList<OnMapLongClickListener>()
    val moveListeners = CopyOnWriteArrayList<OnMoveListener>()
    val scaleListeners = CopyOnWriteArrayList<OnScaleListener>()

    // ---- camera

    val cameraState: CameraState get() = CameraState(center, padding, zoom, bearing, pitch)

    fun setCamera(options: CameraOptions) {
        options.center?.let { center = it }
        options.padding?.let { padding = it }
        options.zoom?.let { zoom = it.coerceIn(0.0, MAX_ZOOM) }
        options.bearing?.let { bearing = it }
        options.pitch?.let { pitch = it }
    }

    /**
     * Here and in flyTo the camera jumps at once and the animation options are ignored, whereas
     * the SDK animates the move.
     */
    fun easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = setCamera(cameraOptions)

    fun flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = setCamera(cameraOptions)

    /** The camera that shows all the coordinates inside the padding. */
    fun cameraForCoordinates(coordinates: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?): CameraOptions {
        // Bearing and pitch are copied into the result but play no part in the fit, which spans
        // the unrotated, untilted view; the SDK fits with them applied.
        val builder = CameraOptions.Builder().bearing(bearing).pitch(pitch)
        if (coordinates.isEmpty()) return builder.build()
        val xs = coordinates.map { x(it.longitude()) }
        val ys = coordinates.map { y(it.latitude()) }
        val width = (view.mapWidth() - padding.left - padding.right).coerceAtLeast(1.0)
        val height = (view.mapHeight() - padding.top - padding.bottom).coerceAtLeast(1.0)
        val scale = minOf(width / (xs.max() - xs.min()).coerceAtLeast(1e-12), height / (ys.max() - ys.min()).coerceAtLeast(1e-12))
        return builder
            .center(Point.fromLngLat(lng((xs.min() + xs.max()) / 2), lat((ys.min() + ys.max()) / 2)))
            .zoom((ln(scale / worldSize(0.0)) / ln(2.0)).coerceIn(0.0, MAX_ZOOM))
            .build()
    }

    fun cameraForGeometry(geometry: Geometry, padding: EdgeInsets, bearing: Double?, pitch: Double?): CameraOptions =
        cameraForCoordinates(coordinates(geometry), padding, bearing, pitch)

    /**
     * Like coordinateForPixel, this ignores bearing and pitch, which the SDK's conversion applies.
     */
    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val size = worldSize(zoom)
        return ScreenCoordinate(
            view.mapWidth() / 2 + (x(coordinate.longitude()) - x(center.longitude())) * size,
            view.mapHeight() / 2 + (y(coordinate.latitude()) - y(center.latitude())) * size
        )
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val size = worldSize(zoom)
        return Point.fromLngLat(
            lng(x(center.longitude()) + (pixel.x - view.mapWidth() / 2) / size),
            lat(y(center.latitude()) + (pixel.y - view.mapHeight() / 2) / size)
        )
    }

    private fun worldSize(zoom: Double) = TILE_SIZE * view.resources.displayMetrics.density * 2.0.pow(zoom)

    // ---- style

    fun loadStyleUri(styleUri: String) = loadStyleUri(styleUri, null)

    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded?) {
        val style = Style(styleUri)
        loading = style
        loaded = null
        val begin = SystemClock.uptimeMillis()
        // Loading always succeeds on the next main-loop turn with nothing fetched, and a newer
        // call drops this one; the SDK fetches the style and can report a loading error.
        main.post {
            if (loading !== style) return@post
            loaded = style
            onStyleLoaded?.onStyleLoaded(style)
            val data = MapLoadedEventData(begin, SystemClock.uptimeMillis())
            mapLoadedListeners.forEach { it.onMapLoaded(data) }
        }
    }

    /** The style once it has loaded, else null. */
    @get:JvmName("styleOrNull")
    val style: Style? get() = loaded

    fun getStyle(): Style? = loaded

    fun addOnMapLoadedListener(listener: OnMapLoadedListener) {
        mapLoadedListeners.add(listener)
    }

    // ---- gestures (the gestures plugin's extensions add to these; the MapView reports the touches)

    fun addOnMapClickListener(listener: OnMapClickListener) = clickListeners.add(listener)

    fun addOnMapLongClickListener(listener: OnMapLongClickListener) = longClickListeners.add(listener)

    fun addOnMoveListener(listener: OnMoveListener) = moveListeners.add(listener)

    fun addOnScaleListener(listener: OnScaleListener) = scaleListeners.add(listener)

    /** A tap at this point: listeners are told in turn until one consumes it. */
    fun dispatchClick(point: Point) {
        clickListeners.firstOrNull { it.onMapClick(point) }
    }

    fun dispatchLongClick(point: Point) {
        longClickListeners.firstOrNull { it.onMapLongClick(point) }
    }

    // ---- feature state and queries

    @Synchronized
    fun setFeatureState(sourceId: String, sourceLayerId: String?, featureId: String, state: Value) {
        val contents = state.contents as? Map<*, *> ?: return
        val current = featureStates.getOrPut("$sourceId\u0000$featureId") { HashMap() }
        contents.forEach { (key, value) -> current[key.toString()] = (value as? Value)?.contents ?: value }
    }

    @Synchronized
    private fun featureState(sourceId: String, featureId: String?): Map<String, Any?> =
        featureId?.let { featureStates["$sourceId\u0000$it"]?.toMap() } ?: emptyMap()

    /** The features drawn under the pixel, top layer first; answered at once. */
    fun queryRenderedFeatures(pixel: ScreenCoordinate, options: RenderedQueryOptions, callback: QueryFeaturesCallback) {
        val result = mutableListOf<QueriedFeature>()
        val style = loaded
        if (style != null) {
            // Points and lines count as hit within a fixed 24 density-independent pixels, whatever
            // the icon or line width, so at density 2 that is 48 screen pixels; the SDK tests the
            // rendered shapes.
            val tolerance = 24 * view.resources.displayMetrics.density
            for (layer in style.styleLayers.reversed()) {
                // Only layerIds narrows the query; the options' filter, which the SDK applies, is
                // ignored.
                if (options.layerIds != null && layer.layerId !in options.layerIds) continue
                val source = style.getSource(layer.sourceId) as? GeoJsonSource ?: continue
                for (feature in source.features) {
                    val state = featureState(source.sourceId, feature.id())
                    if (layer.filter != null && layer.filter?.evaluate(feature, state) != true) continue
                    val geometry = feature.geometry() ?: continue
                    if (!hits(geometry, pixel, tolerance)) continue
                    // Every state value is turned into a string here, whereas the SDK returns the
                    // values with their types.
                    val stateValue = HashMap(state.mapValues { Value.valueOf(it.value.toString()) })
                    result.add(QueriedFeature(feature, source.sourceId, null, Value.valueOf(stateValue)))
                }
            }
        }
        callback.run(Expected.ofValue(result))
    }

    private fun hits(geometry: Geometry, pixel: ScreenCoordinate, tolerance: Float): Boolean {
        when (geometry) {
            is Polygon -> return inside(geometry.coordinates(), coordinateForPixel(pixel))
            is MultiPolygon -> return geometry.coordinates().any { inside(it, coordinateForPixel(pixel)) }
        }
        val points = coordinates(geometry).map { pixelForCoordinate(it) }
        val line = geometry is LineString || geometry is MultiLineString
        return points.indices.any { i ->
            val a = points[i]
            val b = if (line && i + 1 < points.size) points[i + 1] else a
            distance(pixel, a, b) <= tolerance
        }
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val MAX_ZOOM = 22.0

        fun x(lng: Double) = (lng + 180) / 360
        fun y(lat: Double): Double {
            val s = sin(Math.toRadians(lat.coerceIn(-85.0511, 85.0511)))
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI)
        }
        fun lng(x: Double) = x * 360 - 180
        fun lat(y: Double) = Math.toDegrees(atan(sinh(Math.PI * (1 - 2 * y))))

        fun distance(p: ScreenCoordinate, a: ScreenCoordinate, b: ScreenCoordinate): Double {
            val dx = b.x - a.x
            val dy = b.y - a.y
            val length = dx * dx + dy * dy
            val t = if (length == 0.0) 0.0 else (((p.x - a.x) * dx + (p.y - a.y) * dy) / length).coerceIn(0.0, 1.0)
            return hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy))
        }

        /** Even-odd rule over all rings, so holes are left out. */
        fun inside(rings: List<List<Point>>, point: Point): Boolean {
            var inside = false
            for (ring in rings) {
                var j = ring.size - 1
                for (i in ring.indices) {
                    val a = ring[i]
                    val b = ring[j]
                    if ((a.latitude() > point.latitude()) != (b.latitude() > point.latitude()) &&
                        point.longitude() < (b.longitude() - a.longitude()) * (point.latitude() - a.latitude()) / (b.latitude() - a.latitude()) + a.longitude()
                    ) inside = !inside
                    j = i
                }
            }
            return inside
        }

        fun coordinates(geometry: Geometry): List<Point> = when (geometry) {
            is Point -> listOf(geometry)
            is MultiPoint -> geometry.coordinates()
            is LineString -> geometry.coordinates()
            is MultiLineString -> geometry.coordinates().flatten()
            is Polygon -> geometry.coordinates().flatten()
            is MultiPolygon -> geometry.coordinates().flatten().flatten()
            else -> emptyList()
        }
    }
}
