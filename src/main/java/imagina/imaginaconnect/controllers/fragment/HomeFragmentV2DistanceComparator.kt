/*
 * Orders home locations by ascending distance, returning -1, 0 or 1; for example, distances 2 and
 * 5 give -1.
 */
package imagina.imaginaconnect.controllers.fragment

import imagina.imaginaconnect.models.entities.home.HomeLocation

internal object HomeFragmentV2DistanceComparator : (HomeLocation, HomeLocation) -> Int {

    override fun invoke(value: HomeLocation, other: HomeLocation): Int {
        return if (value.distance < other.distance) -1 else if (value.distance == other.distance) 0 else 1
    }
}
