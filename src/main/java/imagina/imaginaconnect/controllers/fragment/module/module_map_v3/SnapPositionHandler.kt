package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

/**
 * Argument order matters: previous position first, new snap position second, as
 * MapPointSnapHelper passes them.
 */
internal class SnapPositionHandler(private val mapFragment: MapFragmentV3) : (Int, Int) -> Unit {
    override fun invoke(previousPosition: Int, snapPosition: Int) = mapFragment.onSnapPositionChanged(previousPosition, snapPosition)
}
