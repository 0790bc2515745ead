/*
 * Lists favorite categories on top of MultipleHeaderAdapter, building each row through data
 * binding and handing it the click callback the constructor receives.
 */
package imagina.imaginaconnect.ui.module.favorite

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.databinding.AdapterFavoritesBinding
import imagina.imaginaconnect.models.entities.module.favorite.Favorites
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class FavoritesAdapter(private val onCategorySelected: (Favorites.Category) -> Unit) : MultipleHeaderAdapter<Favorites.Category, FavoritesCategoryViewHolder> () {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FavoritesCategoryViewHolder {
        val binding = AdapterFavoritesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FavoritesCategoryViewHolder(binding, onCategorySelected)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base class binds first. Only category holders are then filled with their item, so
        // other holder types stay as the base class left them.
        super.onBindViewHolder(holder, position)
        when (holder) {
            is FavoritesCategoryViewHolder -> holder.bind(getItem(position))
        }
    }

}
