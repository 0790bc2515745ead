/*
 * Shows a gallery's parts as list rows. Each row is a PartViewHolder built from the part layout
 * and given the selection callback, so taps on items inside a part go back to whoever created the
 * adapter. Binding sets the top margin and binds part data to part holders.
 */
package imagina.imaginaconnect.ui.module.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.gallery.Part
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class GalleryAdapter(private val onGalleryItemSelected: (GalleryAdapterV2.GalleryItem) -> Unit) :
    MultipleHeaderAdapter<Part, PartViewHolder>()  {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) =
        PartViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gallery_part, parent, false),
            onGalleryItemSelected
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only the first row gets the large top spacing. Other rows are reset to 0 because a
        // recycled view may still carry the margin from an earlier first-row binding.
        holder.itemView.setMargin(top = if (position == 0) holder.getDimension(R.dimen.spacing_large).toInt() else 0)
        // Holders of any other type get only the margin set above.
        if (holder is PartViewHolder) {
            holder.bind(getItemAs(position))
        }
    }

}
