package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

/**
 * Argument order matters: new snap position first, previous position second.
 */
internal class SnapPositionHandler(private val mapFragment: MapFragmentV3) : (Int, Int) -> Unit {
    override fun invoke(snapPosition: Int, previousPosition: Int) = mapFragment.onSnapPositionChanged(snapPosition, previousPosition)
}
