package imagina.imaginaconnect.ui.module

import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState

internal class FavoriteToggleCallback(
    private val favorite: Favorite, private val fragment: ModuleFragment
) : (Int) -> Unit {
    override fun invoke(result: Int) {
        // Only ERROR toggles the favorite; any other value is ignored.
        if (result == ERROR) {
            // Toggle favorite
            favorite.isFavorite = !favorite.isFavorite
            // Refresh UI
            fragment.binding.fragmentModuleFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
        }
    }
}
