/*
 * When a location update arrives, reloads the fragment's home locations from the current search
 * input and filter, then unregisters itself so it handles only one update.
 */
package imagina.imaginaconnect.controllers.fragment

import android.location.Location
import imagina.imaginaconnect.controllers.MainActivity

class HomeFragmentV2LocationUpdateListener(
    private val fragment: HomeFragmentV2,
) : MainActivity.OnLocationUpdateListener {

    override fun onLocationUpdate(location: Location?) {
        val currentInput = fragment.binding.fragmentHomeSearchView.getCurrentInput()
        // With no filter, null is passed as the search value.
        fragment.getHomeLocations(currentInput, fragment.getFilter()?.searchValue)
        (fragment.activity as? MainActivity)?.deleteOnLocationUpdateListener(this)
    }
}
