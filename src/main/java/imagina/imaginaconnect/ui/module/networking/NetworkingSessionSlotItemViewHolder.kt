/*
 * Shows one session slot as a tappable text button, highlighted when its id matches the selected
 * id fixed at construction, and reports taps through the callback.
 */
package imagina.imaginaconnect.ui.module.networking

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

class NetworkingSessionSlotItemViewHolder(
    view: View,
    private val mainColor: Int,
    private val selectedSessionSlotId: Long,
    private val onSessionSlotSelected: (slot: NetworkingRequest.NetworkingRequestSlot) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * The inflated root is cast directly, so the slot layout's root must be a TextView or
     * construction throws.
     */
    private val btSlot = view as TextView

    fun bind(slot: NetworkingRequest.NetworkingRequestSlot) {
        btSlot.text = slot.label
        // The selected slot gets mainColor with white text; every other slot gets the gray colour
        // with black text.
        val (color, textColor) =
            if (slot.id == selectedSessionSlotId)
                mainColor to Color.WHITE
            else
                getCompatColor(R.color.gray_color) to Color.BLACK
        btSlot.applyCardBackground(
            color,
            getDimension(R.dimen.small_corner_radius),
            0f
        )
        btSlot.setTextColor(textColor)
        // The listener is replaced on each bind so a recycled view reports the slot it now shows.
        btSlot.setOnClickListener {
            onSessionSlotSelected(slot)
        }
    }
}
