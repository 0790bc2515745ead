/*
 * Shows a registration module in one of three views picked from a button bar: a ticket form for a
 * new registration, a badge with a QR code, or the list of tickets already ordered. setupData
 * reads the module JSON into a Registration, shows the buttons its configuration allows, then
 * opens the view named by menuSelected through changeAction. changeAction resets the bar style and
 * screen brightness, then calls one perform method, which toggles views and binds the right
 * adapter. Ticket counts come back through onTicketChanged, which updates totals and limits.
 * validate checks entry codes, posts the tickets and, on success, opens the next step.
 * currentAction is the shared state that blocks repeat switches and decides brightness on resume
 * and which view the scroll queries check.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_registration

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageButton
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.stfalcon.frescoimageviewer.ImageViewer

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.RegistrationAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationOrderSummaryAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationQuestionAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.databinding.FragmentRegistrationBinding
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.content_type.Registration
import imagina.imaginaconnect.models.entities.content_type.RegistrationTicket
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.SystemBrightnessManager
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.appbarlayout.OnMoveListener
import imagina.imaginaconnect.ressources.localization.concatString
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ressources.ui.ButtonBarItem
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.hide
import imagina.imaginaconnect.ressources.show
import imagina.imaginaconnect.ressources.setVisibility

import kotlin.math.abs

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for both adapters, every button, the parent header's movement and the
 * activity's scroll queries, so all of them read and change the same registration and
 * currentAction state.
 */
class RegistrationFragment : AbsModuleFragment, RegistrationAdapter.OnRegistrationTicketChangedListener, View.OnClickListener, OnItemSelectedListener<RegistrationOrderTicket>, OnMoveListener,
        RegistrationQuestionAdapter.OnActionPerformedListener, MainActivity.FragmentScrollListener {

    constructor() : super(R.layout.fragment_registration)
    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_registration, module, callback)

    companion object {
        // menuSelected from the configuration is compared against these keys. Any other value
        // changes no view in changeAction, but the bar and brightness are still reset and the
        // value is stored.
        private const val SHOW_REGISTRATION_FORM_ACTION = "new_registration"
        private const val SHOW_BADGE_ACTION = "badge"
        private const val SHOW_ORDER_TICKETS_ACTION = "order_tickets"
    }

    private lateinit var binding: FragmentRegistrationBinding
    private lateinit var registration: Registration
    /**
     * Starts empty, so the first changeAction call from setupData runs whenever menuSelected
     * differs from it.
     */
    private var currentAction = ""
    private val registrationAdapter by lazy { RegistrationAdapter(this) }
    private val summaryAdapter by lazy { RegistrationOrderSummaryAdapter(this) }
    /**
     * The badge view raises brightness through this manager, and every other view, onPause and
     * onDestroy restore the earlier value.
     */
    private val systemBrightnessManager by lazy { SystemBrightnessManager(this) }

    override fun initializeViews(view: View) {
        // The header subscription added below is removed in onDestroy. Parents that are not a
        // ModuleFragment are skipped silently.
        binding = FragmentRegistrationBinding.bind(view)
        binding.fragmentRegistrationRecyclerView.disableAnimation()

        (parentFragment as? ModuleFragment)?.addOnMoveListener(this)
    }

    override fun initializeListeners() {
        binding.fragmentRegistrationRecyclerView.run {
            // The floating listener works on the button bar container, with maxRange set to one
            // default margin in pixels.
            addOnScrollListener(FloatingScrollListener(binding.fragmentRegistrationButtonBarContainer).apply {
                this.maxRange = resources.getDimension(R.dimen.default_margin).toInt()
            })
        }
        binding.fragmentRegistrationValidate.setOnClickListener(this)
        binding.fragmentRegistrationButtonBadge.setOnClickListener(this)
        binding.fragmentRegistrationButtonInscription.setOnClickListener(this)
        binding.fragmentRegistrationButtonMyTickets.setOnClickListener(this)
        // Tapping the QR code opens it full screen, separately from the three view buttons.
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCode.setOnClickListener(this)
    }

    override fun setupData() {
        (parentFragment as? ModuleFragment)?.let {
            // Places the validate button above the visible part of the header. A current scroll of
            // -1 uses the whole range. Otherwise, for example, with range 200 and scroll -50 the
            // margin is 150, and setValidateButtonMargin adds one default margin to that.
            setValidateButtonMargin(
                    if (it.moduleHeaderCurrentScroll == -1) it.moduleHeaderScrollRange
                    else it.moduleHeaderScrollRange - abs(it.moduleHeaderCurrentScroll)
            )
        }

        try {
            module.`object`.let {
                // The contents sit either at the top level when "result" is missing or null, or
                // under result.contents. A missing key on either path throws and goes to the catch
                // below.
                val json = if (it.isNull("result")) it.getJSONObject("contents") else it.getJSONObject("result").getJSONObject("contents")
                val registration = Registration.createFromJson(json)

                val showBadge = registration.configurations.isDisplayBadge
                showAction(showBadge, binding.fragmentRegistrationButtonBadge)

                val showOrderTickets = registration.configurations.isDisplayOrderTickets
                showAction(showOrderTickets, binding.fragmentRegistrationButtonMyTickets)

                val showRegistrationForm = registration.configurations.isDisplayNewRegistration
                showAction(showRegistrationForm, binding.fragmentRegistrationButtonInscription)

                // The field is assigned only after parsing and the button setup succeed. Methods
                // reached later through changeAction read it from here.
                this.registration = registration

                // The bar is shown only if at least one of the three actions is allowed.
                val hasActions = showBadge || showOrderTickets || showRegistrationForm
                binding.fragmentRegistrationButtonBarContainer.setVisibility(hasActions)
                if (hasActions) {
                    // The callback runs on every layout change of the bar, because the listener is
                    // never removed. Example: with a default margin of 16 px and a bar 56 px tall,
                    // the form gets 88, the summary 72 and the badge top margin 72.
                    getButtonBarContainerHeightAsync {
                        registrationAdapter.apply {
                            setFloatingViewHeight(resources.getDimension(R.dimen.default_margin).toInt() * 2 + it)
                            // Rebinds the first row so the new floating height takes effect. Empty
                            // adapters are skipped.
                            if (itemCount > 0) notifyItemChanged(0)
                        }
                        summaryAdapter.apply {
                            setFloatingViewHeight(resources.getDimension(R.dimen.default_margin).toInt() * 1 + it)
                            if (itemCount > 0) notifyItemChanged(0)
                        }
                        (binding.fragmentRegistrationBadgeScrollView.layoutParams as? MarginLayoutParams)?.let { lp ->
                            lp.topMargin = it + resources.getDimension(R.dimen.default_margin).toInt()
                        }
                    }
                } else registrationAdapter.setFloatingViewHeight(resources.getDimension(R.dimen.default_margin).toInt())

                // Opens the initial view. It must run after registration is assigned, because
                // every perform method reads it.
                changeAction(registration.configurations.menuSelected)
            }
        } catch (e: Exception) {
            // If parsing fails, no view is chosen and currentAction stays empty.
            e.printStackTrace()
            // Without parsed content the actions have nothing to show, so the bar is hidden.
            binding.fragmentRegistrationButtonBarContainer.hide()
            context?.let { Toast.makeText(it, "Unable to load the registration", Toast.LENGTH_LONG).show() }
        } finally {
            // Runs on both success and failure, so the loader never stays on screen after setup.
            dismissLoader()
        }
    }

    /**
     * Switching to the view already shown does nothing, so repeated taps on the same button do not
     * resubmit lists or restart brightness.
     */
    private fun changeAction(newAction: String) {
        if (newAction != currentAction) {
            binding.fragmentRegistrationRecyclerView.stopScroll()
            // Returns the bar to a flat, full-width, square white style before the new view is
            // shown.
            binding.fragmentRegistrationButtonBarContainer.apply {
                elevation = 0f
                (layoutParams as? MarginLayoutParams)?.let {
                    it.setMarginStart(0)
                    it.setMarginEnd(0)
                    layoutParams = it
                }
                Tools.roundBackgroundCorner(this, Color.WHITE, 0f)
            }

            // Restores brightness before dispatching, so leaving the badge dims the screen again.
            // performBadgeActionClick raises it back when the badge is chosen.
            systemBrightnessManager.resetToPreviousBrightnessValue(false)

            when (newAction) {
                SHOW_REGISTRATION_FORM_ACTION -> performNewRegistrationClick()
                SHOW_BADGE_ACTION -> performBadgeActionClick()
                SHOW_ORDER_TICKETS_ACTION -> performShowOrderTicketsClick()
            }

            // Stored after dispatch, so a view method that reads currentAction during the switch
            // still sees the old value.
            currentAction = newAction
        }
    }

    /**
     * The badge view replaces the list and the validate button with the scroll view, binds the
     * badge fields, and then raises brightness to maximum.
     */
    private fun performBadgeActionClick() {
        binding.fragmentRegistrationRecyclerView.hide()
        binding.fragmentRegistrationValidate.hide()

        binding.fragmentRegistrationBadgeScrollView.show()
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeTitle.text = registration.badgeAction.title

        // The same data string is used again as the single image for the full-screen viewer.
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCode.setImageUrl(registration.badgeAction.data)

        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeUserTitle.text = concatString(registration.badgeAction.firstName, registration.badgeAction.lastName)
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeMail.text = registration.badgeAction.mail
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCodeValue.text = registration.badgeAction.value.toString()

        systemBrightnessManager.setMaxBrightnessValue(true)

        selectButton(SHOW_BADGE_ACTION)
    }

    /**
     * Reuses the shared recycler view with the summary adapter and hides the validate button,
     * since there is nothing to submit here.
     */
    private fun performShowOrderTicketsClick() {
        binding.fragmentRegistrationValidate.hide()
        binding.fragmentRegistrationBadgeScrollView.hide()

        binding.fragmentRegistrationRecyclerView.run {
            adapter = summaryAdapter.apply {
                submitList(registration.showOrderTicketsAction.data)
            }
            show()
        }
        // Keeps the bar drawn above the recycler view that was just shown.
        binding.fragmentRegistrationButtonBarContainer.bringToFront()
        selectButton(SHOW_ORDER_TICKETS_ACTION)
    }

    private fun performNewRegistrationClick() {
        // Each category is followed by its tickets in the flat list
        val data = mutableListOf<RegistrationAdapter.RegistrationItemType>().apply {
            registration.newRegistrationAction.data.forEach {
                add(it)
                addAll(it.tickets)
            }
        }
        binding.fragmentRegistrationRecyclerView.run {
            adapter = registrationAdapter.apply {
                setSteps(registration.newRegistrationAction.configurations.steps)
                setDescription(registration.newRegistrationAction.description)
                // The header is always shown. The footer appears only when there is at least one
                // row.
                setHasHeader(true)
                setHasFooter(data.isNotEmpty())

                submitList(data)
            }
            show()
        }
        binding.fragmentRegistrationBadgeScrollView.hide()
        binding.fragmentRegistrationValidate.show()
        binding.fragmentRegistrationButtonBarContainer.bringToFront()
        selectButton(SHOW_REGISTRATION_FORM_ACTION)
    }

    /**
     * Tints all three buttons gray and then tints the one for the action blue. Without a context
     * nothing changes, and an unknown action leaves all three gray.
     */
    private fun selectButton(action: String) {
        context?.let {
            val disabledColor = ContextCompat.getColor(it, R.color.colorMediumGray)
            val enabledColor = ContextCompat.getColor(it, R.color.colorBlueMedium)

            binding.fragmentRegistrationButtonBadge.changeButtonColor(disabledColor)
            binding.fragmentRegistrationButtonMyTickets.changeButtonColor(disabledColor)
            binding.fragmentRegistrationButtonInscription.changeButtonColor(disabledColor)

            when (action) {
                SHOW_BADGE_ACTION -> binding.fragmentRegistrationButtonBadge.changeButtonColor(enabledColor)
                SHOW_ORDER_TICKETS_ACTION -> binding.fragmentRegistrationButtonMyTickets.changeButtonColor(enabledColor)
                SHOW_REGISTRATION_FORM_ACTION -> binding.fragmentRegistrationButtonInscription.changeButtonColor(enabledColor)
            }
        }
    }

    private fun ButtonBarItem.changeButtonColor(@ColorInt color: Int) {
        setImageTint(color)
        setTextColor(color)
    }

    /**
     * Each call adds one more layout listener. The callback gets the bar's new height after each
     * layout pass.
     */
    private fun getButtonBarContainerHeightAsync(callback: (Int) -> Unit) {
        binding.fragmentRegistrationButtonBarContainer.addOnLayoutChangeListener(View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            callback(v.height)
        })
    }

    override fun onTicketChanged(ticket: RegistrationTicket, position: Int) {
        // The total is the sum of counts over every ticket in every category. Example: counts 2, 0
        // and 3 give 5.
        val total = registration.newRegistrationAction.data.flatMap { it.tickets }.sumOf { it.count }
        // The adapter is refreshed only when the total actually changes. The validate button below
        // is updated on every call.
        if (total != registrationAdapter.total) {
            registrationAdapter.total = total
            // A limit of zero or less means no limit, so only the footer is refreshed. With limit
            // 5 and total 5, totalLimitReached becomes true and every ticket gets canSelectMore
            // false. That needs a full refresh, because all ticket rows change.
            if (registration.newRegistrationAction.configurations.limitTotal > 0) {
                registrationAdapter.totalLimitReached = (total >= registration.newRegistrationAction.configurations.limitTotal)
                registrationAdapter.dataSet.filterIsInstance<RegistrationTicket>().forEach {
                    it.canSelectMore = total < registration.newRegistrationAction.configurations.limitTotal
                }
                registrationAdapter.notifyDataSetChanged()
            } else registrationAdapter.notifyFooterChanged()
        }

        // Submitting is possible only when at least one ticket is chosen.
        binding.fragmentRegistrationValidate.isEnabled = total > 0
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_registration_button_badge -> changeAction(SHOW_BADGE_ACTION)
            R.id.fragment_registration_button_my_tickets -> changeAction(SHOW_ORDER_TICKETS_ACTION)
            R.id.fragment_registration_button_inscription -> changeAction(SHOW_REGISTRATION_FORM_ACTION)

            R.id.fragment_registration_badge_qr_code -> showBadgeFullscreen()

            R.id.fragment_registration_validate -> validate()
        }
    }

    /**
     * Shows the badge image alone, with zoom off on black, in a gallery overlay whose close button
     * dismisses the dialog.
     */
    private fun showBadgeFullscreen() {
        context?.let {
            val overlayView = layoutInflater.inflate(R.layout.gallery_picture_item, null, false)
            val dialog = ImageViewer.Builder(it, mutableListOf(registration.badgeAction.data))
                    .allowZooming(false).setOverlayView(overlayView)
                    .setBackgroundColor(Color.BLACK).show()

            overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_close).setOnClickListener {
                dialog.onDismiss()
            }
        }
    }

    /**
     * Nothing is sent if any chosen ticket has a wrong code. The button animation starts only
     * after the local check passes.
     */
    private fun validate() {
        if (performValidation()) {
            binding.fragmentRegistrationValidate.startAnimation()

            // The payload is the prepareData JSON as a string, sent for the current step id.
            SynchronizationWebServices.sendRegistrationStepData(context, registration.newRegistrationAction.configurations.currentStepId, prepareData().toString(), 0, object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        response.body()?.let {
                            val json = org.json.JSONObject(it.string())
                            // On success with a result, the activity's back handling runs first
                            // and then the next step is pushed. It gets nextStepId, the module's
                            // location and order_id, which optInt turns into 0 when missing.
                            if (json.optInt("success") == 1) {
                                json.optJSONObject("result")?.let { result ->
                                    (activity as? MainActivity)?.let { parent ->
                                        parent.onBackPressed()
                                        parent.pushFragment(Tools.getCurrentContainer(parent), ModuleContentFragment(registration.newRegistrationAction.configurations.nextStepId, module.locationId, result.optInt("order_id")))
                                    }
                                }
                            } else {
                                // Of the failure answers, only an unavailable_ticket error is
                                // acted on: the content is refreshed and the server message shown
                                // in red. Other errors only stop the animation.
                                json.optJSONObject("result")?.let { result ->
                                    if (result.optString("error_type") == "unavailable_ticket") {
                                        val message = result.optString("message")
                                        activity?.let { attachedActivity ->
                                            refresh()
                                            (attachedActivity as? ToastMessageManager)?.show(ToastMessage.create(message, ContextCompat.getColor(attachedActivity, R.color.colorRedRefused)))
                                        }
                                    }
                                }
                            }

                            resetAnimation()
                        }

                    } catch (e: Exception) {

                    } finally {
                        // Runs even when reading the body throws or the body is null, so the
                        // button never stays animating. On the normal path it also runs once more
                        // after the call above.
                        resetAnimation()
                    }
                }

                // A network failure only stops the animation, with no message to the user.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    resetAnimation()
                }
            })
        }
    }

    /**
     * Checks every ticket rather than stopping at the first failure, so every wrong row is marked
     * at once.
     */
    private fun performValidation(): Boolean {
        var valid = true
        registration.newRegistrationAction.data.forEach {
            it.tickets.forEach { ticket ->
                if (ticket.hasValidationCode() && ticket.count > 0 && ticket.enteredCode != ticket.code) {
                    val indexOf = registrationAdapter.indexOf(ticket)
                    ticket.isValid = false

                    // The index is bounded to the rows the adapter holds before it is mapped
                    // through getRealPosition and notified.
                    if (indexOf > 0 && indexOf < registrationAdapter.itemCount) registrationAdapter.notifyItemChanged(registrationAdapter.getRealPosition(indexOf))

                    valid = false

                } else if (!ticket.isValid) {
                    ticket.isValid = true
                    val indexOf = registrationAdapter.indexOf(ticket)
                    if (indexOf > 0 && indexOf < registrationAdapter.itemCount) registrationAdapter.notifyItemChanged(registrationAdapter.getRealPosition(indexOf))
                }
            }
        }

        return valid
    }

    /**
     * Every ticket is sent, including those with count 0, as an object of id, count and entered
     * code inside the "tickets" array.
     */
    private fun prepareData(): JSONObject = JSONObject().apply {
        put("tickets", JSONArray().apply {
            registration.newRegistrationAction.data.forEach {
                it.tickets.forEach { ticket ->
                    put(JSONObject().apply {
                        put("id", ticket.id)
                        put("count", ticket.count)
                        put("code", ticket.enteredCode)
                    })
                }
            }
        })
    }

    private fun resetAnimation() {
        binding.fragmentRegistrationValidate.resetAnimation()
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the bar.
     */
    private fun showAction(show: Boolean, view: View) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(item: RegistrationOrderTicket, position: Int, type: Int) {
        // Type 0 opens the order's detail as module content. Type 1 opens the ticket link in
        // another app, or shows a toast when no app can handle it.
        when (type) {
            0 -> (activity as? MainActivity)?.let {
                it.pushFragment(Tools.getCurrentContainer(it), ModuleContentFragment(item.id, module.locationId))
            }
            1 -> {
                context?.let { searchContext ->
                    Intent(Intent.ACTION_VIEW, Uri.parse(item.ticket.link)).let {
                        if (it.resolveActivity(searchContext.packageManager) != null) {
                            searchContext.startActivity(it)
                        } else Toast.makeText(searchContext, R.string.unsupported_action, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Tracks the header as it collapses. Example: with range 200 and offset -80 the margin becomes
     * 120 plus one default margin.
     */
    override fun onMove(totalRange: Int, offset: Int) {
        setValidateButtonMargin(totalRange - abs(offset))
    }

    private fun setValidateButtonMargin(margin: Int) {
        binding.fragmentRegistrationValidate.apply {
            (layoutParams as? MarginLayoutParams)?.let {
                it.bottomMargin = margin + resources.getDimension(R.dimen.default_margin).toInt()
                // The params are assigned back so the view lays out again with the new margin.
                layoutParams = it
            }
        }
    }

    /**
     * Only the see-my-file action is handled. It opens the file URL outside the app.
     */
    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        when (action) {
            is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction -> showFile(action.url)
        }
    }

    /**
     * A null URL is ignored. Without an app that can handle the URL, a short toast is shown
     * instead.
     */
    private fun showFile(url: String?) {
        url?.let {
            activity?.let { activity ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
                else Toast.makeText(activity, "No activity can handle this !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Brightness is raised again only while the badge is the current view, matching the reset
        // in onPause.
        if (currentAction == SHOW_BADGE_ACTION) systemBrightnessManager.setMaxBrightnessValue(true)
    }

    override fun onPause() {
        super.onPause()

        systemBrightnessManager.resetToPreviousBrightnessValue(false)
    }

    /**
     * Stops header updates and restores brightness, even if onPause already did so.
     */
    override fun onDestroy() {
        super.onDestroy()

        (parentFragment as? ModuleFragment)?.removeOnMoveListener(this)
        systemBrightnessManager.resetToPreviousBrightnessValue(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards the request code so the brightness manager can act on results of its own
        // requests.
        systemBrightnessManager.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        systemBrightnessManager.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun scrollIsOnTop(): Boolean {
        // Before the views are bound, this never reports being at the top.
        if (!::binding.isInitialized) return false
        // canScrollVertically(-1) is false when no upward scroll remains. The badge view checks
        // its scroll view, and the other views check the shared recycler view.
        return if (currentAction == SHOW_BADGE_ACTION) !binding.fragmentRegistrationBadgeScrollView.canScrollVertically(-1)
        else !binding.fragmentRegistrationRecyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        // Resets whichever container the current view uses, matching the check in scrollIsOnTop.
        if (currentAction == SHOW_BADGE_ACTION) binding.fragmentRegistrationBadgeScrollView.scrollTo(0, 0)
        else binding.fragmentRegistrationRecyclerView.scrollToPosition(0)
    }
}
