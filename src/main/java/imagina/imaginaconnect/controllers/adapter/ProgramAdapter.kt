/*
 * Displays a program as a list of parts and events, each row carrying a star that shows and
 * toggles follow state. Each ProgramItem's own type value picks the row layout, and
 * onBindViewHolder casts the item to ProgramPart or ProgramEvent to match, so an item's type must
 * agree with its class. Taps leave through two listener interfaces, OnEventClickListener for an
 * event row and OnItemFollowListener for any star; the adapter only redraws the star and leaves
 * the follow change itself to the listener. Optional Customization colors are applied on every
 * bind.
 */
package imagina.imaginaconnect.controllers.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemProgramEventBinding
import imagina.imaginaconnect.databinding.ItemProgramPartBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.content_type.ProgramEvent
import imagina.imaginaconnect.models.entities.content_type.ProgramItem
import imagina.imaginaconnect.models.entities.content_type.ProgramPart
import imagina.imaginaconnect.ressources.utils.adapter.HeaderAdapter

class ProgramAdapter(
    private val customization: Customization?,
    private val listener: OnEventClickListener,
    private val followListener: OnItemFollowListener
) : HeaderAdapter<ProgramItem, RecyclerView.ViewHolder>() {

    /**
     * Top margin in pixels for the row at position 0; it stays zero until assigned, and a change
     * shows only once rows are bound again.
     */
    var floatingViewHeight = 0

    companion object {
        const val PART_TYPE = 0
        const val EVENT_TYPE = 1
    }

    public override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than PART_TYPE gets the event layout.
        return if (viewType == PART_TYPE) {
            val binding = ItemProgramPartBinding.inflate(inflater, parent, false)
            PartViewHolder(binding)
        } else {
            val binding = ItemProgramEventBinding.inflate(inflater, parent, false)
            EventViewHolder(binding)
        }

    }

    public override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Recomputed on every bind because a recycled row keeps the margin of its last
            // position: row 0 clears the floating view, later parts get default_margin and later
            // events get none. E.g. floatingViewHeight 120 gives row 0 a 120 px margin whether it
            // is a part or an event.
            topMargin = if (position == 0) floatingViewHeight else if (holder is PartViewHolder) holder.itemView.resources.getDimension(R.dimen.default_margin).toInt() else 0
        }

        // Binding is chosen by the holder's view type, so a type other than PART_TYPE or
        // EVENT_TYPE binds nothing.
        if (holder.itemViewType == PART_TYPE) {
            val part = getItem(position) as ProgramPart
            val holderType = holder as PartViewHolder
            holderType.bind(part, followListener, position)
            holderType.customizeDesign(customization)
        } else if (holder.itemViewType == EVENT_TYPE) {
            val event = getItem(position) as ProgramEvent
            val holderType = holder as EventViewHolder
            holderType.bind(event, listener, followListener, position)
            holderType.customize(customization)
        }
    }

    class PartViewHolder(private val binding: ItemProgramPartBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * position is captured in the click listener, so it is reported as it was at this bind.
         */
        fun bind(part: ProgramPart, followListener: OnItemFollowListener, position: Int) {
            binding.itemProgramPartIvFollow.visibility = if (enableFollow(part)) View.VISIBLE else View.GONE
            // The star is filled only when every event in the part is favorited. A part with no
            // events would show a filled star, but that star is hidden, because enableFollow finds
            // no event with displayFavorite.
            binding.itemProgramPartIvFollow.setImageResource(getDrawableFromState(areAllEventsFollowed(part)))
            binding.itemProgramPartIvFollow.setOnClickListener {
                // The toggle works from part.isFollow rather than from the events, and the star is
                // redrawn at once instead of waiting for the listener to update the part.
                binding.itemProgramPartIvFollow.setImageResource(getDrawableFromState(!part.isFollow))
                followListener.onItemFollowed(part, !part.isFollow, position)
            }
            // Setting the binding variable and then executing pending bindings updates the bound
            // views immediately rather than on the next frame.
            binding.part = part
            binding.executePendingBindings()
        }

        /**
         * Returns true as soon as one event allows favorites; every event's favorite must be
         * non-null for this check and for areAllEventsFollowed.
         */
        private fun enableFollow(part: ProgramPart): Boolean {
            for (event in part.listEvents) {
                if (event.favorite!!.displayFavorite) {
                    return true
                }
            }
            return false
        }

        private fun areAllEventsFollowed(part: ProgramPart): Boolean {
            for (event in part.listEvents) {
                if (!event.favorite!!.isFavorite) {
                    return false
                }
            }
            return true
        }

        /**
         * With no customization, or with a null color, the layout's own colors stay in place.
         */
        fun customizeDesign(customization: Customization?) {
            if (customization == null) {
                return
            }
            customization.colorPart?.let {
                binding.itemProgramPartClMainContainer.setBackgroundColor(Customization.parseColor(it))
            }
            customization.colorPartTitle?.let {
                binding.itemProgramPartTvTitle.setTextColor(Customization.parseColor(it))
            }
        }

        private fun getDrawableFromState(followed: Boolean): Int {
            return if (followed) {
                R.drawable.ic_star_selected
            } else {
                R.drawable.ic_star
            }
        }
    }

    class EventViewHolder(private val binding: ItemProgramEventBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(event: ProgramEvent, listener: OnEventClickListener, followListener: OnItemFollowListener, position: Int) {
            itemView.setOnClickListener {
                listener.onEventClicked(event, position)
            }

            // The star shows only for events whose favorite allows display; favorite must be
            // non-null.
            if (event.favorite!!.displayFavorite) {
                binding.itemProgramEventIvFollow.visibility = View.VISIBLE
            } else {
                binding.itemProgramEventIvFollow.visibility = View.GONE
            }
            binding.itemProgramEventIvFollow.setImageResource(getDrawableFromState(event.favorite!!.isFavorite))

            handleStatus(event)

            binding.itemProgramEventIvFollow.setOnClickListener {
                // Each tap works from the event's current favorite flag; the flag is not changed
                // here, and the listener receives the requested state.
                val followed = !event.favorite!!.isFavorite
                binding.itemProgramEventIvFollow.setImageResource(getDrawableFromState(followed))
                followListener.onItemFollowed(event, followed, position)
            }
            binding.event = event
            binding.executePendingBindings()
        }

        /**
         * Defaults to "to come" in medium blue. Status "2", "3" and "4" switch to in progress,
         * completed and canceled, and any other value keeps the default; e.g. "3" shows completed
         * in medium gray.
         */
        private fun handleStatus(event: ProgramEvent) {
            var statusText = R.string.to_come
            var colorResource = R.color.colorBlueMedium
            when (event.status) {
                "2" -> {
                    statusText = R.string.in_progress
                    colorResource = R.color.colorBlueDark
                }
                "3" -> {
                    statusText = R.string.completed
                    colorResource = R.color.colorMediumGray
                }
                "4" -> {
                    statusText = R.string.canceled
                    colorResource = android.R.color.holo_red_dark
                }
            }

            binding.tvStatusEvent.setText(statusText)
            binding.tvStatusEvent.setTextColor(ContextCompat.getColor(binding.tvStatusEvent.context, colorResource))
        }

        /**
         * Events reuse the part colors: colorPartTitle for the title and colorPart for the
         * background.
         */
        fun customize(customization: Customization?) {
            if (customization == null) {
                return
            }
            customization.colorPartTitle?.let {
                binding.tvTitleEvent.setTextColor(Customization.parseColor(it))
            }
            customization.colorPart?.let {
                binding.itemProgramEventClMainContainer.setBackgroundColor(Customization.parseColor(it))
            }
        }

        private fun getDrawableFromState(followed: Boolean): Int {
            return if (followed) {
                R.drawable.ic_star_selected
            } else {
                R.drawable.ic_star
            }
        }
    }

    /**
     * Receives the event and the adapter position captured at bind time.
     */
    interface OnEventClickListener {
        fun onEventClicked(event: ProgramEvent, position: Int)
    }

    /**
     * Serves both parts and events; followed is the new state the user asked for.
     */
    interface OnItemFollowListener {
        fun onItemFollowed(item: ProgramItem, followed: Boolean, position: Int)
    }
}
