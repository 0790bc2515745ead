/*
 * Runs the payment step of a registration order. It builds the step from the loaded module
 * content, shows the available payment methods and a countdown, and fetches the content of the
 * chosen method from the server. A card payment loads a page in the WebView, and a success or
 * failure redirect there triggers a transaction status request. Check and transfer show
 * instructions instead, and the chosen method is sent when the user finalizes. Both routes parse a
 * PaymentTransactionResult that either returns the user to the registration module, opens the next
 * step, or shows an error with the attempts left. The isValidatingPayment and fragmentPaused flags
 * decide whether leaving the screen or running out of time reports the order as failed.
 */
package imagina.imaginaconnect.ui.module.registration

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout

import imagina.imaginaconnect.R
import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.PaymentMethod
import imagina.imaginaconnect.models.entities.module.registration.PaymentMethodResultV2
import imagina.imaginaconnect.models.entities.module.registration.RegistrationStepPayment
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.contentJSONObject
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.localization.concatString
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.ImageDownloader
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Overrides the countDownTimer, displayTimer, onTimerTick and onTimerFinish members of
 * RegistrationTimer, and acts as the click listener for all six buttons, dispatching on the view
 * id in onClick.
 */
class RegistrationStepPaymentFragment : ChildModuleContentFragment(R.layout.fragment_registration_step_payment),
    View.OnClickListener, RegistrationTimer {

    /**
     * These views are bound in initializeChildView; being lateinit, none of them may be touched
     * before that call, including by the web service callbacks below.
     */
    private lateinit var breadcrumb : RegistrationStepView
    private lateinit var tvCountDown : TextView
    private lateinit var paymentMethodContainer : ConstraintLayout
    private lateinit var btCreditCard : CircularLoadingButton
    private lateinit var btCheck : CircularLoadingButton
    private lateinit var btTransfer : CircularLoadingButton
    private lateinit var webViewContainer : ConstraintLayout
    private lateinit var tvStatus : TextView
    private lateinit var tvRemainingAttempts : TextView
    private lateinit var webView : WebView
    private lateinit var tvContent : TextView
    private lateinit var btDownloadRib : CircularLoadingButton
    private lateinit var btBackToForm : CircularLoadingButton
    private lateinit var btFinalizeOrder : CircularLoadingButton

    // If the developer mode is activated, we have to change the top level domain value
    private val developerMode: DeveloperMode by lazy { context?.let { DeveloperSettingManager.getDeveloperMode(it) } ?: DeveloperMode.PRODUCTION }

    /**
     * Starts false, so a view destroyed before any stop counts as leaving the screen. Only onStop
     * sets it and only onResume clears it, so a stop that removes nothing keeps it true until the
     * next resume.
     */
    private var fragmentPaused = false

    /**
     * Holds the RIB link while the storage permission request is pending, and is cleared after a
     * direct download. The permission callback only checks it for null, because handleDownloadRib
     * reads the link again from the selected method.
     */
    private var pendingUrl : String? = null
    /**
     * Created on the first non-PDF RIB download and reused after that.
     */
    private val imageDownloader: ImageDownloader by lazy { ImageDownloader() }

    private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires. A refused permission
     * does nothing and leaves pendingUrl set.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted && pendingUrl != null) {
                handleDownloadRib()
            }
        }

    /**
     * Assigned in onModuleContentLoaded. Every handler, including the fail report sent from
     * onDestroyView, reads its configurations, so those paths expect the content to have loaded
     * first.
     */
    lateinit var registrationStepPayment: RegistrationStepPayment

    private var selectedPaymentMethod : PaymentMethod? = null

    /**
     * Timer held for RegistrationTimer; onModuleContentLoaded cancels any existing one before
     * initTimer runs for the new content.
     */
    override var countDownTimer: CountDownTimer? = null

    /**
     * Copies the domain part of the developer mode into the companion field on every attach, so
     * the redirect URL getters used by the WebView client match the current mode. This is the
     * first read of developerMode, so the lazy value is computed while a context exists; without a
     * context it falls back to PRODUCTION.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        TOP_LEVEL_DOMAIN = developerMode.topLevelDomain
    }

    // On stop & on resume are used to know if the fragment is paused
    // If the fragment is paused we don't have to fail order when fragment is destroyed
    // A stop on the way out (this fragment or its parent being removed) is no pause
    override fun onStop() {
        super.onStop()
        // Cases: going to the background gives isRemoving false and a parent that is not removing,
        // so the result is true. Being popped gives isRemoving true, so the result is false. With
        // no parent, null != true is true, so only this fragment's own removal counts.
        fragmentPaused = !isRemoving && parentFragment?.isRemoving != true
    }

    override fun onResume() {
        super.onResume()
        fragmentPaused = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both timers are stopped first, so no tick writes to the destroyed views and the security
        // timeout cannot send a second fail report after this one.
        cancelTimer()
        securityTimeOut.cancel()
        // Leaving the screen while no payment is being validated and the fragment was not paused
        // reports the order as failed with type 0. Redirect is false because this view is already
        // being destroyed. A view destroyed after a stop that removed nothing, such as when the
        // app goes to the background, sends nothing.
        if (!isValidatingPayment && fragmentPaused.not()) sendFailOrderAndRedirect(0, false)
    }

    /**
     * Binds every view, sets up the WebView client and registers the click listeners;
     * onModuleContentLoaded relies on these bindings when it fills in the step.
     */
    override fun initializeChildView(view: View) {
        breadcrumb = view.findViewById(R.id.fragment_registration_step_payment_step_view)
        tvCountDown = view.findViewById(R.id.item_registration_step_payment_tv_countdown)
        paymentMethodContainer = view.findViewById(R.id.fragment_registration_step_payment_method_container)
        btCreditCard = view.findViewById(R.id.fragment_registration_step_payment_method_credit_card)
        btCheck = view.findViewById(R.id.fragment_registration_step_payment_method_check)
        btTransfer = view.findViewById(R.id.fragment_registration_step_payment_method_transfer)
        webViewContainer = view.findViewById(R.id.fragment_registration_step_payment_web_view_container)
        tvStatus = view.findViewById(R.id.fragment_registration_step_payment_status)
        tvRemainingAttempts = view.findViewById(R.id.fragment_registration_step_payment_remaining_attempts)
        webView = view.findViewById(R.id.fragment_registration_step_payment_method_web_view)
        tvContent = view.findViewById(R.id.fragment_registration_step_payment_method_text_content)
        btDownloadRib = view.findViewById(R.id.fragment_registration_step_payment_method_download_rib)
        btBackToForm = view.findViewById(R.id.fragment_registration_step_payment_method_back_to_form)
        btFinalizeOrder = view.findViewById(R.id.fragment_registration_step_payment_method_finalize_order)

        breadcrumb.applyCardBackground()

        paymentMethodContainer.applyCardBackground()

        webViewContainer.applyCardBackground()

        webView.clip(getDimension(R.dimen.card_corner_radius))
        // JavaScript is enabled for the card payment page that getMethodPaymentContent loads from
        // the credit card result.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                // The credentials of the current developer mode are offered to any host that asks
                // for HTTP authentication inside the payment page.
                // The default implementation cancels the request, so it is not called after proceed.
                handler?.proceed(developerMode.authUser, developerMode.authPassword)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A missing request or URL becomes an empty string, which matches neither redirect
                // prefix, so the load goes ahead normally.
                val uri = request?.url?.toString() ?: ""

                // A link to the success or failure redirect page ends the card flow here, and
                // returning true keeps the WebView on the payment page, which a refused payment
                // reloads for the next attempt. Every other URL loads normally.
                return if (uri.startsWith(successRedirectUri) || uri.startsWith(failureRedirectUri)) {
                    handlePaymentRedirect()
                    true
                } else
                    false
            }

            // Catches the redirect pages when they finish loading, which also covers loads that
            // never pass through shouldOverrideUrlLoading, such as the loadUrl call made by the
            // app itself.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (url != null && (url.startsWith(successRedirectUri) || url.startsWith(
                        failureRedirectUri
                    ))
                ) {
                    handlePaymentRedirect()
                }
            }
        }

        // All six buttons share onClick, which tells them apart by view id.
        btCreditCard.setOnClickListener(this)
        btCheck.setOnClickListener(this)
        btTransfer.setOnClickListener(this)
        btBackToForm.setOnClickListener(this)
        btFinalizeOrder.setOnClickListener(this)
        btDownloadRib.setOnClickListener(this)
    }

    /**
     * Builds the step from the content JSON and either leaves at once for a failed order or fills
     * in the breadcrumb, countdown and payment picker.
     */
    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        registrationStepPayment = RegistrationStepPayment.create(moduleContent.contentJSONObject)
        // An order that is already marked failed replaces this screen with the registration module
        // instead of showing any payment options.
        if (registrationStepPayment.configurations.orderFail) {
            removeFragment()
            pushFragment(ModuleFragment.newInstance(registrationStepPayment.configurations.registrationId))
        } else {
            breadcrumb.steps = registrationStepPayment.configurations.breadcrumbs
            // Cancels a timer left over from earlier content before a new one is started at the
            // end of this method.
            countDownTimer?.cancel()
            displayTimer = registrationStepPayment.configurations.registrationTimer
            if (displayTimer) {
                // Shows the countdown right away, without waiting for the first tick; onTimerTick
                // then overwrites this text on each tick.
                tvCountDown.text = "${getString(R.string.remaining_time)} ${formatMillisecondsToCountDown(registrationStepPayment.configurations.remainingTime)}"
                tvCountDown.setVisibility(true)
            }

            val paymentAvailable = registrationStepPayment.availablePaymentsMethod
            // The picker shows only when there are two or more methods. With exactly one, its
            // content is fetched directly below. With none, the picker stays hidden and nothing is
            // requested.
            paymentMethodContainer.setVisibility(paymentAvailable.size > 1)
            setupPaymentButton(btCreditCard,registrationStepPayment.creditCardPayment)
            setupPaymentButton(btCheck,registrationStepPayment.checkPayment)
            setupPaymentButton(btTransfer,registrationStepPayment.transferPayment)

            if (paymentAvailable.size == 1) getMethodPaymentContent(paymentAvailable.first())
        }

        // remainingTime is multiplied by 1000 before initTimer, so 300 becomes 300000. This line
        // runs on both branches, including the failed-order branch.
        initTimer(registrationStepPayment.configurations.remainingTime*1000)
        dismissLoader()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //-                                      TIME OUT MANAGEMENT                                   -//
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override var displayTimer = false

    /**
     * Writes the label only when the content turned displayTimer on; otherwise the label is not
     * touched.
     */
    override fun onTimerTick(millis: Long) {
        if(displayTimer) tvCountDown.text = "${getString(R.string.remaining_time)} ${formatMillisecondsToCountDown(millis)}"
    }

    override fun onTimerFinish() {
        // Display the loader and wait for the last API to return
        callLoader()
        // After ten seconds the security timeout reports the order as failed, unless a payment
        // validation has started in the meantime.
        securityTimeOut.start()
    }

    /**
     * True while a payment is being checked or the user leaves on purpose; onDestroyView and the
     * security timeout send the fail report only while it is false. Finalize, back to form and
     * redirect handling set it, and it is cleared when their requests fail or when a card attempt
     * is refused.
     */
    var isValidatingPayment = false

    /**
     * Security timer used to wait for the last API (send order or order fail) to return
     */
    val securityTimeOut = object : CountDownTimer(10000, 1000) {
        // Runs 10000 ms in total with 1000 ms ticks; the ticks do nothing and only the end
        // matters.
        override fun onTick(millis: Long) = Unit

        override fun onFinish() {
            // A redirect of true moves the user back to the registration module once the server
            // confirms the failure, or straight away on a network failure.
            if (isValidatingPayment.not()) sendFailOrderAndRedirect(0, true)
        }
    }

    /**
     * Reports the order as failed with the given failType; redirect decides whether the screen
     * moves afterwards. A response where success or order_fail is not 1 leaves the screen as it
     * is, and only the network failure path dismisses the loader.
     */
    private fun sendFailOrderAndRedirect(failType : Int, redirect : Boolean){
        SynchronizationWebServices.sendRegistrationOrderFail(context, registrationStepPayment.configurations.orderId, failType, object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                response.body()?.let { response ->
                    JSONObject(response.string()).apply {
                        if (optInt("success") == 1)
                            // On a response, the screen moves when the server confirms both
                            // success and order_fail, and the caller asked for a redirect. A
                            // network failure moves it whenever a redirect was asked.
                            optJSONObject("result")?.let { result ->
                                if (result.optInt("order_fail") == 1 && redirect) {
                                    removeFragment()
                                    pushFragment(ModuleFragment.newInstance(registrationStepPayment.configurations.registrationId))                                }
                            }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (redirect) {
                    // The loader shown when the countdown finished is dismissed before the screen
                    // moves.
                    dismissLoader()
                    removeFragment()
                    pushFragment(ModuleFragment.newInstance(registrationStepPayment.configurations.registrationId))
                }
            }
        })
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //-                                         BUTTON SETUP                                       -//
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setupPaymentButton(button: CircularLoadingButton, paymentMethod: PaymentMethod) {
        // Shows the button with its icon at the start when the method is flagged for display.
        // Otherwise the button is GONE, so it takes no space in the picker.
        if (paymentMethod.display) {
            button.setCompoundDrawable(paymentMethod.iconLink, CompoundDrawablePosition.Start, getDimensionAsInt(R.dimen.spacing_small), getDimensionAsInt(
                R.dimen.compound_button_icon_size))
            button.visibility = View.VISIBLE
        } else button.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_registration_step_payment_method_credit_card -> {
                // Each method button keeps animating until the callback in getMethodPaymentContent
                // stops it, on success or on error.
                btCreditCard.startAnimation()
                getMethodPaymentContent(registrationStepPayment.creditCardPayment)
            }
            R.id.fragment_registration_step_payment_method_check -> {
                btCheck.startAnimation()
                getMethodPaymentContent(registrationStepPayment.checkPayment)
            }
            R.id.fragment_registration_step_payment_method_transfer -> {
                btTransfer.startAnimation()
                getMethodPaymentContent(registrationStepPayment.transferPayment)
            }
            R.id.fragment_registration_step_payment_method_finalize_order -> {
                btFinalizeOrder.startAnimation()
                // Set before the request, so that if the view is destroyed while the order is
                // being sent, onDestroyView does not report a failure.
                isValidatingPayment = true
                handlePaymentFinalize()
            }
            R.id.fragment_registration_step_payment_method_download_rib -> handleDownloadRib()
            R.id.fragment_registration_step_payment_method_back_to_form -> {
                // Marks this exit as intentional, so the destroy that follows leaving does not
                // report the order as failed. The previous step opens with the same order as its
                // secondary item.
                isValidatingPayment = true
                removeFragment()
                pushFragment(ModuleContentFragment.create(moduleContentId = registrationStepPayment.configurations.previousStepId, customization = moduleContent.customization, locationId = moduleContent.locationId.toLong(), secondaryItemId = registrationStepPayment.configurations.orderId))
            }
        }
    }

    // Handle download or display rib according to the documents type (Image, PDF, ...)
    private fun handleDownloadRib() {
        // Does nothing unless the selected result is a transfer and a context is attached.
        registrationStepPayment.selectedMethod?.let {
            if (it is PaymentMethodResultV2.Transfer) {
                context?.let { mContext ->
                    if (it.transferRibExt == "pdf") {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it.transferRib))
                        // The link opens in any app able to view it; when no app can, a toast is
                        // shown instead.
                        if (browserIntent.resolveActivity(mContext.packageManager) != null) {
                            mContext.startActivity(browserIntent)
                        } else {
                            Toast.makeText(mContext, R.string.unsupported_action, Toast.LENGTH_LONG).show()
                        }
                    } else {
                            // With the permission granted, the file downloads now and the pending
                            // marker is cleared. Otherwise the link is stored and the permission
                            // is requested, and a grant calls this method again.
                            if (isStoragePermissionEnabled(mContext)){
                                imageDownloader.download(mContext, it.transferRib)
                                pendingUrl = null
                            } else{
                                pendingUrl = it.transferRib
                                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //-                                      PAYMENT DETAILS                                       -//
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get payment method content (payment page or BACS information)
     */
    private fun getMethodPaymentContent(paymentMethod: PaymentMethod) {
        // We have to keep the selected payment method to know if the ui must display a credit card page or bacs information
        selectedPaymentMethod = paymentMethod

        // The callback branches on the payment method this request was made for, and
        // builds the matching result type from the response.
        SynchronizationWebServices.getMethodPaymentContent(context, registrationStepPayment.configurations.currentStepId, registrationStepPayment.configurations.orderId, paymentMethod.identifier, createCallback({ response ->
            paymentMethod.apply {
                // Each branch stores its parsed result as selectedMethod, which handleDownloadRib
                // and handlePaymentFinalize read later. It then swaps the picker for the content
                // card and stops its own button's animation.
                when (this) {
                    is PaymentMethod.CreditCardPayment -> {
                        val creditCardMethod = PaymentMethodResultV2.createCreditCard(response)
                        registrationStepPayment.selectedMethod = creditCardMethod
                        paymentMethodContainer.visibility = View.GONE
                        webViewContainer.visibility = View.VISIBLE
                        webView.visibility = View.VISIBLE
                        // The card payment continues inside the WebView; the client set in
                        // initializeChildView watches for the redirect pages.
                        webView.loadUrl(creditCardMethod.url)
                        btCreditCard.stopAnimation()
                    }
                    is PaymentMethod.CheckPayment -> {
                        val bacsMethod = PaymentMethodResultV2.createCheck(response)
                        registrationStepPayment.selectedMethod = bacsMethod
                        // Each setSpan bolds exactly the text just appended. If the length is 40
                        // after appending a 6-character value, the span covers 34 to 40, and the
                        // exclusive end keeps the spaces and text that follow in regular weight.
                        tvContent.text = SpannedString(SpannableStringBuilder().apply {
                            append(getString(R.string.cheque_payment_message_1))
                            append(' ')
                            append(bacsMethod.checkOrder)
                            setSpan(StyleSpan(Typeface.BOLD), length - bacsMethod.checkOrder.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            append(' ')
                            append(getString(R.string.cheque_payment_message_2))
                            append(' ')
                            append(bacsMethod.address)
                            setSpan(StyleSpan(Typeface.BOLD), length - bacsMethod.address.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            append(' ')
                            append(getString(R.string.cheque_payment_message_3))
                            append(' ')
                            append(bacsMethod.dateLimit)
                            setSpan(StyleSpan(Typeface.BOLD), length - bacsMethod.dateLimit.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            append('\n')
                            append('\n')

                            append(getString(R.string.total_order))
                            append(':')
                            append(' ')
                            append(bacsMethod.totalPrice)
                            setSpan(StyleSpan(Typeface.BOLD), length - bacsMethod.totalPrice.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            // Price and currency are appended with no space between them, and each
                            // gets its own bold span.
                            append(bacsMethod.currency)
                            setSpan(StyleSpan(Typeface.BOLD), length - bacsMethod.currency.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            append('.')
                            append('\n')

                            append(getString(R.string.payment_finalize_message))
                        })
                        tvContent.visibility = View.VISIBLE
                        // A check has no RIB, so the download button is hidden here; the transfer
                        // branch shows it.
                        btDownloadRib.visibility = View.GONE
                        webViewContainer.visibility = View.VISIBLE
                        btFinalizeOrder.visibility = View.VISIBLE
                        paymentMethodContainer.visibility = View.GONE
                        btCheck.stopAnimation()
                    }
                    is PaymentMethod.TransferPayment -> {
                        val transferMethod = PaymentMethodResultV2.createTransfer(response)
                        registrationStepPayment.selectedMethod = transferMethod
                        tvContent.text = SpannedString(SpannableStringBuilder().apply {
                            append(getString(R.string.transfer_payment_message_1))
                            append(' ')
                            append(transferMethod.dateLimit)
                            setSpan(StyleSpan(Typeface.BOLD), length - transferMethod.dateLimit.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            append(' ')
                            append(getString(R.string.transfer_payment_message_2))
                            append(' ')
                            append(transferMethod.transferPrefix)
                            setSpan(StyleSpan(Typeface.BOLD), length - transferMethod.transferPrefix.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            append('\n')
                            append('\n')

                            append(getString(R.string.total_order))
                            append(':')
                            append(' ')
                            append(transferMethod.totalPrice)
                            setSpan(StyleSpan(Typeface.BOLD), length - transferMethod.totalPrice.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            append(transferMethod.currency)
                            setSpan(StyleSpan(Typeface.BOLD), length - transferMethod.currency.length, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            append('.')
                            append('\n')

                            append(getString(R.string.payment_finalize_message))
                        })
                        tvContent.visibility = View.VISIBLE
                        // A transfer offers its RIB through the download button, which goes to
                        // handleDownloadRib.
                        btDownloadRib.visibility = View.VISIBLE
                        webViewContainer.visibility = View.VISIBLE
                        btFinalizeOrder.visibility = View.VISIBLE
                        paymentMethodContainer.visibility = View.GONE
                        btTransfer.stopAnimation()
                    }
                }
            }
        }, {
            // All three button animations are stopped, whichever method was requested.
            Toast.makeText(context, "Oops something went wrong!", Toast.LENGTH_SHORT).show()
            btCreditCard.stopAnimation()
            btTransfer.stopAnimation()
            btCheck.stopAnimation()
        }))
    }

    /**
     * Sends the chosen offline method to the current step and routes the user according to the
     * PaymentTransactionResult.
     */
    private fun handlePaymentFinalize(){
        // Send data to send order step
        val methodType = JSONObject()
        // A card result, or no result at all, adds no key, so the body sent is then an empty JSON
        // object.
        registrationStepPayment.selectedMethod?.let {
            when(it){
                is PaymentMethodResultV2.Check -> methodType.put("method_type","check")
                is PaymentMethodResultV2.Transfer -> methodType.put("method_type","transfer")
                else -> {}
            }
        }

        SynchronizationWebServices.sendRegistrationStepData(context, registrationStepPayment.configurations.currentStepId.toInt(), methodType.toString(), registrationStepPayment.configurations.orderId.toInt(), createCallback({ response ->
            PaymentTransactionResult.create(response).apply {
                // orderFail is checked before nextStepId. A nextStepId of -1 or lower means there
                // is no next step, so the error and the remaining attempts are shown instead.
                if (orderFail) {
                    removeFragment()
                    pushFragment(ModuleFragment.newInstance(registrationStepPayment.configurations.registrationId))
                } else if (nextStepId > -1) {
                    removeFragment()
                    pushFragment(ModuleContentFragment.create(moduleContentId = nextStepId, secondaryItemId = registrationStepPayment.configurations.orderId))
                } else {
                    tvStatus.text = getStringDynamic(errorMessage)
                    tvRemainingAttempts.text = concatString(getString(R.string.remaining_attempts), remainingAttempts.toString())
                    tvStatus.visibility = View.VISIBLE
                    tvRemainingAttempts.visibility = View.VISIBLE
                    webView.reload()
                }
            }
        }, {
            Toast.makeText(context, "Oops something went wrong!", Toast.LENGTH_SHORT).show()
            // A network error clears the flag, so leaving the screen or the timeout can report the
            // failure again.
            isValidatingPayment = false
            btFinalizeOrder.stopAnimation()
        }))
    }

    /**
     * Runs when the card page reaches either redirect URI. Both redirects go through the same
     * status request, so the server result decides the outcome rather than which page was hit.
     */
    private fun handlePaymentRedirect() {
        // Set before the request, so that a destroyed view or an expired timer in the meantime
        // does not report a failure.
        isValidatingPayment = true

        SynchronizationWebServices.getPaymentTransactionStatus(context, registrationStepPayment.configurations.currentStepId, registrationStepPayment.configurations.orderId, createCallback({ response ->
            Log.w("testJordan5",response.toString())
            PaymentTransactionResult.create(response).apply {
                if (orderFail) {
                    removeFragment()
                    pushFragment(ModuleFragment.newInstance(registrationStepPayment.configurations.registrationId))
                } else if (nextStepId > -1) {
                    removeFragment()
                    pushFragment(ModuleContentFragment.create(moduleContentId = nextStepId, secondaryItemId = registrationStepPayment.configurations.orderId))
                } else {
                    // A refused card attempt clears the flag, so a timeout or leaving the screen
                    // can fail the order again, and the reloaded page offers the next try.
                    isValidatingPayment = false
                    // Falls back to the raw message when getStringDynamic returns nothing.
                    tvStatus.text = getStringDynamic(errorMessage).ifEmpty { errorMessage }
                    tvRemainingAttempts.text = concatString(getString(R.string.remaining_attempts), remainingAttempts.toString())
                    tvStatus.visibility = View.VISIBLE
                    tvRemainingAttempts.visibility = View.VISIBLE
                    webView.reload()
                }
            }
        }, {
            Toast.makeText(context, "Oops something went wrong!", Toast.LENGTH_SHORT).show()
            isValidatingPayment = false
        }))
    }

    /**
     * Refreshes of the module content are ignored here; only onModuleContentLoaded builds the
     * step.
     */
    override fun onModuleContentRefresh(moduleContent: ModuleContent) = Unit

    companion object{
        /**
         * Shared by all instances and overwritten on each attach. The getters below rebuild the
         * URLs on every read, so they always use the latest value.
         */
        private var TOP_LEVEL_DOMAIN = "com"

        private val baseWebAppUrl : String
        get() = "https://app.payportal.$TOP_LEVEL_DOMAIN.example"

        /**
         * The WebView client compares URLs by prefix, so longer URLs that begin with these paths,
         * such as ones with query strings, still match.
         */
        private val successRedirectUri : String
        get() = "$baseWebAppUrl/success-redirect"

        private val failureRedirectUri : String
        get() = "$baseWebAppUrl/failure-redirect"
    }
}
