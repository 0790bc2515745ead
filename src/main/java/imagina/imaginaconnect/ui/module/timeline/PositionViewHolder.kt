/*
 * Shows a location timeline entry as a small Mapbox map centred on the item's coordinates. Each
 * bind sets the publication text and then configures the map. The scalebar and every listed
 * gesture are switched off, so the map cannot be panned, zoomed or rotated by touch. The camera is
 * then placed at a fixed zoom and padding, and the style is loaded from a string resource. The
 * callback is only passed on to the base class; this holder adds no click handling of its own.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.widget.TextView
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.view_extension.clip

class PositionViewHolder(
    view: View,
    currentUserId: Long,
    displayOptions: Boolean,
    onActionPerformed: (TimelineItemAction) -> Unit
) : BaseTimelineViewHolder(view, currentUserId, displayOptions, onActionPerformed) {
    private val tvContent: TextView = view.findViewById(R.id.tvContentTimeline)
    private val mapView: MapView = view.findViewById(R.id.mapTimeline)

    init {
        mapView.clip(radius = getDimension(R.dimen.card_corner_radius))
    }

    override fun bind(item: TimelineItem) {
        super.bind(item)

        tvContent.setupPublicationText(item)

        setupMap(item)
    }

    /**
     * All of the map setup is repeated on every bind, including the parts that do not depend on
     * the item.
     */
    private fun setupMap(item: TimelineItem) {
        val mapboxMap = mapView.getMapboxMap()

        // disable scalebar
        mapView.scalebar.enabled = false

        // disable gestures
        mapView.gestures.pitchEnabled = false
        mapView.gestures.rotateEnabled = false
        mapView.gestures.doubleTapToZoomInEnabled = false
        mapView.gestures.scrollEnabled = false
        mapView.gestures.doubleTouchToZoomOutEnabled = false
        mapView.gestures.pinchToZoomDecelerationEnabled = false
        mapView.gestures.pinchToZoomEnabled = false
        mapView.gestures.simultaneousRotateAndPinchToZoomEnabled = false
        mapView.gestures.rotateDecelerationEnabled = false
        mapView.gestures.scrollDecelerationEnabled = false

        // Point.fromLngLat takes longitude first, so an item with longitude 10 and latitude 20 is
        // centred at lng 10, lat 20. The same PADDING goes on all four EdgeInsets sides, so their
        // order does not matter here.
        val position = CameraOptions.Builder()
            .zoom(ZOOM)
            .padding(EdgeInsets(PADDING, PADDING, PADDING, PADDING))
            .center(
                Point.fromLngLat(
                    item.longitude.toDouble(),
                    item.latitude.toDouble()
                )
            )
            .build()
        mapboxMap.setCamera(position)

        // The style URL comes from resources and is the same for every item; only the camera
        // differs between rows.
        mapboxMap.loadStyleUri(getString(R.string.map_style_url))
    }

    companion object {
        /**
         * Camera padding applied equally on each side, together with a fixed zoom of 15.0 for
         * every position map.
         */
        private const val PADDING = 100.0
        private const val ZOOM = 15.0
    }
}
