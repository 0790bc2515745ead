/*
 * Shows the summary of a registration order as a list with a header and one row per ticket, and
 * sends taps on those rows to other screens or external apps. initializeViews binds the button and
 * the recycler, initializeListeners wires the button, and setupData parses the order from the
 * module content's JSON and fills the adapter. The parsed registrationOrder is shared state:
 * setupData must run before the button is tapped, because the button handler reads it to open the
 * registration module. The adapter calls back into onItemSelected and onActionPerformed, and the
 * main activity polls the two scroll methods.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationOrderSummaryAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationQuestionAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrder
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject

/**
 * Fragment displaying the registration order summary
 */
class RegistrationStepSummaryFragment : AbsModuleContentFragment, OnItemSelectedListener<RegistrationOrderTicket>, MainActivity.FragmentScrollListener, RegistrationQuestionAdapter.OnActionPerformedListener {

    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var recyclerView: RecyclerView

    /**
     * Built on first access, which happens in setupData. This fragment is passed for both
     * arguments, since it implements both OnItemSelectedListener and OnActionPerformedListener.
     */
    private val adapter: RegistrationOrderSummaryAdapter by lazy {
        RegistrationOrderSummaryAdapter(this, this)
    }

    /**
     * Assigned in setupData. Reading this lateinit property earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var registrationOrder: RegistrationOrder

    /**
     * The fragment framework needs this no-argument constructor to recreate the fragment; it
     * supplies only the layout.
     */
    constructor() : super(R.layout.fragment_registration_step_summary)

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_registration_step_summary, moduleContent, callback)

    override fun initializeViews(view: View) {
        btValidate = view.findViewById(R.id.fragment_registration_step_summary_bt_home)
        recyclerView = view.findViewById(R.id.fragment_registration_step_summary_recycler)
        recyclerView.disableAnimation()
    }

    override fun initializeListeners() {
        btValidate.setOnClickListener {
            launchRegistrationPage()
        }
    }

    override fun setupData() {
        // The order is parsed first because the header, the ticket list and the later navigation
        // all read from registrationOrder.
        registrationOrder = RegistrationOrder.createFromJson(moduleContent.getContentJSONObject())
        // The bottom offset is in pixels and comes from a dimension resource; toInt truncates, so
        // 72.6 becomes 72.
        adapter.setBottomOffset(resources.getDimension(R.dimen.last_row_item_fab).toInt())
        val headerEntity = RegistrationOrderSummaryAdapter.RegistrationOrderSummaryHeader(registrationOrder.configurations.steps, registrationOrder.confirmationTitle, registrationOrder.confirmationContent)
        adapter.setHeaderEntity(headerEntity)
        adapter.setHasHeader(true)
        adapter.setDisplayTicketForm(true)
        adapter.submitList(registrationOrder.orderTickets)
        // The adapter is attached only after the header, the flags and the list are set, so the
        // first layout already includes them.
        recyclerView.adapter = adapter
        // The loader is dismissed only once the data is in place. If parsing throws, this line is
        // not reached.
        dismissLoader()
    }

    /**
     * Launches the page with all the others registrations
     */
    private fun launchRegistrationPage() {
        (activity as? MainActivity)?.let {
            // We pop this one from the stack
            it.onBackPressed()
            // & Add the registration page on top of the stack.
            it.pushFragment(Tools.getCurrentContainer(it), ModuleFragment(registrationOrder.configurations.registrationId, moduleContent.locationId))
        }
    }

    /**
     * Called when an item is selected (on the recycler's items)
     */
    override fun onItemSelected(item: RegistrationOrderTicket, position: Int, type: Int) {
        // Type 0 pushes a ModuleContentFragment for the ticket's id, and type 1 opens the ticket
        // link. Any other type is ignored. Both branches do nothing when the fragment has no
        // MainActivity or no context.
        when (type) {
            // Open the ticket's content
            0 -> {
                (activity as? MainActivity)?.let {
                    it.pushFragment(
                        Tools.getCurrentContainer(it),
                        ModuleContentFragment(item.id, moduleContent.locationId)
                    )
                }
            }

            // Open the ticket's link
            1 -> {
                context?.let { ctx ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.ticket.link))
                    // resolveActivity confirms that some app can handle the view intent before it
                    // is started; otherwise a long toast is shown instead.
                    if (intent.resolveActivity(ctx.packageManager) != null) {
                        ctx.startActivity(intent)
                    } else {
                        Toast.makeText(ctx, R.string.unsupported_action, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        // Only SeeMyFileAction is handled; every other action is ignored.
        if (action is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction) {
            showFile(action.url)
        }
    }

    /**
     * Shows a file via a new activity
     */
    private fun showFile(url: String?) {
        // A null url does nothing and shows no message.
        if (url != null) {
            activity?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                if (intent.resolveActivity(it.packageManager) != null) {
                    it.startActivity(intent)
                } else {
                    Toast.makeText(it, "No activity can handle this !", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun scrollIsOnTop(): Boolean {
        // The main activity may call this before initializeViews has run. The guard then returns
        // false instead of touching the lateinit recycler.
        if (!this::recyclerView.isInitialized) return false
        // canScrollVertically(-1) is false when the list cannot move any further up, which means
        // it is at the top.
        return !recyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
