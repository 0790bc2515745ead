/*
 * Displays one agenda request as a card row whose date pill, container and action button follow a
 * given main color. The constructor styles the fixed parts once, and bind fills in the row for
 * each request it is recycled onto. bind turns the request's int status into an appointment state
 * through NetworkingHelper, and that state sets the message and the button. Both click listeners
 * send their event through the onActionPerformed callback passed in by the adapter.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgendaRequest
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.resources
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.networking.NetworkingHelper

class NetworkingAgendaListParticipantViewHolder(
    view: View,
    private val mainColor: Int,
    private val onActionPerformed: (NetworkingAgendaListRequestAction) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val tvDate: TextView = view.findViewById(R.id.item_networking_agenda_list_participant_date)
    private val clContainer: ConstraintLayout = view.findViewById(R.id.item_networking_agenda_list_participant_container)
    private val tvAppointmentState: TextView = view.findViewById(R.id.item_networking_agenda_list_participant_appointment_state)
    private val btAction: ImaginaCircularButton = view.findViewById(R.id.item_networking_agenda_list_participant_action)

    /**
     * Styling is done once per holder because mainColor is fixed at construction, so a later
     * change to the adapter's mainColor only reaches holders created after it.
     */
    init {
        itemView.applyCardBackground()
        tvDate.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.small_corner_radius),
            backgroundColor = mainColor.setAlpha(0.1f)
        )

        tvDate.setTextColor(mainColor)

        clContainer.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.card_corner_radius),
            backgroundColor = mainColor.setAlpha(0.1f)
        )
    }

    fun bind(request: NetworkingAgendaRequest) {
        // Listeners are set again on every bind so they capture the current request, since a
        // recycled holder would otherwise report the previous item.
        itemView.setOnClickListener { onActionPerformed(NetworkingAgendaListRequestAction.OnRequestSelected(request)) }

        val status = NetworkingHelper.convertIntToStatus(request.status)

        // The returned state decides the message, the button's visibility, text and colors, and
        // the action sent on a button click.
        val state = NetworkingHelper.getAppointmentState(
            resources,
            status,
            mainColor,
            request.title
        )

        tvDate.text = request.slot
        tvAppointmentState.text = state.appointmentMessage
        btAction.setVisibility(state.isButtonVisible)
        btAction.text = state.actionText
        btAction.setTextColor(state.buttonTextColor)
        // Unlike the init backgrounds, this one is rebuilt on every bind because its color depends
        // on the request's state.
        btAction.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.small_corner_radius),
            backgroundColor = state.buttonBackgroundColor
        )

        // bindingAdapterPosition is read when the click happens, not at bind time, and
        // RecyclerView gives NO_POSITION (-1) if the item has since left the adapter.
        btAction.setOnClickListener {
            onActionPerformed(
                NetworkingAgendaListRequestAction.OnActionSelected(
                    request,
                    state.action,
                    bindingAdapterPosition
                )
            )
        }
    }
}
