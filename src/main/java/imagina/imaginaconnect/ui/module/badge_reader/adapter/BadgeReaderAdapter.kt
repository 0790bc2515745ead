/*
 * Lists badge-reader contacts as cards below header rows that hold an export button, passing taps
 * on a contact or the button to the two constructor lambdas. The base MultipleHeaderAdapter
 * creates holders through onCreateHeaderViewHolder and onCreateItemViewHolder; onBindViewHolder
 * then fills only the contact holders. The last contact row gets an extra bottom margin sized from
 * floatingViewHeight, so it can scroll out from under a view floating over the list.
 */
package imagina.imaginaconnect.ui.module.badge_reader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.adapter.BaseViewHolder
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class BadgeReaderAdapter (private val onContactSelected: (BadgeReader.Contact) -> Unit, private val onExportSelected : () -> Unit) :
    MultipleHeaderAdapter<BadgeReader.Contact, ViewHolder>() {

    /**
     * Pixel height that the owner sets for the view floating over the list; at 0, the last row
     * gets only the two spacings.
     */
    var floatingViewHeight : Int = 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_badge_reader_export, parent, false)
            .run {BadgeReaderExportButtonViewHolder(this, onExportSelected)}
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_badge_reader, parent, false)
            .run {BadgeReaderViewHolder(this, onContactSelected)}
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Header holders are wired once in their constructor, so they need no binding here.
        if(holder !is BadgeReaderViewHolder) {
            return
        }

        val contact = getItem(position)
        holder.bind(contact)

        // Rows whose layout params don't support margins are left unchanged.
        if(holder.itemView.layoutParams is MarginLayoutParams) {
            (holder.itemView.layoutParams as MarginLayoutParams).apply {
                // Example: floatingViewHeight 120 with spacing_large 16.5px gives 120 + 16*2 =
                // 152, since the dimension is truncated before doubling. Other rows are reset to 0
                // because holders are recycled, and a holder that once showed the last row would
                // otherwise keep the extra margin.
                bottomMargin = if(position == itemCount -1) {
                    floatingViewHeight + holder.itemView.resources.getDimension(R.dimen.spacing_large).toInt()*2
                } else {
                    0
                }
            }
        }
    }

    /**
     * Each row is styled as a card once, when its holder is created.
     */
    class BadgeReaderViewHolder(view: View, private val onContactSelected: (BadgeReader.Contact) -> Unit) : BaseViewHolder<BadgeReader.Contact>(view) {
        private val image = view.findViewById<ImageView>(R.id.item_badge_reader_image)
        private val title = view.findViewById<TextView>(R.id.item_badge_reader_title)
        private val position = view.findViewById<TextView>(R.id.item_badge_reader_position)
        private val organization = view.findViewById<TextView>(R.id.item_badge_reader_organization)

        init {
            itemView.applyCardBackground()
        }

        override fun bind(item: BadgeReader.Contact) {
            // Set again on every bind so the listener captures the item now shown rather than one
            // from an earlier, recycled position.
            itemView.setOnClickListener {onContactSelected.invoke(item)}

            image.loadImage(
                item.image
            )

            title.text = item.title
            position.text = item.position
            organization.text = item.organization

            // Empty position or organization text hides that line instead of leaving a blank gap.
            position.setVisibility(item.position.isNotEmpty())
            organization.setVisibility(item.organization.isNotEmpty())
        }
    }

    /**
     * Holds no item data; its button is styled and wired once at creation and is never rebound.
     */
    class BadgeReaderExportButtonViewHolder(view: View, private val onExportSelected : () -> Unit) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<TextView>(R.id.item_badge_reader_export_button).apply {
                applyRoundBackground(cornerRadius = getDimension(R.dimen.spacing_medium), backgroundColor = getCompatColor(R.color.light_gray_color))
                setCompoundDrawable(drawable = R.drawable.ic_export, position = CompoundDrawablePosition.Start, padding = getDimension(R.dimen.spacing_medium).toInt(), size = getDimension(R.dimen.compound_button_icon_size).toInt())
                setOnClickListener {onExportSelected.invoke()}
            }
        }
    }

}
