/*
 * Shows the networking agenda screen, where one RecyclerView stacks agenda appointments above
 * pending requests through a ConcatAdapter. When module content arrives, its JSON is parsed into a
 * NetworkingAgendaList. Both adapters then get the customization's main color and their lists, and
 * the loader is dismissed. Tapping an appointment or a request pushes its module content fragment
 * onto MainActivity. Tapping a request action hands it to NetworkingHelper, with this fragment as
 * the callback that refreshes on success or redraws the tapped row on cancel.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgenda
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgendaList
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgendaRequest
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingHelper

class NetworkingAgendaListFragment : ChildModuleContentFragment(R.layout.fragment_meeting_agenda_list), NetworkingHelper.ActionCallback {
    private var networkingAgendaList: NetworkingAgendaList? = null
    private lateinit var recyclerView: RecyclerView

    // Adapter
    private val agendaAdapter: NetworkingAgendaListAppointmentAdapter by lazy { NetworkingAgendaListAppointmentAdapter(this::onAgendaSelected) }
    private val requestAdapter: NetworkingAgendaListRequestAdapter by lazy { NetworkingAgendaListRequestAdapter(this::onActionPerformed) }
    /**
     * Position within the request adapter of the row whose action is pending, so a cancelled
     * action can redraw that row; NO_POSITION (-1) means none.
     */
    private var selectedActionPosition = RecyclerView.NO_POSITION

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_meeting_agenda_list_recycler_view)
        recyclerView.adapter = ConcatAdapter(agendaAdapter, requestAdapter)
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        networkingAgendaList = NetworkingAgendaList(moduleContent.getContentJSONObject())
        // Agenda
        agendaAdapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)
        // The color is assigned before the list is submitted, so holders created for these rows
        // read the module's color instead of the white default.
        agendaAdapter.submitList(networkingAgendaList?.agendaList ?: emptyList())

        // Request
        requestAdapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)
        requestAdapter.submitList(networkingAgendaList?.pendingRequest ?: emptyList())

        dismissLoader()
    }

    private fun onAgendaSelected(agenda: NetworkingAgenda) {
        (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(agenda.id.toLong(), locationId = moduleContent.locationId.toLong()))
    }

    private fun onActionPerformed(action: NetworkingAgendaListRequestAction) {
        if (action is NetworkingAgendaListRequestAction.OnRequestSelected) {
            (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(action.request.id, locationId = moduleContent.locationId.toLong()))
        } else if (action is NetworkingAgendaListRequestAction.OnActionSelected) {
            selectedActionPosition = action.position
            // With no attached context, the action is dropped, yet selectedActionPosition stays
            // set.
            context?.let { NetworkingHelper.sendAction(it, action.request.toNetworkingParticipant(), action.action, this, moduleContent.customization) }
        }
    }

    // Action callback
    override fun onActionDone(newStatus: NetworkingHelper.Status) {
        // The new status is not used; refresh() is called instead.
        refresh()
    }

    override fun onActionCancel() {
        // Only a real position is notified, which rebinds that row from its item; clearing it
        // afterwards stops a later cancel from touching a stale row.
        if (selectedActionPosition > RecyclerView.NO_POSITION) {
            // The empty check keeps the notification away from an adapter with no rows.
            if (requestAdapter.itemCount > 0)
                requestAdapter.notifyItemChanged(selectedActionPosition)
            selectedActionPosition = RecyclerView.NO_POSITION
        }
    }

    // To participant
    private fun NetworkingAgendaRequest.toNetworkingParticipant(): NetworkingParticipant {
        return NetworkingParticipant(this)
    }

    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()

    override fun scrollToTop() = recyclerView.scrollToTop()
}
