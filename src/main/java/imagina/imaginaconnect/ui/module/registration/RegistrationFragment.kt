/*
 * Shows a registration module as one of three views picked from a bottom button bar: a badge with
 * a QR code, a list of the user's order tickets, or a ticket registration form. onModuleLoaded
 * parses the module content into a Registration, shows only the configured buttons, pads the
 * content by the bar's measured height, and opens the configured starting view through
 * changeAction. changeAction is the single switch point: it resets screen brightness, fills one
 * view and records currentAction, which later drives brightness on resume and the scroll checks.
 * The form adapter reports ticket changes back for totals and limits, and a successful submit, a
 * ticket delete or an edit result each end in refresh.
 */
package imagina.imaginaconnect.ui.module.registration

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.stfalcon.frescoimageviewer.ImageViewer

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentRegistrationBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.registration.Registration
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.RegistrationTicket
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.SystemBrightnessManager
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.hide
import imagina.imaginaconnect.ressources.localization.concatString
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.show
import imagina.imaginaconnect.ressources.ui.ButtonBarItem
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationOrderSummaryAdapter
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationQuestionAdapter

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is itself the listener for the bar buttons, the form adapter's ticket changes, the
 * summary rows and the question actions, and it passes itself into both adapters.
 */
class RegistrationFragment :
    ChildModuleFragment(R.layout.fragment_registration),
    RegistrationAdapter.OnRegistrationTicketChangedListener,
    View.OnClickListener,
    OnItemSelectedListener<RegistrationOrderTicket>,
    RegistrationQuestionAdapter.OnActionPerformedListener {

    /**
     * Action keys compared against configurations.menuSelected and the bar clicks; a key matching
     * none of them switches no view but is still stored as currentAction.
     */
    companion object {
        private const val SHOW_BADGE_ACTION = "badge"
        private const val SHOW_ORDER_TICKETS_ACTION = "order_tickets"
        private const val SHOW_REGISTRATION_FORM_ACTION = "new_registration"
    }

    private lateinit var binding: FragmentRegistrationBinding
    private lateinit var registration: Registration
    /**
     * Starts empty, so it never equals a real action and the first switch always runs. Every value
     * other than the badge key makes the scroll methods use the recycler view.
     */
    private var currentAction = ""
    /**
     * Lazy, so built on first use after the view exists; it gets validate as a function value
     * rather than the fragment's reference to it.
     */
    private val registrationAdapter by lazy { RegistrationAdapter(this, ::validate) }
    private val summaryAdapter by lazy { RegistrationOrderSummaryAdapter(this, this, {}) }
    /**
     * Also receives the activity and permission results forwarded at the end of the class.
     */
    private val systemBrightnessManager by lazy { SystemBrightnessManager(this) }

    override fun getFragmentResultRequestKey() = "on_ticket_edited_result"

    /**
     * The result bundle is ignored; only the request key is checked before calling refresh.
     */
    override fun getFragmentResultListener(): (String, Bundle) -> Unit = { requestKey: String, _: Bundle ->
        if (requestKey == getFragmentResultRequestKey()) {
            refresh()
        }
    }

    /**
     * Raising the elevation while the header is collapsed makes the bar cast a shadow over the
     * scrolled content.
     */
    override fun onHeaderCollapsed() {
        super.onHeaderCollapsed()
        binding.fragmentRegistrationButtonBarContainer.elevation = getDimension(R.dimen.floating_view_elevation)
    }

    /**
     * Back to the ordinary card elevation once the header is expanded again.
     */
    override fun onHeaderExpanded() {
        super.onHeaderExpanded()
        binding.fragmentRegistrationButtonBarContainer.elevation = getDimension(R.dimen.cardview_default_elevation)
    }

    /**
     * All four click targets route to onClick, which tells them apart by view id.
     */
    override fun initializeChildView(view: View) {
        binding = FragmentRegistrationBinding.bind(view)
        binding.fragmentRegistrationRecyclerView.disableAnimation()
        binding.fragmentRegistrationButtonBarContainer.applyCardBackground()
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCodeContainer.applyCardBackground()
        binding.fragmentRegistrationButtonBadge.setOnClickListener(this)
        binding.fragmentRegistrationButtonInscription.setOnClickListener(this)
        binding.fragmentRegistrationButtonMyTickets.setOnClickListener(this)
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCode.setOnClickListener(this)
    }

    /**
     * Order matters: the summary data is cleared before parsing, so a failed parse leaves no old
     * order tickets, and this.registration is set only after createFromJson succeeds, so on
     * failure the field keeps its earlier value or stays uninitialized.
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        try {
            summaryAdapter.clearDataSet()
            summaryAdapter.mainColor = Customization.parseColor(module.customization.mainColor)
            val registration = Registration.createFromJson(module.getContentJSONObject())
            //region Show actions
            showAction(registration.configurations.isDisplayBadge, binding.fragmentRegistrationButtonBadge)
            showAction(registration.configurations.isDisplayOrderTickets, binding.fragmentRegistrationButtonMyTickets)
            showAction(registration.configurations.isDisplayNewRegistration, binding.fragmentRegistrationButtonInscription)
            //endregion
            this.registration = registration
            // False when no button is configured, which hides the whole bar.
            val displayActions =
                registration.configurations.isDisplayBadge || registration.configurations.isDisplayOrderTickets || registration.configurations.isDisplayNewRegistration
            binding.fragmentRegistrationButtonBarContainer.setVisibility(displayActions)
            if (displayActions) {
                // The height arrives only after the bar's next layout. With spacing_large at 16 px
                // and a 56 px bar, the form padding becomes 16 × 2 + 56 = 88, the summary padding
                // 16 + 56 = 72 and the badge top margin 72. Row 0 is redrawn so an already bound
                // header picks up the new padding.
                getButtonBarContainerHeightAsync { height ->
                    registrationAdapter.apply {
                        floatingViewHeight = resources.getDimension(R.dimen.spacing_large)
                            .toInt() * 2 + height
                        if (itemCount > 0) {
                            notifyItemChanged(0)
                        }
                    }
                    summaryAdapter.apply {
                        floatingViewHeight = resources.getDimension(R.dimen.spacing_large).toInt() + height
                        if (itemCount > 0) {
                            notifyItemChanged(0)
                        }
                    }
                    (binding.fragmentRegistrationBadgeScrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                        height + resources.getDimension(R.dimen.spacing_large).toInt()
                }
            } else {
                // Without a bar only the form adapter's padding is set, to the default margin; the
                // summary adapter keeps its earlier value.
                registrationAdapter.floatingViewHeight = resources.getDimension(R.dimen.default_margin).toInt()
            }
            // forceRefresh makes the starting view fill even when menuSelected equals the action
            // kept from an earlier load.
            changeAction(registration.configurations.menuSelected, true)
        } catch (e: Exception) {
            e.printStackTrace()
            // Without parsed content the actions have nothing to show, so the bar is hidden.
            binding.fragmentRegistrationButtonBarContainer.hide()
            context?.let { Toast.makeText(it, "Unable to load the registration", Toast.LENGTH_LONG).show() }
        } finally {
            // Runs on both paths, so the loader never stays on screen.
            dismissLoader()
        }
    }

    /**
     * Does nothing when the same action is asked for again, unless forced. Stopping the scroll
     * keeps a running fling from continuing into the swapped content. Brightness is reset on every
     * switch, and only the badge view raises it again.
     */
    private fun changeAction(newAction: String, forceRefresh: Boolean = false) {
        if (newAction != currentAction || forceRefresh) {
            binding.fragmentRegistrationRecyclerView.stopScroll()
            systemBrightnessManager.resetToPreviousBrightnessValue(false)
            when (newAction) {
                SHOW_REGISTRATION_FORM_ACTION -> {
                    performNewRegistrationClick()
                }
                SHOW_ORDER_TICKETS_ACTION -> {
                    performShowOrderTicketsClick()
                }
                SHOW_BADGE_ACTION -> {
                    performBadgeActionClick()
                }
            }
            currentAction = newAction
        }
    }


    /**
     * Fills the badge card from badgeAction; its data is loaded as the QR image and is also the
     * source for the fullscreen view. Brightness goes to maximum while the badge is shown, and
     * changeAction and onPause lower it.
     */
    private fun performBadgeActionClick() {
        binding.fragmentRegistrationRecyclerView.hide()
        binding.fragmentRegistrationBadgeScrollView.show()
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeTitle.setText(registration.badgeAction.title)
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCode.loadImage(registration.badgeAction.data)
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeUserTitle.setText(
            concatString(
                registration.badgeAction.firstName,
                registration.badgeAction.lastName
            )
        )
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeMail.setText(registration.badgeAction.mail)
        binding.fragmentRegistrationBadge.fragmentRegistrationBadgeQrCodeValue.setText(registration.badgeAction.value.toString())
        systemBrightnessManager.setMaxBrightnessValue(true)
        selectButton(SHOW_BADGE_ACTION)
    }


    /**
     * The list is submitted before the adapter is attached. bringToFront keeps the bar drawn above
     * the recycler view.
     */
    private fun performShowOrderTicketsClick() {
        binding.fragmentRegistrationBadgeScrollView.hide()
        binding.fragmentRegistrationRecyclerView.run {
            summaryAdapter.submitList(registration.showOrderTicketsAction.data)
            adapter = summaryAdapter
        }
        binding.fragmentRegistrationRecyclerView.show()
        binding.fragmentRegistrationButtonBarContainer.bringToFront()
        selectButton(SHOW_ORDER_TICKETS_ACTION)
    }

    /**
     * Flattens the categories so each category row is followed by its tickets: categories A{t1,
     * t2} and B{t3} become [A, t1, t2, B, t3]. There is always one header, and a footer only when
     * there is at least one row.
     */
    private fun performNewRegistrationClick() {
        val themeColor = Customization.parseColor(module.customization.mainColor)
        val items = arrayListOf<RegistrationAdapter.RegistrationItemType>()
        registration.newRegistrationAction.data.forEach { category ->
            items.add(category)
            items.addAll(category.tickets)
        }
        binding.fragmentRegistrationRecyclerView.run {
            registrationAdapter.run {
                // Color, steps, description and currency are set before submitList, so newly bound
                // rows use the current values.
                mainColor = themeColor
                steps = registration.newRegistrationAction.configurations.steps
                description = registration.newRegistrationAction.description
                currency = registration.newRegistrationAction.payment.currency
                submitHeaders(1)
                submitFooters(if (items.isNotEmpty()) 1 else 0)
                submitList(items)
            }
            adapter = registrationAdapter
        }

        binding.fragmentRegistrationBadgeScrollView.hide()
        binding.fragmentRegistrationRecyclerView.show()
        binding.fragmentRegistrationButtonBarContainer.bringToFront()
        selectButton(SHOW_REGISTRATION_FORM_ACTION)
    }

    /**
     * Returns without any change when the fragment is detached. All three buttons are greyed
     * first, then one is tinted; an unknown key leaves all three grey.
     */
    private fun selectButton(button: String) {
        val context = context ?: return
        val deselectedColor = ContextCompat.getColor(context, R.color.colorMediumGray)
        val selectedColor = Customization.parseColor(module.customization.mainColor)
        //Deselect all
        changeButtonColor(binding.fragmentRegistrationButtonBadge, deselectedColor)
        changeButtonColor(binding.fragmentRegistrationButtonMyTickets, deselectedColor)
        changeButtonColor(binding.fragmentRegistrationButtonInscription, deselectedColor)
        //Select the button of the selected action
        when (button) {
            SHOW_BADGE_ACTION -> {
                changeButtonColor(binding.fragmentRegistrationButtonBadge, selectedColor)
            }
            SHOW_ORDER_TICKETS_ACTION -> {
                changeButtonColor(binding.fragmentRegistrationButtonMyTickets, selectedColor)
            }
            SHOW_REGISTRATION_FORM_ACTION -> {
                changeButtonColor(binding.fragmentRegistrationButtonInscription, selectedColor)
            }
        }
    }

    private fun changeButtonColor(button: ButtonBarItem, color: Int) {
        button.setImageTint(color)
        button.setTextColor(color)
    }

    // Reports the button bar height once it has been laid out
    private fun getButtonBarContainerHeightAsync(onHeightReceive: (Int) -> Unit) {
        // The listener removes itself on its first call, so the callback runs once, on the next
        // layout pass rather than at once. The height is bottom minus top: top 1800 and bottom
        // 1968 give 168.
        binding.fragmentRegistrationButtonBarContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                onHeightReceive(bottom - top)
            }
        })
    }

    /**
     * Both parameters are ignored; the totals are recomputed from every ticket in every category.
     * Two tickets at 10.0 and one at 25.0 give total 3 and totalPrice 45.0.
     */
    override fun onTicketChanged(ticket: RegistrationTicket, position: Int) {
        var total = 0
        var totalPrice = 0.0
        registration.newRegistrationAction.data.forEach { category ->
            category.tickets.forEach { ticket ->
                total += ticket.count
                totalPrice += ticket.count * ticket.ticketPrice
            }
        }
        registrationAdapter.run {
            // Only acts when the count or price differs from what the adapter already holds.
            if (total != this.total || totalPrice != this.totalPrice) {
                this.total = total
                this.totalPrice = totalPrice
                // A limit of 0 or less means no limit, so the flags are left untouched. With a
                // limit of 3 and a total of 3, the limit is reached and no ticket row can add
                // more; all rows are redrawn because each ticket's flag can change.
                if (registration.newRegistrationAction.configurations.limitTotal > 0) {
                    this.isTotalLimitReached = total >= registration.newRegistrationAction.configurations.limitTotal
                    this.getItems { it is RegistrationTicket }.forEach {
                        (it as RegistrationTicket).canSelectMore =
                            total < registration.newRegistrationAction.configurations.limitTotal
                    }
                    notifyDataSetChanged()
                }
                // The footer is redrawn on every change, with or without a limit.
                notifyFooterChanged()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_registration_button_badge -> {
                changeAction(SHOW_BADGE_ACTION)
            }
            R.id.fragment_registration_button_inscription -> {
                changeAction(SHOW_REGISTRATION_FORM_ACTION)
            }
            R.id.fragment_registration_button_my_tickets -> {
                changeAction(SHOW_ORDER_TICKETS_ACTION)
            }
            // Tapping the QR image opens it full screen rather than switching view.
            R.id.fragment_registration_badge_qr_code -> {
                showBadgeFullscreen()
            }
        }
    }

    /**
     * Opens a single-image viewer on the same data as the QR code, with zoom off and a black
     * background. The close button in the inflated overlay dismisses the dialog.
     */
    private fun showBadgeFullscreen() {
        val context = context ?: return
        val overlayView = layoutInflater.inflate(R.layout.gallery_picture_item, null, false)
        val list = mutableListOf(registration.badgeAction.data)
        val pictureDialog = ImageViewer.Builder(context, list)
            .allowZooming(false)
            .setOverlayView(overlayView)
            .setBackgroundColor(Color.BLACK)
            .show()
        overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_close)
            .setOnClickListener { pictureDialog.onDismiss() }
    }

    /**
     * Sends nothing when any ticket fails its code check. The button animates during the request
     * and stops on both outcomes. Retrofit calls onResponse for any HTTP status, so refresh runs
     * even for an error status, while a network failure keeps the form as entered and shows no
     * message.
     */
    internal fun validate(button: ImaginaCircularButton) {
        if (performValidation()) {
            button.startAnimation()
            SynchronizationWebServices.sendRegistrationStepData(
                context,
                registration.newRegistrationAction.configurations.currentStepId,
                prepareData().toString(),
                0,
                object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        button.stopAnimation()
                        refresh()
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        button.stopAnimation()
                    }
                }
            )
        }
    }

    /**
     * Checks every ticket with no early exit, so all wrong rows are marked in one pass. A ticket
     * fails only when it has a validation code, a count above 0 and a different entered code; any
     * other ticket that was marked invalid, including one with count 0, is reset to valid.
     */
    private fun performValidation(): Boolean {
        var success = true
        registration.newRegistrationAction.data.forEach { category ->
            category.tickets.forEach { ticket ->
                if (ticket.hasValidationCode() && ticket.count > 0 && ticket.enteredCode != ticket.code) {
                    val position = registrationAdapter.indexOf(ticket)
                    ticket.isValid = false
                    // indexOf already gives the adapter position, headers included. Only rows found
                    // at an index above 0 and within the item count are redrawn.
                    if (position > 0 && position < registrationAdapter.itemCount) {
                        registrationAdapter.notifyItemChanged(position)
                    }
                    success = false
                } else if (!ticket.isValid) {
                    ticket.isValid = true
                    val position = registrationAdapter.indexOf(ticket)
                    if (position > 0 && position < registrationAdapter.itemCount) {
                        registrationAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        return success
    }

    /**
     * Every ticket is sent, including those with count 0, giving {"tickets": [{"id", "count",
     * "code"}, ...]} in category order.
     */
    private fun prepareData(): JSONObject {
        val rootJson = JSONObject()
        val ticketsJson = JSONArray()
        registration.newRegistrationAction.data.forEach { category ->
            category.tickets.forEach { ticket ->
                val ticketJson = JSONObject()
                ticketJson.put("id", ticket.id)
                ticketJson.put("count", ticket.count)
                ticketJson.put("code", ticket.enteredCode)
                ticketsJson.put(ticketJson)
            }
        }
        rootJson.put("tickets", ticketsJson)
        return rootJson
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no room in the bar.
     */
    private fun showAction(display: Boolean, view: View) {
        view.visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(item: RegistrationOrderTicket, position: Int, type: Int) {
        // 1: download, 2: edit, 3: delete, anything else: show the ticket
        when (type) {
            // Any type other than the three constants falls through to seeTicket.
            RegistrationOrderSummaryAdapter.DOWNLOAD_TICKET_ACTION -> {
                downloadTicket(item)
            }
            RegistrationOrderSummaryAdapter.EDIT_TICKET_ACTION -> {
                editTicket(item)
            }
            RegistrationOrderSummaryAdapter.DELETE_TICKET_ACTION -> {
                deleteTicket(item, position)
            }
            else -> {
                seeTicket(item)
            }
        }
    }

    /**
     * The resolveActivity check means the link is opened only when some app can handle it;
     * otherwise a toast is shown.
     */
    private fun downloadTicket(ticket: RegistrationOrderTicket) {
        val context = context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ticket.ticket.link))
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.unsupported_action, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the ticket's content in edit mode; nothing happens unless the host is MainActivity.
     * The ids are widened to Long for the content screen.
     */
    private fun editTicket(ticket: RegistrationOrderTicket) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                moduleContentId = ticket.id.toLong(),
                customization = module.customization,
                locationId = module.locationId.toLong(),
                itemType = "registration_order_ticket_edit"
            )
        )
    }

    /**
     * refresh is handed to createCallback as its handler, so the ticket list is reloaded after the
     * delete request.
     */
    private fun deleteTicket(ticket: RegistrationOrderTicket, position: Int) {
        SynchronizationWebServices.sendRegistrationOrderTicketDelete(
            context, ticket.id, createCallback(
                {
                    refresh()
                }
            )
        )
    }

    /**
     * Same screen as editTicket but without the edit item type.
     */
    private fun seeTicket(ticket: RegistrationOrderTicket) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                ticket.id.toLong(),
                customization = module.customization,
                locationId = module.locationId.toLong()
            )
        )
    }

    /**
     * Only the see-my-file action is handled here.
     */
    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        when (action) {
            is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction -> {
                showFile(action.url)
            }
        }
    }

    /**
     * A null url does nothing, and so does a missing activity; a url no app can open shows a short
     * toast.
     */
    private fun showFile(url: String?) {
        if (url != null) {
            val activity: FragmentActivity = activity ?: return
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                Toast.makeText(activity, "No activity can handle this !", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Brightness is lowered on pause, so it has to be raised again on resume, but only while
        // the badge view is active.
        if (currentAction == SHOW_BADGE_ACTION) {
            systemBrightnessManager.setMaxBrightnessValue(true)
        }
    }

    override fun onPause() {
        super.onPause()
        systemBrightnessManager.resetToPreviousBrightnessValue(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets again on destroy as well as on pause.
        systemBrightnessManager.resetToPreviousBrightnessValue(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is forwarded to the brightness manager.
        systemBrightnessManager.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are forwarded with the request code to the brightness manager.
        systemBrightnessManager.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Returns false before the view is bound. canScrollVertically(-1) is false when the view
     * cannot scroll further up, which means it is at the top. The view checked follows
     * currentAction, so it is the one on screen.
     */
    override fun scrollIsOnTop(): Boolean {
        if (!::binding.isInitialized) {
            return false
        }
        val scrollView = if (currentAction == SHOW_BADGE_ACTION) {
            binding.fragmentRegistrationBadgeScrollView
        } else {
            binding.fragmentRegistrationRecyclerView
        }
        return !scrollView.canScrollVertically(-1)
    }

    /**
     * Uses the same choice of view as scrollIsOnTop, picked by currentAction.
     */
    override fun scrollToTop() {
        if (currentAction == SHOW_BADGE_ACTION) {
            binding.fragmentRegistrationBadgeScrollView.scrollTo(0, 0)
        } else {
            binding.fragmentRegistrationRecyclerView.scrollToPosition(0)
        }
    }
}
