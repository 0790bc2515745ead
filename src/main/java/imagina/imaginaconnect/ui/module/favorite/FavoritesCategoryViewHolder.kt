/*
 * Binds one category row and re-sets the tap listener each time, so a recycled row reports the
 * category it now shows.
 */
package imagina.imaginaconnect.ui.module.favorite

import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.databinding.AdapterFavoritesBinding
import imagina.imaginaconnect.models.entities.module.favorite.Favorites

class FavoritesCategoryViewHolder(private val binding: AdapterFavoritesBinding, private val onCategorySelected: (Favorites.Category) -> Unit) : RecyclerView.ViewHolder(binding.root) {

    fun bind(category: Favorites.Category) {
        binding.root.setOnClickListener { onCategorySelected(category) }
        binding.category = category
        // Applies the binding now rather than on the next frame, so a reused row never flashes the
        // previous category.
        binding.executePendingBindings()
    }

}
