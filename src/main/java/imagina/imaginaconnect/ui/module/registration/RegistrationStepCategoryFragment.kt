/*
 * Shows one registration step in which the user picks ticket counts per category, then posts that
 * selection. When module content arrives, onModuleContentLoaded parses it into
 * registrationStepCategory and fills the adapter with each category followed by its tickets. Each
 * ticket edit comes back through onTicketChanged, which recomputes the total, applies any total
 * limit and enables or disables the validate button. Pressing validate runs performValidation,
 * then sendData posts the JSON from prepareData and, on success, removes this fragment and pushes
 * the next step. Because registrationStepCategory is lateinit, the button and the ticket callbacks
 * rely on content having loaded first.
 */
package imagina.imaginaconnect.ui.module.registration

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationStepCategory
import imagina.imaginaconnect.models.entities.module.registration.RegistrationTicket
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationStepCategoryFragment : ChildModuleContentFragment(R.layout.fragment_registration_step_category),
    RegistrationAdapter.OnRegistrationTicketChangedListener,
    MainActivity.FragmentScrollListener {

    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only in onModuleContentLoaded; sendData, performValidation, prepareData and
     * onTicketChanged all read it without a check.
     */
    private lateinit var registrationStepCategory: RegistrationStepCategory

    /**
     * Built once on first use, with this fragment as the ticket listener, and reused for every
     * later content load.
     */
    private val adapter: RegistrationAdapter by lazy { RegistrationAdapter(this, {}) }

    override fun initializeChildView(view: View) {
        btValidate = view.findViewById(R.id.fragment_registration_step_category_validate)
        recyclerView = view.findViewById(R.id.fragment_registration_step_category_recycler)
        recyclerView.disableAnimation()
        btValidate.setOnClickListener { sendData() }
    }

    /**
     * Nothing is sent when validation fails; by then performValidation has already marked and
     * redrawn the failing tickets.
     */
    private fun sendData() {
        if (performValidation()) {
            btValidate.startAnimation()
            SynchronizationWebServices.sendRegistrationStepData(
                context,
                moduleContent.id,
                prepareData().toString(),
                registrationStepCategory.configurations.orderId,
                object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            // A null body skips the block and falls through to the trailing
                            // resetAnimation.
                            response.body()?.run {
                                val json = JSONObject(string())
                                // On success the next step is opened using the configured next
                                // step id, this content's location and the order id as secondary
                                // item, all converted to Long.
                                if (json.optInt("success") == 1) {
                                    removeFragment()
                                    pushFragment(
                                        ModuleContentFragment.create(
                                            moduleContentId = registrationStepCategory.configurations.nextStepId.toLong(),
                                            locationId = moduleContent.locationId.toLong(),
                                            secondaryItemId = registrationStepCategory.configurations.orderId.toLong()
                                        )
                                    )
                                } else {
                                    // Only the "unavailable_ticket" error type reloads the content
                                    // and shows its message; any other failure just stops the
                                    // button animation.
                                    json.optJSONObject("result")?.let {
                                        if (it.optString("error_type") == "unavailable_ticket") {
                                            val message = it.optString("message")
                                            activity?.run {
                                                refresh()
                                                // The toast appears only when the hosting activity
                                                // implements ToastMessageManager; the refresh
                                                // happens either way.
                                                if (this is ToastMessageManager) {
                                                    show(
                                                        ToastMessage.create(
                                                            message,
                                                            ContextCompat.getColor(this, R.color.colorRedRefused)
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    resetAnimation()
                                }
                            } ?: resetAnimation()
                        } catch (e: Exception) {
                        } finally {
                            // The finally block runs on every path, so the button stops animating
                            // even when parsing the body throws.
                            resetAnimation()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        resetAnimation()
                    }
                }
            )
        }
    }

    /**
     * Every ticket is checked instead of stopping at the first failure, so all invalid tickets get
     * marked at once. A row is redrawn only when its flag flips: a ticket that was invalid and now
     * passes goes back to valid, while one that passed before and still passes is left alone.
     */
    private fun performValidation(): Boolean {
        var valid = true
        registrationStepCategory.categories.forEach { category ->
            category.tickets.forEach { ticket ->
                if (!ticket.performValidation()) {
                    ticket.isValid = false
                    notifyTicketChanged(ticket)
                    valid = false
                } else if (!ticket.isValid) {
                    ticket.isValid = true
                    notifyTicketChanged(ticket)
                }
            }
        }
        return valid
    }

    private fun notifyTicketChanged(ticket: RegistrationTicket) {
        // Rows are redrawn only when the ticket is found at a position inside the adapter's item
        // count.
        adapter.indexOf(ticket).takeIf { it >= 0 && it < adapter.itemCount }?.apply { adapter.notifyItemChanged(
            this
        ) }
    }

    /**
     * Produces {"registration_id", "order_id", "tickets": [{"id", "count", "code"}, …]}, listing
     * every ticket of every category, including those with a count of zero.
     */
    private fun prepareData(): JSONObject =
        JSONObject().apply {
            put("registration_id", registrationStepCategory.configurations.registrationId)
            put("order_id", registrationStepCategory.configurations.orderId)
            val jsonArray = JSONArray()
            registrationStepCategory.categories.forEach { category ->
                category.tickets.forEach { ticket ->
                    val json = JSONObject()
                    json.put("id", ticket.id)
                    json.put("count", ticket.count)
                    json.put("code", ticket.enteredCode)
                    jsonArray.put(json)
                }
            }
            put("tickets", jsonArray)
        }

    private fun resetAnimation() {
        btValidate.resetAnimation()
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        registrationStepCategory = RegistrationStepCategory.createFromJson(moduleContent.getContentJSONObject())
        // A required step starts disabled and stays so until onTicketChanged finds a total above
        // zero.
        btValidate.isEnabled = registrationStepCategory.configurations.stepRequired.not()
        adapter.run {
            // Rows are flattened as each category followed by its tickets, so two categories
            // holding 2 and 1 tickets give 5 items.
            val items = ArrayList<RegistrationAdapter.RegistrationItemType>()
            registrationStepCategory.categories.forEach { category ->
                items.add(category)
                items.addAll(category.tickets)
            }
            steps = registrationStepCategory.configurations.breadcrumbSteps
            description = registrationStepCategory.description
            // One header row always, and a single footer only when there is at least one item.
            submitHeaders(1)
            items.isEmpty().not().let { submitFooters(if (it) 1 else 0) }
            floatingViewHeight = resources.getDimension(R.dimen.default_margin).toInt()
            submitList(items)
        }
        // The adapter is attached only after its data is submitted, and then the loader is
        // dismissed.
        recyclerView.adapter = adapter
        dismissLoader()
    }

    override fun onTicketChanged(ticket: RegistrationTicket, position: Int) {
        // Sums counts across all categories, so ticket counts 2, 1 and 0 give a total of 3.
        val total = registrationStepCategory.categories.sumOf {
            it.tickets.sumOf {
                it.count
            }
        }
        // Adapter state is touched only when the total actually changed; the button state below is
        // updated on every call.
        if (total != adapter.total) {
            adapter.total = total
            // A limitTotal of zero or less means no limit, so only the footer is refreshed. With a
            // limit of 4, a total of 3 leaves canSelectMore true on every ticket, while a total of
            // 4 marks the limit reached and sets it false everywhere. That is why the whole list
            // is redrawn in this branch.
            if (registrationStepCategory.configurations.limitTotal > 0) {
                adapter.isTotalLimitReached = total >= registrationStepCategory.configurations.limitTotal
                adapter.getItems { it is RegistrationTicket }.forEach {
                    it as RegistrationTicket
                    it.canSelectMore = total < registrationStepCategory.configurations.limitTotal
                }
                adapter.notifyDataSetChanged()
            } else {
                adapter.notifyFooterChanged()
            }
        }
        // A required step needs at least one selected ticket, while an optional step stays enabled.
        btValidate.isEnabled = total > 0 || registrationStepCategory.configurations.stepRequired.not()
    }

    /**
     * Scroll queries from the activity are passed straight to the recycler view.
     */
    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }
}
