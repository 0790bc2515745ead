/*
 * Shows a registration step where the user picks ticket counts in several categories, then posts
 * that choice to the server and opens the next step. setupData parses the module content into
 * registrationStepCategory and gives the adapter a flat list of categories, each followed by its
 * tickets. onTicketChanged, called back by the adapter, recomputes the running total, the limit
 * flags and whether the validate button is enabled. Tapping validate checks every ticket, builds
 * the JSON payload and sends it with the order id. registrationStepCategory is lateinit, so
 * setupData must run before the button handler or ticket callbacks read it.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.RegistrationAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.content_type.RegistrationTicket
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationStepCategory
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationStepCategoryFragment : AbsModuleContentFragment, RegistrationAdapter.OnRegistrationTicketChangedListener, MainActivity.FragmentScrollListener {

    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var recyclerView: RecyclerView

    private lateinit var registrationStepCategory: RegistrationStepCategory

    /**
     * Created on first use with this fragment as its ticket-change listener, so count edits in any
     * row come back through onTicketChanged.
     */
    private val adapter: RegistrationAdapter by lazy { RegistrationAdapter(this) }

    /**
     * The no-argument constructor leaves the module content and callback to the superclass
     * defaults.
     */
    constructor() : super(R.layout.fragment_registration_step_category) {}
    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_registration_step_category, moduleContent, callback) {}

    override fun initializeViews(view: View) {
        btValidate = view.findViewById<ImaginaCircularButton>(R.id.fragment_registration_step_category_validate)

        recyclerView = view.findViewById<RecyclerView>(R.id.fragment_registration_step_category_recycler)

        // Row animations are turned off, which avoids visible flicker from the frequent
        // notifyItemChanged and notifyDataSetChanged calls below.
        recyclerView.disableAnimation()
    }

    override fun initializeListeners() {
        btValidate.setOnClickListener { sendData() }
    }

    /**
     * Nothing is sent unless every ticket passes validation; the button animates while the request
     * is pending.
     */
    private fun sendData() {
        if (performValidation()) {

            btValidate.startAnimation()

            // The payload is sent as a JSON string, and the order id is also passed on its own
            // next to the one inside the payload.
            SynchronizationWebServices.sendRegistrationStepData(context, moduleContent.id, prepareData().toString(), registrationStepCategory.configurations.orderId,
                    object : Callback<ResponseBody> {

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            try {
                                response.body()?.let {

                                    val jsonObject = JSONObject(it.string())
                                    // Only a success value of exactly 1 advances; a missing key
                                    // reads as 0 and takes the error branch.
                                    if (jsonObject.optInt("success") == 1) {
                                        (activity as? MainActivity)?.let {

                                            // The current step is popped first, so the next step's
                                            // content replaces this screen on the back stack
                                            // instead of sitting above it.
                                            it.onBackPressed()
                                            it.pushFragment(Tools.getCurrentContainer(it), ModuleContentFragment(registrationStepCategory.configurations.nextStepId, moduleContent.locationId, registrationStepCategory.configurations.orderId))
                                        }
                                    } else {
                                        jsonObject.optJSONObject("result")?.let {

                                            // Only the unavailable_ticket error gets feedback: the
                                            // step is reloaded to show current availability and
                                            // the server's message appears in a red toast. Other
                                            // errors just stop the animation.
                                            if(it.optString("error_type") == "unavailable_ticket") {
                                                val message = it.optString("message")

                                                activity?.let { activity ->
                                                    refresh()

                                                    (activity as? ToastMessageManager)?.show(ToastMessage.create(message, ContextCompat.getColor(activity, R.color.colorRedRefused)))
                                                }
                                            }
                                        }
                                        resetAnimation()
                                    }

                                } ?: resetAnimation()
                            } catch (exception: Exception) {

                            } finally {

                                // Runs after success, error or a parse exception, so the button
                                // never stays in its loading state.
                                resetAnimation()
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            resetAnimation()
                        }
                    })
        }
    }

    /**
     * Every ticket is checked, with no early exit, so all invalid rows are marked in one pass
     * instead of only the first.
     */
    private fun performValidation() : Boolean {
        var allValid = true

        registrationStepCategory.categories.forEach {
            it.tickets.forEach {
                if(!it.performValidation()) {
                    allValid = false
                    it.isValid = false
                    notifyTicketChanged(it)
                }else if(!it.isValid){
                    it.isValid = true
                    notifyTicketChanged(it)
                }
            }
        }

        return allValid
    }

    private fun notifyTicketChanged(ticket: RegistrationTicket) {
        val index = adapter.indexOf(ticket)

        // indexOf can return a position outside the list, such as -1 for a ticket not found, so
        // only valid positions are redrawn.
        if(index in 0 until adapter.itemCount) {
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Builds, for example, {"registration_id":…, "order_id":…,
     * "tickets":[{"id":…,"count":2,"code":…}, …]} with one entry per ticket in every category,
     * including tickets with a count of zero.
     */
    private fun prepareData(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("registration_id", registrationStepCategory.configurations.registrationId)
        jsonObject.put("order_id", registrationStepCategory.configurations.orderId)

        val jsonArray = JSONArray()

        registrationStepCategory.categories.forEach {
            it.tickets.forEach {
                jsonArray.put(JSONObject().apply {
                    put("id", it.id)
                    put("count", it.count)
                    put("code", it.enteredCode)
                })
            }
        }

        jsonObject.put("tickets", jsonArray)

        return jsonObject
    }

    private fun resetAnimation() {
        btValidate.resetAnimation()
    }

    override fun setupData() {
        registrationStepCategory = RegistrationStepCategory.createFromJson(moduleContent.getContentJSONObject())

        // A required step starts disabled until a count is selected; onTicketChanged later updates
        // this.
        btValidate.isEnabled = !registrationStepCategory.configurations.stepRequired

        // A category A with tickets t1 and t2, then B with t3, gives [A, t1, t2, B, t3], so each
        // header sits above its tickets.
        val data = ArrayList<RegistrationAdapter.RegistrationItemType>().apply {
            registrationStepCategory.categories.forEach {
                add(it)
                addAll(it.tickets)
            }
        }

        with(adapter) {
            setSteps(registrationStepCategory.configurations.breadcrumbSteps)
            setDescription(registrationStepCategory.description)
            setHasHeader(true)
            // The footer that shows the total is only added when there is at least one row.
            setHasFooter(!data.isEmpty())
            setFloatingViewHeight(resources.getDimension(R.dimen.default_margin).toInt())
            submitList(data)
        }

        recyclerView.adapter = adapter

        dismissLoader()
    }

    /**
     * The total is summed across all categories, not only the changed ticket. For example, counts
     * 2 and 3 give 5.
     */
    override fun onTicketChanged(ticket: RegistrationTicket, position: Int) {

        var total = 0

        registrationStepCategory.categories.forEach {
            it.tickets.forEach {
                total += it.count
            }
        }

        // Rows are redrawn only when the total actually moves, which skips refreshes for changes
        // that leave the sum the same.
        if(total != adapter.total) {
            adapter.setTotal(total)

            // With limitTotal 5 and a total of 5, the limit is reached and every ticket gets
            // canSelectMore false, so the whole list is redrawn. A limit of 0 or less means no
            // limit, and only the footer total changes.
            if(registrationStepCategory.configurations.limitTotal > 0) {
                adapter.setTotalLimitReached(total >= registrationStepCategory.configurations.limitTotal)

                adapter.dataSet.filterIsInstance<RegistrationTicket>().forEach {
                    it.canSelectMore = total < registrationStepCategory.configurations.limitTotal
                }

                adapter.notifyDataSetChanged()
            }else {
                adapter.notifyFooterChanged()
            }
        }

        // This runs after every ticket change. A required step needs a selected count to enable
        // validation, while an optional step stays enabled.
        btValidate.isEnabled = total > 0 || !registrationStepCategory.configurations.stepRequired
    }

    /**
     * Before initializeViews has set recyclerView, this reports not at top instead of reading the
     * uninitialized view.
     */
    override fun scrollIsOnTop() = if(::recyclerView.isInitialized) !recyclerView.canScrollVertically(-1) else false

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
