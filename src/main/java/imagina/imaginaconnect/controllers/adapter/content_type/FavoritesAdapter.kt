/*
 * Lists favorite categories under the header handling of MultipleHeaderAdapter. onBindViewHolder
 * first lets the base class bind its own rows, then binds category rows: it sets the data-binding
 * variable, routes taps to the listener function, and applies the optional customization colours.
 * The customization is read on each bind, so assigning it only affects rows bound after the
 * change.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.databinding.AdapterFavoritesBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.favorite.Favorites
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import kotlin.reflect.KFunction1

class FavoritesAdapter(private val listener: KFunction1<Favorites.Category, Unit>): MultipleHeaderAdapter<Favorites.Category, FavoritesAdapter.FavoritesViewHolder>()  {

    /**
     * No rebind is triggered on assignment; callers must refresh the list for existing rows to
     * pick up a new value.
     */
    var customization: Customization? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        return FavoritesViewHolder(
            AdapterFavoritesBinding.inflate(
                LayoutInflater.from(parent.context), parent,false
        ))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base class handles its own holder types; only FavoritesViewHolder rows are bound
        // below.
        super.onBindViewHolder(holder, position)
        if(holder is FavoritesViewHolder)
            holder.bind(getItem(position), position, listener, customization)
    }

    class FavoritesViewHolder(private val binding: AdapterFavoritesBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Favorites.Category, position: Int, listener: KFunction1<Favorites.Category, Unit>, customization: Customization?) {

           binding.category = item
           // The listener is invoked with the category captured at bind time, so a recycled row
           // reports whichever category it was last bound to.
           binding.root.setOnClickListener {
               listener.invoke(item)
           }
            // The part colours of the customization, as the other module lists apply them. Unset
            // ones leave the layout's colours.
            customization?.colorPart?.let { binding.root.setBackgroundColor(Customization.parseColor(it)) }
            customization?.colorPartTitle?.let { binding.adapterFavoritesTvTitle.setTextColor(Customization.parseColor(it)) }
            // Forces the pending binding to run now, so the row shows the new category immediately
            // rather than on a later frame.
            binding.executePendingBindings()
        }

    }
}
