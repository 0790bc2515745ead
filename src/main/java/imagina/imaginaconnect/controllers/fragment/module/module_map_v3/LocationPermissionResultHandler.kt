/*
 * Function object that hands each location permission result, unchanged, to the map fragment's
 * onLocationPermissionResult.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

internal class LocationPermissionResultHandler(private val mapFragment: MapFragmentV3): (LocationPermissionManager.LocationPermissionResult) -> Unit {

    override fun invoke(result: LocationPermissionManager.LocationPermissionResult) {
        mapFragment.onLocationPermissionResult(result)
    }
}
