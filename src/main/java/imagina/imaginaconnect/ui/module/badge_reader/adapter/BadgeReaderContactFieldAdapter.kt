/*
 * Lists a contact part's fields read-only, with one label and one value per row. Binding first
 * sets the row's top margin from its position, then fills the two text views from the field.
 */
package imagina.imaginaconnect.ui.module.badge_reader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension

class BadgeReaderContactFieldAdapter : MultipleHeaderAdapter<BadgeReader.Field, BadgeReaderContactFieldAdapter.BadgeReaderContactFieldViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BadgeReaderContactFieldViewHolder {
        return BadgeReaderContactFieldAdapter.BadgeReaderContactFieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_badge_reader_contact_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Position 0 gets 0 so the list starts flush, and later rows are separated by
            // spacing_medium. Setting 0 also clears spacing that a recycled holder may still
            // carry.
            topMargin = when (position) {
                0 -> 0
                else -> holder.getDimension(R.dimen.spacing_medium).toInt()
            }
        }

        if (holder is BadgeReaderContactFieldViewHolder) {
            holder.bind(getItem(position))
        }
    }

    // --------------------------------------
    // View holder
    // --------------------------------------

    class BadgeReaderContactFieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLabel = view.findViewById<TextView>(R.id.item_badge_reader_contact_label)
        private val tvField = view.findViewById<TextView>(R.id.item_badge_reader_contact_value)

        /**
         * Label and value are copied as given, because the read-only caller already dropped hidden
         * fields before submitList.
         */
        fun bind(field: BadgeReader.Field) {
            tvLabel.text = field.label
            tvField.text = field.value
        }
    }



}
