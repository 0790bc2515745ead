/*
 * Renders one part card: a title, the slot duration and a nested list of day groups. The list is
 * fed by a NetworkingSessionSlotPartItemAdapter that this holder creates once and reuses across
 * binds.
 */
package imagina.imaginaconnect.ui.module.networking

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

class NetworkingSessionSlotPartViewHolder(view: View, private val mainColor: Int, private val selectedSessionSlotId: Long, onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit) :
    RecyclerView.ViewHolder(view) {

    private val tvPart = view.findViewById<TextView>(R.id.item_session_slot_part_title)
    private val tvDuration = view.findViewById<TextView>(R.id.item_session_slot_part_duration)
    private val rvSlots = view.findViewById<RecyclerView>(R.id.item_session_slot_part_slots)
    /**
     * The callback parameter is not stored as a field; it is only forwarded here into the nested
     * adapter.
     */
    private val adapter = NetworkingSessionSlotPartItemAdapter(
        mainColor,
        selectedSessionSlotId,
        onSessionSlotSelected
    )

    init {
        rvSlots.adapter = adapter
        // The nested list gets the card background with the ripple turned off.
        rvSlots.applyCardBackground(useRippleEffect = false)
    }

    fun bind(part: NetworkingRequest.NetworkingRequestPart) {
        tvPart.text = part.title
        // A part with slotsDuration 30 shows "(30 minutes)"; the unit is fixed text.
        tvDuration.text = "(${part.slotsDuration} minutes)"
        adapter.submitList(part.slots)
    }

}
