/*
 * Picks a view holder for each row from the type the item reports, part title or part content. On
 * every bind it sets the row's top margin from its card position before filling it.
 */
package imagina.imaginaconnect.ui.module.dynamic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.dynamic.DynamicPart
import imagina.imaginaconnect.models.entities.module.dynamic.DynamicPartContent
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class DynamicAdapter : CardBasedAdapter<DynamicItem, RecyclerView.ViewHolder>() {

    override val itemViewType: List<Int> = listOf(DynamicItem.PART_ITEM, DynamicItem.CONTENT_ITEM)


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            // Any view type other than PART_ITEM falls back to a content row.
            DynamicItem.PART_ITEM -> DynamicPartViewHolder(parent.inflate(R.layout.item_dynamic_part))
            else -> DynamicPartContentViewHolder(parent.inflate(R.layout.item_dynamic_part_content))
        }
    }

    /**
     * The view is inflated without attaching, since the RecyclerView adds it itself; the parent is
     * still passed so the layout's params resolve against it.
     */
    private fun ViewGroup.inflate(layoutId: Int): View = layoutInflater.inflate(layoutId, this, false)

    private val ViewGroup.layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)


    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).getType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        // Rows outside a card get the large spacing, and a card's first or only row gets the
        // medium spacing. Any other card row gets none, so rows within one card stay flush.
        val margin = when(cardItemPosition) {
            CardItemPosition.NotCardInstance    -> holder.getDimensionAsInt(R.dimen.spacing_large)
            CardItemPosition.First, CardItemPosition.Single  -> holder.getDimensionAsInt(R.dimen.spacing_medium)
            else                                -> 0
        }
        // This is set on every bind because holders are recycled and would otherwise keep the
        // margin of their previous row.
        holder.itemView.setMargin(top = margin)

        when(holder){
            is DynamicPartViewHolder        -> holder.bind(getItemAs<DynamicPart>(position))
            is DynamicPartContentViewHolder -> holder.bind(getItemAs<DynamicPartContent>(position))
        }
    }



}
