/*
 * Toggles the favorite's flag when invoked with action id 1 and passes the new state to the map
 * fragment; any other id does nothing.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import imagina.imaginaconnect.ressources.favorite.Favorite

internal class FavoriteActionListener(private val favorite: Favorite, private val mapFragment: MapFragmentV3) :
    (Int) -> Unit {
    override fun invoke(actionId: Int) {
        if (actionId == 1) {
            favorite.isFavorite = !favorite.isFavorite
            mapFragment.changeFavoriteState(favorite.isFavorite)
        }
    }
}
