/*
 * Shows a RecyclerView list that mixes section headers (parts) with selectable time slots. Each
 * item reports its own type: getItemViewType returns it, onCreateViewHolder picks the matching
 * layout and holder, and onBindViewHolder casts the item to the NetworkingRequest class for that
 * holder. A click on a slot goes to the listener with the slot and its position. The adapter only
 * draws each slot's `selected` flag and never changes it. submitList replaces the whole content,
 * and floatingViewHeight sizes the border of the header at position 0.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingRequest
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.search.Searchable
import imagina.imaginaconnect.ressources.setVisibility

/**
 * dataSet is exposed and changed in place by submitList. Every item must also be the
 * NetworkingRequest part or slot class that matches its type, or the cast in onBindViewHolder
 * throws ClassCastException.
 */
class NetworkingSessionSlotAdapter(val dataSet : MutableList<SessionSlotItem>, private val listener : OnSessionSlotSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Border height for a part at position 0. It stays 0 until a caller sets it, and a new value
     * only shows on the next bind of that row.
     */
    var floatingViewHeight : Int = 0

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int): RecyclerView.ViewHolder {
        // Any type other than PART_TYPE (0) or SESSION_SLOT_TYPE (1) throws
        // IllegalArgumentException.
        return when(viewType) {
            SESSION_SLOT_TYPE -> SessionSlotViewHolder(
                inflate(
                    parent,
                    R.layout.item_session_slot
                ), listener)
            PART_TYPE -> PartViewHolder(
                inflate(
                    parent,
                    R.layout.item_session_slot_part
                ))
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    private fun inflate(parent : ViewGroup, layout : Int): View {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the inflated root gets layout params from it.
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    override fun getItemCount() = dataSet.size

    override fun getItemViewType(position : Int): Int {
        return dataSet[position].type
    }

    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
        when (holder) {
            is PartViewHolder -> {
                // Only a part at position 0 shows its border, at floatingViewHeight. Every other
                // part gets visibility false and height 0, which also resets a recycled holder
                // that was once at position 0.
                holder.setBorderVisibility(position == 0)
                holder.setBorderHeight(if (position == 0) floatingViewHeight else 0)
                holder.bind(dataSet[position] as NetworkingRequest.MeetingRequestPart)

            }
            is SessionSlotViewHolder -> {
                val part = dataSet[position] as NetworkingRequest.MeetingRequestSlot
                holder.itemView.apply {
                    // Default padding is added only at the end of last-column slots and at the
                    // bottom of last-row slots. A slot that is both gets padding on both sides.
                    // Start and top keep their current values.
                    val paddingEnd = if (part.isLastColumn) {
                        resources.getDimension(R.dimen.default_padding).toInt()
                    } else {
                        0
                    }
                    val paddingBottom = if (part.isLastRow) {
                        resources.getDimension(R.dimen.default_padding).toInt()
                    } else {
                        0
                    }
                    setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
                }
                holder.bind(dataSet[position] as NetworkingRequest.MeetingRequestSlot)
            }
        }
    }

    fun submitList(items: Collection<SessionSlotItem>) {
        dataSet.clear()
        dataSet.addAll(items)
        // Every row is rebound, because no diff is computed between the old and new items.
        notifyDataSetChanged()
    }

    private class SessionSlotViewHolder(view: View, private val listener: OnSessionSlotSelectedListener) : RecyclerView.ViewHolder(view) {
        private val tvDateBegin : TextView = view.findViewById(R.id.item_session_slot_date_begin)
        private val tvDateEnd : TextView = view.findViewById(R.id.item_session_slot_date_end)

        private val container : ViewGroup = view.findViewById(R.id.item_session_slot_container)

        fun bind(slot : NetworkingRequest.MeetingRequestSlot) {
            tvDateBegin.text = slot.dateBegin
            tvDateEnd.text = slot.dateEnd
            // The listener is set again on each bind so it captures the slot now shown.
            // adapterPosition is read when the click happens, not when the view is bound.
            itemView.setOnClickListener { listener.onSessionSlotSelected(slot, adapterPosition) }
            container.context?.let {
                // Selected slots get white text and colorBlueMedium for both color arguments.
                // Other slots get black text, white and colorMediumGray. Both branches set every
                // style, so recycled holders never keep the old look.
                if (slot.selected) {
                    tvDateBegin.setTextColor(Color.WHITE)
                    tvDateEnd.setTextColor(Color.WHITE)
                    val primary = ContextCompat.getColor(it, R.color.colorBlueMedium)
                    Tools.roundBackgroundCorner(container, primary, it.resources.getDimension(R.dimen.default_radius), primary, it.resources.getDimension(R.dimen.default_border_size).toInt())
                } else {
                    tvDateBegin.setTextColor(Color.BLACK)
                    tvDateEnd.setTextColor(Color.BLACK)
                    val gray = ContextCompat.getColor(it, R.color.colorMediumGray)
                    Tools.roundBackgroundCorner(container, Color.WHITE, it.resources.getDimension(R.dimen.default_radius), gray, it.resources.getDimension(R.dimen.default_border_size).toInt())
                }
            }
        }
    }

    private class PartViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_session_slot_part_title)
        private val border: View = view.findViewById(R.id.item_session_slot_part_border)

        fun bind(part : NetworkingRequest.MeetingRequestPart) {
            tvTitle.text = part.title
        }

        fun setBorderVisibility(visible : Boolean) {
            setVisibility(border, visible)
        }

        fun setBorderHeight(height : Int) {
            border.layoutParams.height = height
        }
    }

    /**
     * The adapter does not toggle the slot itself, so the receiver must update `selected` and
     * refresh the list for the change to show.
     */
    interface OnSessionSlotSelectedListener {
        fun onSessionSlotSelected(sessionSlot : NetworkingRequest.MeetingRequestSlot, position : Int)
    }

    interface SessionSlotItem : Searchable {
        val type : Int
    }

    companion object {
        const val PART_TYPE = 0
        const val SESSION_SLOT_TYPE = 1
    }
}
