/*
 * Lists the day groups of one part. For each NetworkingRequestPartSlot it creates a holder that
 * carries its own nested slot adapter, built from the colour, selected id and callback given here.
 * Only the last group gets extra bottom spacing.
 */
package imagina.imaginaconnect.ui.module.networking

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

/**
 * mainColor is a var but is only read in onCreateItemViewHolder, so later changes affect only
 * newly created holders.
 */
class NetworkingSessionSlotPartItemAdapter(
    var mainColor: Int,
    private val selectedSessionSlotId: Long,
    private val onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit
) : MultipleHeaderAdapter<NetworkingRequest.NetworkingRequestPartSlot, NetworkingSessionSlotPartItemViewHolder>() {
    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NetworkingSessionSlotPartItemViewHolder {
        return NetworkingSessionSlotPartItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_session_slot_part_item, parent, false),
            mainColor,
            selectedSessionSlotId,
            onSessionSlotSelected
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // With four groups, only position 3 gets the large bottom margin; the others are reset to
        // zero because recycled views keep their old margins.
        holder.itemView.setMargin(
            bottom = if (position == itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_large) else 0
        )

        // Holders of any other type get only the superclass bind and the margin above.
        if (holder is NetworkingSessionSlotPartItemViewHolder)
            holder.bind(getItem(position))

    }
}
