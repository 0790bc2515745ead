/*
 * Binds one gallery part to a row that shows the part's title above a nested grid of its items,
 * each bind installing a new GalleryAdapterV2 for that part. The holder registers itself as the
 * nested adapter's selection listener. It passes only the selected item on to the onItemSelected
 * lambda and drops the type and position it is given.
 */
package imagina.imaginaconnect.ui.module.gallery

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.gallery.Part
import imagina.imaginaconnect.models.entities.module.gallery.PdfItem
import imagina.imaginaconnect.models.entities.module.gallery.PictureItem
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

class PartViewHolder(
    view: View,
    private val onItemSelected: (item: GalleryAdapterV2.GalleryItem) -> Unit
): RecyclerView.ViewHolder(view), GalleryAdapterV2.OnGalleryItemSelectedListener {
    private val tvTitle: TextView = view.findViewById(R.id.item_gallery_part_title)
    private val rvItems: RecyclerView = view.findViewById(R.id.item_gallery_part_items)

    fun bind(part: Part) {
        rvItems.applyCardBackground()
        tvTitle.text = part.title

        (rvItems.layoutManager as? GridLayoutManager)?.apply {
            // Span widths: a PictureItem takes 2 spans, a PdfItem takes 3 and any other item takes
            // MAX_SPAN_COUNT. The lookup indexes part.items directly, so it only stays correct
            // while the adapter's list has the same order as part.items. If the layout manager is
            // not a GridLayoutManager, the safe cast skips this block.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = part.items[position]
                    return if (item is PictureItem) 2
                    else if (item is PdfItem) 3
                    else GalleryFragment.MAX_SPAN_COUNT
                }
            }
        }

        // A new adapter is built on every bind, so a recycled holder never shows the items or
        // listener state of the part it was bound to before.
        rvItems.adapter = GalleryAdapterV2().apply {
            onGalleryItemSelectedListener = this@PartViewHolder
            submitList(part.items)
        }
    }

    override fun onGalleryItemSelected(item: GalleryAdapterV2.GalleryItem, type: Int, position: Int) {
        onItemSelected.invoke(item)
    }
}
