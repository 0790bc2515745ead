/*
 * Frames map elements in the Mapbox camera, keeping the current bearing and pitch and a fixed
 * padding on every side. Two or more elements are fitted together, one marker is centered at a
 * zoom no lower than the default, and a single polygon or line is fitted to all its vertices.
 * moveCameraToElements jumps there with setCamera, while the moveCamera overloads ease over a
 * short animation. The zoom helpers fly to a level kept between the minimum and maximum, and the
 * class holds no state of its own, reading and changing only the MapboxMap passed in.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapElement
import imagina.imaginaconnect.models.entities.module.map.Line
import imagina.imaginaconnect.models.entities.module.map.MapElement
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.models.entities.module.map.Polygon

class CameraManager {

  companion object {

    /**
     * Lowest zoom used when centering on a single marker; a closer current zoom is kept.
     */
    private const val DEFAULT_ZOOM_LEVEL = 15.0f

    private const val DURATION = 500L

    /**
     * Inset applied on all four sides when fitting the camera to geometry.
     */
    private const val PADDING = 100.0

    private const val ZOOM_STEP = 2.0f

    private const val MINIMUM_ZOOM_LEVEL = 0.0f

    private const val MAXIMUM_ZOOM_LEVEL = 25.5f

  }

  fun moveCameraToElements(mapboxMap: MapboxMap, elements: List<MapElement>) {
    // In the multi-element case a line adds all its vertices but a polygon only its centroid, so a
    // marker plus a polygon fits just two points. An empty list leaves the camera as it is.
    if (elements.size >= 2) {
      mapboxMap.setCamera(
        mapboxMap.cameraForCoordinates(
          determineCameraPosition(elements),
          EdgeInsets(PADDING, PADDING, PADDING, PADDING),
          mapboxMap.cameraState.bearing,
          mapboxMap.cameraState.pitch
        )
      )
    } else if (elements.size == 1) {
      // With no else branch, a single element of another type leaves the camera unchanged.
      when (val element = elements.first()) {
        is Marker -> {
          val builder = mapboxMap.cameraForGeometry(
            determineCameraPosition(element),
            EdgeInsets(PADDING, PADDING, PADDING, PADDING),
            mapboxMap.cameraState.bearing,
            mapboxMap.cameraState.pitch
          ).toBuilder()
          val currentZoom = getCurrentZoom(mapboxMap)
          // Never zooms out from a close view: at current zoom 12 the camera goes to 15, at 18 it
          // stays at 18.
          val options = builder.zoom(if (currentZoom < DEFAULT_ZOOM_LEVEL) DEFAULT_ZOOM_LEVEL.toDouble() else currentZoom).build()
          mapboxMap.setCamera(options)
        }
        is Polygon -> {
          mapboxMap.setCamera(
            mapboxMap.cameraForCoordinates(
              element.polygonCoordinates.map { Point.fromLngLat(it.first, it.second) },
              EdgeInsets(PADDING, PADDING, PADDING, PADDING),
              mapboxMap.cameraState.bearing,
              mapboxMap.cameraState.pitch
            )
          )
        }
        is Line -> {
          mapboxMap.setCamera(
            mapboxMap.cameraForCoordinates(
              element.coordinates.map { Point.fromLngLat(it.first, it.second) },
              EdgeInsets(PADDING, PADDING, PADDING, PADDING),
              mapboxMap.cameraState.bearing,
              mapboxMap.cameraState.pitch
            )
          )
        }
      }
    }
  }

  fun moveCamera(mapboxMap: MapboxMap, point: Point) {
    val options = mapboxMap.cameraForGeometry(
      point,
      EdgeInsets(PADDING, PADDING, PADDING, PADDING),
      mapboxMap.cameraState.bearing,
      mapboxMap.cameraState.pitch
    )
    mapboxMap.easeTo(options, MapAnimationOptions.Builder().duration(DURATION).build())
  }

  /**
   * Animated counterpart of moveCameraToElements taking UI wrappers; here a single element of an
   * unknown type throws IllegalStateException instead of being ignored.
   */
  fun moveCamera(mapboxMap: MapboxMap, points: List<UIMapElement<*>>) {
    if (points.size >= 2) {
      val options = mapboxMap.cameraForCoordinates(
        determineCameraPosition(points.map { it.element }),
        EdgeInsets(PADDING, PADDING, PADDING, PADDING),
        mapboxMap.cameraState.bearing,
        mapboxMap.cameraState.pitch
      )
      mapboxMap.easeTo(options, MapAnimationOptions.Builder().duration(DURATION).build())
    } else if (points.size == 1) {
      when (val element = points.first().element) {
        is Marker -> {
          val builder = mapboxMap.cameraForGeometry(
            determineCameraPosition(element),
            EdgeInsets(PADDING, PADDING, PADDING, PADDING),
            mapboxMap.cameraState.bearing,
            mapboxMap.cameraState.pitch
          ).toBuilder()
          val currentZoom = getCurrentZoom(mapboxMap)
          val options = builder.zoom(if (currentZoom < DEFAULT_ZOOM_LEVEL) DEFAULT_ZOOM_LEVEL.toDouble() else currentZoom).build()
          mapboxMap.easeTo(options, MapAnimationOptions.Builder().duration(DURATION).build())
        }
        is Polygon -> {
          val options = mapboxMap.cameraForCoordinates(
            element.polygonCoordinates.map { Point.fromLngLat(it.first, it.second) },
            EdgeInsets(PADDING, PADDING, PADDING, PADDING),
            mapboxMap.cameraState.bearing,
            mapboxMap.cameraState.pitch
          )
          mapboxMap.easeTo(options, MapAnimationOptions.Builder().duration(DURATION).build())
        }
        is Line -> {
          val options = mapboxMap.cameraForCoordinates(
            element.coordinates.map { Point.fromLngLat(it.first, it.second) },
            EdgeInsets(PADDING, PADDING, PADDING, PADDING),
            mapboxMap.cameraState.bearing,
            mapboxMap.cameraState.pitch
          )
          mapboxMap.easeTo(options, MapAnimationOptions.Builder().duration(DURATION).build())
        }
        else -> throw IllegalStateException()
      }
    }
  }

  /**
   * Gives one representative point: a marker's own position (longitude first, as fromLngLat
   * expects) or the mean of a polygon's or line's vertices; other types throw.
   */
  fun determineCameraPosition(point: MapElement): Point {
    return when (point) {
      is Marker -> {
        Point.fromLngLat(point.longitude, point.latitude)
      }
      is Polygon -> {
        point.getPolygonCoordinate()
      }
      is Line -> {
        point.getLineCoordinate()
      }
      else -> throw IllegalStateException()
    }
  }

  /**
   * Flattens elements into fit points, expanding lines to every vertex so the whole route stays on
   * screen.
   */
  private fun determineCameraPosition(points: List<MapElement>): List<Point> {
    val pointsCoordinate: MutableList<Point> = mutableListOf()
    points.forEach { point ->
      if (point is Line) {
        pointsCoordinate.addAll(point.coordinates.map { Point.fromLngLat(it.first, it.second) })
      } else {
        pointsCoordinate.add(determineCameraPosition(point))
      }
    }
    return pointsCoordinate
  }

  // Average of the vertices, or (0, 0) when the polygon has none
  private fun Polygon.getPolygonCoordinate(): Point {
    // Dividing by 1 when empty avoids 0.0 / 0, which would give NaN; vertices (0, 0) and (2, 4)
    // average to (1, 2).
    val count = if (polygonCoordinates.isEmpty()) 1 else polygonCoordinates.size
    return Point.fromLngLat(
      polygonCoordinates.sumOf { it.first } / count,
      polygonCoordinates.sumOf { it.second } / count
    )
  }

  // Average of the points, or (0, 0) when the line has none
  private fun Line.getLineCoordinate(): Point {
    // Same guard as for polygons; points (1, 1) and (3, 5) give (2, 3).
    val count = if (coordinates.isEmpty()) 1 else coordinates.size
    return Point.fromLngLat(
      coordinates.sumOf { it.first } / count,
      coordinates.sumOf { it.second } / count
    )
  }

  fun zoom(mapboxMap: MapboxMap, value: Double) {
    // Only zoom is set, so center, bearing and pitch stay as they are during the fly animation.
    mapboxMap.flyTo(
      CameraOptions.Builder()
        .zoom(value)
        .build()
    )
  }

  fun zoomBy(mapboxMap: MapboxMap, value: Float) {
    // Clamps the sum, so 24.5 + 2 = 26.5 becomes 25.5 and 1 − 2 = −1 becomes 0.
    val zoom = getCurrentZoom(mapboxMap) + value
    zoom(
      mapboxMap,
      when {
        zoom < MINIMUM_ZOOM_LEVEL -> MINIMUM_ZOOM_LEVEL
        zoom > MAXIMUM_ZOOM_LEVEL -> MAXIMUM_ZOOM_LEVEL
        else -> zoom
      }.toDouble()
    )
  }

  fun getCurrentZoom(mapboxMap: MapboxMap): Double = mapboxMap.cameraState.zoom

  /**
   * Each step changes zoom by two levels, in or out.
   */
  fun zoomIn(mapboxMap: MapboxMap) = zoomBy(mapboxMap, ZOOM_STEP)

  fun zoomOut(mapboxMap: MapboxMap) = zoomBy(mapboxMap, -ZOOM_STEP)

}
