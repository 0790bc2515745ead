/*
 * Shows one day label above a nested list of that day's slot buttons. The day colours are set once
 * in init, while bind only swaps the label text and the list contents.
 */
package imagina.imaginaconnect.ui.module.networking

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground

class NetworkingSessionSlotPartItemViewHolder(
    view: View,
    private val mainColor: Int,
    private val selectedSessionSlotId: Long,
    private val onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val tvDay = view.findViewById<TextView>(R.id.item_session_slot_day)
    private val rvItemSlots = view.findViewById<RecyclerView>(R.id.item_session_slot_item_slots)
    /**
     * The adapter is created on first access, which happens in init, so each holder owns one
     * NetworkingSessionSlotItemAdapter for its whole life.
     */
    private val adapter by lazy {
        NetworkingSessionSlotItemAdapter(
            mainColor,
            selectedSessionSlotId,
            onSessionSlotSelected
        )
    }

    init {
        rvItemSlots.adapter = adapter

        tvDay.setTextColor(mainColor)
        // The label background uses mainColor passed through setAlpha(0.1f), with the text in full
        // mainColor.
        tvDay.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            mainColor.setAlpha(0.1f)
        )
    }

    /**
     * The colour and selected id are not re-read here, so a rebind cannot change the highlight.
     */
    fun bind(slot: NetworkingRequest.NetworkingRequestPartSlot) {
        tvDay.text = slot.label
        adapter.submitList(slot.slots)
    }

}
