/*
 * Function object that passes each MapPointAdapterV3.MapPointAction straight on to the map
 * fragment's onMapPointAction.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

internal class MapPointActionHandler(private val mapFragment: MapFragmentV3): (MapPointAdapterV3.MapPointAction) -> Unit {
    override fun invoke(action: MapPointAdapterV3.MapPointAction) {
        mapFragment.onMapPointAction(action)
    }
}
