/*
 * Builds the appointment rows of the networking agenda list. Each holder is inflated from the
 * appointment layout and receives the adapter's current main color and selection callback. Binding
 * gives only position 0 a large top margin and hands the agenda item to the holder.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgenda
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class NetworkingAgendaListAppointmentAdapter(private val onAgendaSelected: (NetworkingAgenda) -> Unit, var mainColor: Int = Color.WHITE) : MultipleHeaderAdapter<NetworkingAgenda, NetworkingAgendaListAppointmentViewHolder>() {
    /**
     * The main color is read only when a holder is created, so a later change reaches new holders
     * but not existing ones.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): NetworkingAgendaListAppointmentViewHolder {
        return NetworkingAgendaListAppointmentViewHolder(
                LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.item_networking_agenda_list_appointment, parent, false),
                mainColor,
                onAgendaSelected)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Other positions are reset to 0 so a recycled holder that once sat at position 0 does not
        // keep the extra gap.
        holder.itemView.setMargin(top = if (position == 0) holder.getDimensionAsInt(R.dimen.spacing_large) else 0)

        // Holders of any other type get only the base binding and the margin.
        if (holder is NetworkingAgendaListAppointmentViewHolder)
            holder.bind(getItem(position))
    }
}
