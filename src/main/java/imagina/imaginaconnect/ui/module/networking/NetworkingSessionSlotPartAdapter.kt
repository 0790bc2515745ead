/*
 * Top-level list of request parts, where each NetworkingRequestPart becomes a card whose holder
 * owns a nested adapter. The selection callback and selected slot id are passed down unchanged
 * through the part, day and slot levels.
 */
package imagina.imaginaconnect.ui.module.networking

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter

/**
 * mainColor is read only when a holder is created, so changing it later leaves existing holders in
 * their old colour.
 */
class NetworkingSessionSlotPartAdapter(private val onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit, private val selectedSessionSlotId: Long, var mainColor: Int = Color.WHITE) :
    CardBasedAdapter<NetworkingRequest.NetworkingRequestPart, NetworkingSessionSlotPartViewHolder>() {
    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NetworkingSessionSlotPartViewHolder {
        return NetworkingSessionSlotPartViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_session_slot_part, parent, false),
            mainColor,
            selectedSessionSlotId,
            onSessionSlotSelected
        )
    }

    /**
     * The card position argument is not used, so every part binds the same way.
     */
    override fun onBindViewHolder(
        holder: NetworkingSessionSlotPartViewHolder,
        position: Int,
        cardItemPosition: CardBasedAdapter.CardItemPosition
    ) {
        holder.bind(getItem(position))
    }
}
