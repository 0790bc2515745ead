/*
 * Shows a networking participant's summary and a form for sending them a meeting request, then
 * reports the outcome to whoever opened it. create packs the participant, customization and action
 * into arguments, which onCreate reads back. onViewCreated binds and styles the views, wires
 * listeners, and starts getNetworkingSlots, which loads the request configuration and reveals the
 * message form and slot chooser. A slot picked in NetworkingChooseSlotFragment comes back as a
 * fragment result. networkingRequest and selectedSlot are shared by the load callback, that result
 * listener and canSendRequest, which decides whether the validate button is enabled.
 */
package imagina.imaginaconnect.ui.module.networking

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.setRequiredText
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view.SkeletonLoader
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback

/**
 * Hides the activity toolbar through CustomToolbarListener and answers FragmentScrollListener with
 * fixed values, as this screen has its own back button and no scroll handling.
 */
class NetworkingRequestFragment : Fragment(R.layout.fragment_meeting_request),
    MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener {
    companion object {
        const val CUSTOMIZATION_KEY = "Customization"
        const val PARTICIPANT_KEY = "Participant"
        const val ACTION_KEY = "requestAction"
        /**
         * Result key and bundle key under which a successful send publishes the returned request
         * status to the parent's fragment result listener.
         */
        const val ON_REQUEST_SUCCESS_RESULT = "on_request_success_result"
        const val ON_REQUEST_SUCCESS_SELECTED_STATUS = "on_request_success_selected_status"

        /**
         * Builds the fragment with its arguments under the keys that onCreate reads back;
         * customization may be null, and onCreate then leaves it null.
         */
        fun create(
            participant: NetworkingParticipant,
            customization: Customization?,
            action: String
        ) = NetworkingRequestFragment().apply {
            arguments = bundleOf(
                PARTICIPANT_KEY to participant,
                CUSTOMIZATION_KEY to customization,
                ACTION_KEY to action
            )
        }
    }

    private var customization: Customization? = null
    private var participant: NetworkingParticipant? = null
    private var requestAction: String? = null
    /**
     * Stays null until the chooser fragment returns a slot, and also becomes null if that result
     * carries no slot.
     */
    private var selectedSlot: NetworkingRequest.NetworkingRequestSlot? = null
    /**
     * Null until getNetworkingSlots succeeds; until then canSendRequest treats the slot as
     * required and the message as optional.
     */
    private var networkingRequest: NetworkingRequest? = null

    private lateinit var tvExplication: TextView
    private lateinit var btChooseSlot: Button
    private lateinit var btChosenSlot: Button
    private lateinit var tvMessage: TextView
    private lateinit var etMessage: EditText
    private lateinit var container: ConstraintLayout
    private lateinit var btBack: ImageView
    private lateinit var loader: SkeletonLoader
    private lateinit var btValidate: ImaginaCircularButton

    override fun enableCustomToolbar(activity: MainActivity) {
        activity.supportActionBar?.hide()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, customization, participant and requestAction all stay null, and the
        // views show empty participant fields.
        arguments?.let { arguments ->
            customization = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(CUSTOMIZATION_KEY, Customization::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelable(CUSTOMIZATION_KEY)
            }

            participant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(PARTICIPANT_KEY, NetworkingParticipant::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelable(PARTICIPANT_KEY)
            }

            // Passed unchanged as the action of sendNetworkingRequest.
            requestAction = arguments.getString(ACTION_KEY)
        }
    }

    /**
     * Every lateinit view is assigned first, because the listeners and the web service callbacks
     * below all touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loader = view.findViewById(R.id.fragment_meeting_request_loader)
        btBack = view.findViewById(R.id.fragment_meeting_request_back)
        tvExplication = view.findViewById(R.id.fragment_meeting_request_explanation)
        btChooseSlot = view.findViewById(R.id.fragment_meeting_request_choose_slot)
        btChosenSlot = view.findViewById(R.id.fragment_meeting_request_chosen_slot)
        tvMessage = view.findViewById(R.id.fragment_meeting_request_message_label)
        etMessage = view.findViewById(R.id.fragment_meeting_request_message_input)
        container = view.findViewById(R.id.fragment_meeting_request_container)
        btValidate = view.findViewById(R.id.fragment_meeting_request_send_request)

        view.findViewById<TextView>(R.id.fragment_meeting_request_title).text = participant?.title
        view.findViewById<TextView>(R.id.fragment_meeting_request_position).text = participant?.position
        view.findViewById<TextView>(R.id.fragment_meeting_request_organization).text = participant?.organization
        view.findViewById<ImageView>(R.id.fragment_meeting_request_image).loadImage(participant?.image, true)
        view.findViewById<ConstraintLayout>(R.id.fragment_meeting_request_request_container).applyCardBackground()

        // Customisation
        btChosenSlot.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            getCompatColor( R.color.light_gray_color)
        )

        etMessage.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            getCompatColor( R.color.white),
            getDimensionAsInt(R.dimen.outline_text_stroke),
            getCompatColor(R.color.gray_color)
        )

        // The validate button takes the customization's main colour for both its own colour and
        // its background, and falls back to black when no customization was passed.
        customization?.let {
            btValidate.setColor(Customization.parseColor(it.mainColor))
            btValidate.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                Customization.parseColor(it.mainColor)
            )
        } ?: kotlin.run {
            btValidate.setColor(Color.BLACK)
            btValidate.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius), Color.BLACK
            )
        }

        // Re-checks the button on each edit, so a required message enables or disables sending as
        // text is typed or cleared.
        etMessage.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                btValidate.isEnabled = canSendRequest()
            }
        })

        // Clearing focus triggers the focus listener below, which hides the keyboard before the
        // chooser is pushed. If the configuration is not loaded yet the chooser gets an empty
        // list, and -1 stands for no current selection.
        btChooseSlot.setOnClickListener {
            etMessage.clearFocus()
            pushFragment(
                NetworkingChooseSlotFragment.create(
                    parts = networkingRequest?.requestParts ?: emptyList(),
                    selectedSessionSlotId = selectedSlot?.id ?: -1L,
                    customization = customization
                )
            )
        }

        btBack.setOnClickListener {
            removeFragment()
        }

        // Hides the soft keyboard whenever the message field loses focus, using the window token
        // of the field itself.
        etMessage.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // Loading starts only after all views are bound, because its callback writes to them.
        getNetworkingSlots()

        // Receives the slot picked in the chooser fragment. The chosen-slot button is shown even
        // when the bundle holds no slot; the label is then null and canSendRequest keeps sending
        // blocked while a slot is required.
        setFragmentResultListener("on_session_slot_selected_result") { _, bundle ->
            val selected =
                bundle.getParcelable<NetworkingRequest.NetworkingRequestSlot>("on_session_slot_selected")
            btChosenSlot.text = selected?.label
            btChosenSlot.visibility = View.VISIBLE
            selectedSlot = selected

            btValidate.isEnabled = canSendRequest()
        }

        // Sends the request with the button animating. The slot id is sent only when the
        // configuration lets the user choose a slot; otherwise -1 is sent. For example, with
        // userChooseSlot true and slot id 42 selected, 42 is sent, while with userChooseSlot
        // false, -1 is sent whatever is selected.
        btValidate.setOnClickListener {
            btValidate.startAnimation()
            SynchronizationWebServices.sendNetworkingRequest(
                this@NetworkingRequestFragment.activity,
                participant?.id.toString(),
                requestAction,
                if (networkingRequest?.configurations?.userChooseSlot == true) selectedSlot?.id?.toInt() ?: -1 else -1,
                etMessage.text.toString(),
                createCallback(
                    onSuccess = { json ->
                        if (json.optInt("request_status") == NetworkingHelper.Status.DEMAND_SENT.value) {
                            // The confirmation toast appears only when the returned status equals
                            // DEMAND_SENT, but the result is published and the fragment removed
                            // for any status returned on success.
                            context?.let { context ->
                                NetworkingHelper.createValidationToast(
                                    context,
                                    json.optString("request_message"),
                                    getCompatColor(R.color.primary_color)
                                )
                            }
                        }
                        setFragmentResult(
                            ON_REQUEST_SUCCESS_RESULT,
                            bundleOf(ON_REQUEST_SUCCESS_SELECTED_STATUS to json.optInt("request_status"))
                        )
                        removeFragment()
                    }
                )
            )
        }
    }

    /**
     * Always reports the scroll as at the top, and scrollToTop does nothing.
     */
    override fun scrollIsOnTop(): Boolean {
        return true
    }

    override fun scrollToTop() {
        //stub
    }

    /**
     * Loads the request configuration and slots for the participant, sending id 0 when no
     * participant was passed. The loader is hidden on both success and failure, so the form stays
     * usable even if loading fails.
     */
    private fun getNetworkingSlots() {
        SynchronizationWebServices.getNetworkingAvailableSlotsForParticipants(
            context,
            participant?.id ?: 0,
            createCallback(
                onSuccess = { json ->
                    networkingRequest = NetworkingRequest.create(json)
                    networkingRequest?.let { networkingRequest ->
                        tvExplication.text = networkingRequest.configurations.description
                        // The message label and field are shown only when the configuration
                        // enables the form; the label gets the required marker when a message is
                        // mandatory, and its text is replaced only by a non-empty configured
                        // label.
                        if (networkingRequest.configurations.displayMessageForm) {
                            tvMessage.apply {
                                visibility = View.VISIBLE
                                if (networkingRequest.configurations.messageRequired) {
                                    setRequiredText()
                                }
                                if (networkingRequest.configurations.messageLabel.isNotEmpty()) {
                                    text = networkingRequest.configurations.messageLabel
                                }
                            }
                            etMessage.visibility = View.VISIBLE
                        }
                        // When the user must pick a slot, the chooser is shown and the validate
                        // button is disabled, because canSendRequest returns false until
                        // selectedSlot is set.
                        if (networkingRequest.configurations.userChooseSlot) {
                            btChooseSlot.visibility = View.VISIBLE
                            btChooseSlot.applyRoundBackground(
                                getDimension(R.dimen.small_corner_radius),
                                getCompatColor( R.color.light_gray_color)
                            )
                            btValidate.isEnabled = false
                        }
                    }
                    loader.visibility = View.GONE
                },
                onFailure = { loader.visibility = View.GONE }
            )
        )
    }

    private fun canSendRequest(): Boolean {
        // A missing configuration counts as the message not being required.
        val messageRequired = networkingRequest?.configurations?.messageRequired ?: false

        // A chosen slot is required unless the loaded configuration lets no slot be chosen: this
        // returns false while selectedSlot is null and a slot is to be chosen, whatever the
        // message. The message is checked only when the configuration marks it as required.
        return if (selectedSlot == null && networkingRequest?.configurations?.userChooseSlot != false) {
            false
        } else if (!messageRequired) {
            true
        } else {
            // Example: with userChooseSlot false and messageRequired true, an empty field gives
            // false and the text "Hi" gives true; with userChooseSlot true, the same text still
            // gives false until a slot is chosen.
            etMessage.text?.isNotEmpty() == true
        }
    }

}
