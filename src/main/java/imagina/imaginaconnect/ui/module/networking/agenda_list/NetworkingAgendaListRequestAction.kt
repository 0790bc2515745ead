/*
 * Events sent by agenda rows: OnRequestSelected for a tap on the row, and OnActionSelected for the
 * action button, carrying the chosen action and the row's adapter position.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgendaRequest
import imagina.imaginaconnect.ui.module.networking.NetworkingHelper

sealed class NetworkingAgendaListRequestAction {
    data class OnRequestSelected(val request: NetworkingAgendaRequest) : NetworkingAgendaListRequestAction()
    data class OnActionSelected(val request: NetworkingAgendaRequest, val action: NetworkingHelper.Action, val position: Int) : NetworkingAgendaListRequestAction()
}
