/*
 * Shows a badge reader contact as a list of parts, where each row holds an optional title and a
 * nested RecyclerView of that part's fields. On bind, the outer adapter gives only the last row
 * the extra bottom margin in lastBottomMargin, then hands the part to the holder. The holder picks
 * the nested adapter from the edit-mode flag fixed at construction. In read-only mode it shows
 * only the fields not marked hidden; in edit mode it shows every field in an editable list.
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
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class BadgeReaderContactAdapter(private val isEditModeEnabled: Boolean) : MultipleHeaderAdapter<BadgeReader.Part, BadgeReaderContactAdapter.BadgeReaderContactPartViewHolder>() {
    /**
     * Extra bottom space for the last row only. It is read at bind time, so a change only affects
     * rows bound afterwards.
     */
    var lastBottomMargin = 0

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BadgeReaderContactPartViewHolder {
        return BadgeReaderContactAdapter.BadgeReaderContactPartViewHolder(isEditModeEnabled, LayoutInflater.from(parent.context).inflate(R.layout.adapter_badge_reader_contact_part, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)


        // Every other row gets 0, so a recycled holder that was once last loses the extra space.
        // For example, with 3 parts only position 2 gets lastBottomMargin.
        val newLastBottomMargin = if (position == itemCount - 1) lastBottomMargin else 0
        holder.itemView.setMargin(bottom = newLastBottomMargin)

        if (holder is BadgeReaderContactPartViewHolder) {
            holder.bind(getItem(position))
        }
    }

    // --------------------------------------
    // View holder
    // --------------------------------------

    class BadgeReaderContactPartViewHolder(private val isEditModeEnabled: Boolean, view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.adapter_badge_reader_edit_contact_part_title)
        private val recyclerView = view.findViewById<RecyclerView>(R.id.adapter_badge_reader_edit_contact_part_recycler)

        fun bind(part: BadgeReader.Part) {
            tvTitle.text = part.title
            // The title view is hidden when the title is null or empty.
            tvTitle.setVisibility(!part.title.isNullOrEmpty())

            recyclerView.applyCardBackground()

            // A new nested adapter is built on every bind, so the nested list always matches the
            // part just bound.
            recyclerView.adapter = when {
                !isEditModeEnabled -> BadgeReaderContactFieldAdapter().apply {
                    submitList(part.fields.filter { !it.isHidden })
                }
                else -> BadgeReaderEditContactFieldAdapter().apply {
                    submitList(part.fields)
                }
            }
        }
    }

}
