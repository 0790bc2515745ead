/*
 * Sets a GeoJSON source's geometry to a new point built from the given position's longitude and
 * latitude.
 */
package imagina.imaginaconnect.ui.module.reporting

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

internal class ReportingMarkerSource(private val position: Point): (GeoJsonSource.Builder) -> Unit {
    override fun invoke(geoJsonSource: GeoJsonSource.Builder) {
            geoJsonSource.geometry(Point.fromLngLat(position.longitude(), position.latitude()))
    }
}
