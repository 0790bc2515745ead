/*
 * Handles a location chosen on the map. It saves the point and address on the ReportingFragment,
 * hides its prompt and error texts, replaces the marker and centers the camera on it.
 */
package imagina.imaginaconnect.ui.module.reporting

import android.view.View
import com.mapbox.geojson.Point

class ReportingLocationListener(private val fragment: ReportingFragment): ReportingMapFragment.OnLocationSelectedListener{
    override fun onLocationSelected(position: Point, address: String) {
        fragment.selectedAddress = address
        fragment.selectedLatLng  = position

        fragment.removeMarker()
        fragment.tvChooseAddress    .visibility = View.GONE
        fragment.tvAddressError     .visibility = View.GONE

        fragment.addMarker(position)
        fragment.centerCamera(position)

        fragment.tvAddress.text = address
    }
}
