/*
 * Lists agenda requests on top of MultipleHeaderAdapter and builds a participant row holder for
 * each item. Every holder receives the mainColor current at creation time and the shared action
 * callback. On bind, the base class runs first, then a bottom margin is set, and finally
 * participant holders are filled with their item.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgendaRequest
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class NetworkingAgendaListRequestAdapter(
    private val onActionPerformed: (NetworkingAgendaListRequestAction) -> Unit,
    var mainColor: Int = Color.WHITE,
) : MultipleHeaderAdapter<NetworkingAgendaRequest, NetworkingAgendaListParticipantViewHolder>() {

    /**
     * mainColor is read here, so it should be set before the rows are first created.
     */
    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = NetworkingAgendaListParticipantViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_networking_agenda_list_request,
            parent,
            false
        ),
        mainColor,
        onActionPerformed
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The last position gets a larger bottom margin, which leaves extra space at the end of
        // the list; with itemCount 5, position 4 gets spacing_large and positions 0 to 3 get
        // spacing_medium.
        holder.itemView.setMargin(
            bottom = holder.getDimensionAsInt(
                if (position == itemCount - 1) R.dimen.spacing_large else R.dimen.spacing_medium
            )
        )

        // Holders of other types get the margin but no item binding here.
        if (holder is NetworkingAgendaListParticipantViewHolder) {
            holder.bind(getItem(position))
        }
    }
}
