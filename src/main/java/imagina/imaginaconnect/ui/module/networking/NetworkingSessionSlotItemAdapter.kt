/*
 * Builds the row of slot buttons shown inside one day group. Each NetworkingRequestSlot gets its
 * own NetworkingSessionSlotItemViewHolder, which receives the colour, selected id and callback
 * this adapter was created with. On bind, the adapter applies edge spacing and then passes the
 * slot to the holder.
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

class NetworkingSessionSlotItemAdapter(

    private val mainColor: Int,
    private val selectedSessionSlotId: Long,
    private val onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit
) : MultipleHeaderAdapter<NetworkingRequest.NetworkingRequestSlot, NetworkingSessionSlotItemViewHolder>() {
    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NetworkingSessionSlotItemViewHolder {
        return NetworkingSessionSlotItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_session_slot, parent, false),
            mainColor,
            selectedSessionSlotId,
            onSessionSlotSelected
        )
    }

    /**
     * Margins are recomputed on every bind because recycled views keep their old values. With
     * three items, position 0 gets a large top and a medium end margin, position 1 only a medium
     * end margin, and position 2 a large end margin.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.itemView.setMargin(
            top = if (position == 0) holder.getDimensionAsInt(R.dimen.spacing_large) else 0,
            end =
            if (position == itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_large)
            else holder.getDimensionAsInt(R.dimen.spacing_medium)
        )

        if (holder is NetworkingSessionSlotItemViewHolder)
            holder.bind(getItem(position))
    }
}
