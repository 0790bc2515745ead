/*
 * Shows a registration order's summary as a list. When module content loads, the fragment parses
 * the order from the content JSON and configures the summary adapter with the main colour, a
 * header built from the steps and confirmation texts, and the order's tickets. It then attaches
 * the adapter and dismisses the loader. The adapter calls back into this fragment when a ticket is
 * selected, when a question action happens, and when the user returns to the registration page.
 * recyclerView must be set in initializeChildView before onModuleContentLoaded or the scroll
 * helpers run, since they all use it.
 */
package imagina.imaginaconnect.ui.module.registration

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrder
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationOrderSummaryAdapter
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationQuestionAdapter

/**
 * Fragment displaying the summary of a registration order.
 */
class RegistrationStepSummaryFragment : ChildModuleContentFragment(R.layout.fragment_registration_step_summary),
    OnItemSelectedListener<RegistrationOrderTicket>, RegistrationQuestionAdapter.OnActionPerformedListener {

    private lateinit var recyclerView : RecyclerView
    /**
     * Set only in onModuleContentLoaded; launchRegistrationPage reads it to get the registration
     * id.
     */
    private lateinit var registrationOrder: RegistrationOrder

    /**
     * Built lazily on first use, with this fragment serving as both the ticket-selection listener
     * and the question-action listener, plus the registration-page callback.
     */
    private val adapter : RegistrationOrderSummaryAdapter by lazy {
        RegistrationOrderSummaryAdapter(this, this, ::launchRegistrationPage)
    }

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_registration_step_summary_recycler)
        recyclerView.disableAnimation()
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        registrationOrder = RegistrationOrder.createFromJson(moduleContent.getContentJSONObject())
        adapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)
        adapter.headerEntity = (
            RegistrationOrderSummaryAdapter.RegistrationOrderSummaryHeader(
                registrationOrder.configurations.steps,
                registrationOrder.confirmationTitle,
                registrationOrder.confirmationContent
            )
        )
        adapter.submitHeaders(1)
        adapter.displayTicketForm = true
        adapter.submitList(registrationOrder.orderTickets)
        // The adapter is attached only after its colour, header, header count, form flag and list
        // have all been set.
        recyclerView.adapter = adapter
        dismissLoader()
    }

    /**
     * Launches fragment with main registration page
     */
    private fun launchRegistrationPage() {
        // Removes this summary first, then pushes the registration module, reusing the current
        // content's location id and customization.
        removeFragment()
        pushFragment(ModuleFragment.newInstance(
            registrationOrder.configurations.registrationId.toLong(), locationId = moduleContent.locationId.toLong(), customization =  moduleContent.customization
        ))
    }

    override fun onItemSelected(item: RegistrationOrderTicket, position: Int, type: Int) {
        // Type 0 opens the ticket's own module content through MainActivity; if the activity is
        // not a MainActivity, the safe cast yields null and nothing happens. Any type other than 0
        // or DOWNLOAD_TICKET_ACTION is ignored.
        when(type){
            0 -> {
                (activity as? MainActivity)?.pushFragment(
                    ModuleContentFragment.create(moduleContentId = item.id.toLong(), customization = moduleContent.customization, locationId = moduleContent.locationId.toLong()))
            }
            RegistrationOrderSummaryAdapter.DOWNLOAD_TICKET_ACTION -> {
                context?.let { safeContext ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.ticket.link))
                    // resolveActivity returns null when no installed app can view the link;
                    // checking first avoids calling startActivity with no handler and shows a long
                    // toast instead.
                    if (intent.resolveActivity(safeContext.packageManager) != null) {
                        safeContext.startActivity(intent)
                    } else {
                        Toast.makeText(safeContext, R.string.unsupported_action, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        // Only SeeMyFileAction is handled; every other action falls into the empty branch and does
        // nothing.
        when(action){
            is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction -> showFile(action.url)
            else -> {}
        }
    }

    private fun showFile(url: String?){
        // A null url, or a fragment with no attached activity, makes this method do nothing at
        // all.
        if (url != null) {
            activity?.let { safeActivity ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(safeActivity.packageManager) != null) {
                    safeActivity.startActivity(intent)
                } else {
                    Toast.makeText(safeActivity, "No activity can handle this !", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Both scroll helpers delegate to RecyclerView extensions, so they rely on initializeChildView
     * having already assigned recyclerView.
     */
    override fun scrollIsOnTop() = recyclerView.isScrollOnTop()

    override fun scrollToTop() {
        recyclerView.scrollToTop()    }

}
