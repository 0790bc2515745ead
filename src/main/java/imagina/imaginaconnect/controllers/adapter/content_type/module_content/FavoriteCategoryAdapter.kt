/*
 * Displays a list of Favorite rows in a RecyclerView, with item storage and positions handled by
 * MultipleHeaderAdapter. Rows are inflated as data-bound layouts, and each bind pushes the current
 * Favorite and the shared customization into the binding. A tap on a row passes that row's
 * Favorite to onFavoriteClicked.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.databinding.AdapterFavoriteCategoryBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.content_type.module_content.FavoriteCategoryContent.Favorite
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener

import kotlin.Unit
import kotlin.reflect.KFunction

class FavoriteCategoryAdapter(
    dataSet: List<Favorite>,
    private val listener: OnItemSelectedListener<Favorite>,
    private val onFavoriteClicked: KFunction<Unit>
) : MultipleHeaderAdapter<Favorite, FavoriteCategoryAdapter.FavoriteViewHolder>() {

    init {
        // The given favourites are the rows shown until another list is submitted.
        addItems(dataSet)
    }

    /**
     * Read on every bind, so a new value only reaches rows that are bound after it is set.
     */
    var customization: Customization? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val binding: AdapterFavoriteCategoryBinding = AdapterFavoriteCategoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // The cast is unchecked, so onFavoriteClicked must take exactly one Favorite. If it does not, the
        // error only appears when a row is clicked.
        return FavoriteViewHolder(binding, onFavoriteClicked as (Favorite) -> Unit)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This method leaves holders of any other type unchanged.
        if (holder is FavoriteViewHolder) {
            val item = getItem(position)
            holder.bind(item, position, listener, customization)
        }
    }

    class FavoriteViewHolder(
        private val binding: AdapterFavoriteCategoryBinding,
        private val onFavoriteClicked: (Favorite) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.getRoot()) {

        fun bind(item: Favorite, position: Int, listener: OnItemSelectedListener<Favorite>, customization: Customization?) {
            binding.customization = customization
            binding.favorite = item
            Log.e("Robin", item.toString())

            // The listener is set again on each bind, so a recycled holder reports the item it now
            // shows, not an earlier one.
            binding.favoriteCategory.setOnClickListener {
                onFavoriteClicked(item)
            }

            // Applies the new values at once, so a recycled row does not briefly show its previous
            // favourite.
            binding.executePendingBindings()
        }

    }
}
