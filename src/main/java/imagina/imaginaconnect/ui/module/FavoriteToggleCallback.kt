package imagina.imaginaconnect.ui.module

import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState

internal class FavoriteToggleCallback(
    private val favorite: Favorite, private val fragment: ModuleFragment
) : (Int) -> Unit {
    override fun invoke(type: Int) {
        // Only type 1 toggles the favorite; any other value is ignored.
        if (type == 1) {
            // Toggle favorite
            favorite.isFavorite = !favorite.isFavorite
            // Refresh UI
            fragment.binding.fragmentModuleFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
        }
    }
}
