/*
 * Maps networking request statuses and actions to UI and server calls for a participant. Integer
 * codes from the server become Status values through convertIntToStatus, and getActionByStatus,
 * updateStatus, updateActionButton and getAppointmentState turn a Status into the offered actions,
 * a label, a restyled button or a button state. sendAction routes a chosen Action either to a
 * navigation push or, for cancellation, to a confirmation dialog that posts a request code to the
 * web service. Outcomes reach the caller through ActionCallback: the server's new status on
 * success, the participant's previousStatus on failure, or onActionCancel when the dialog is
 * dismissed.
 */
package imagina.imaginaconnect.ui.module.networking

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton

import imagina.imaginaconnect.R
import imagina.imaginaconnect.manager.navigation.NavigationManager
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Groups the helpers as companion members, together with the state, callback and enum types they
 * exchange; the class itself declares no properties.
 */
class NetworkingHelper
{
    companion object
    {
        // Dispatches an action for a participant. The three navigation branches need the context
        // to implement NavigationManager; otherwise the as? cast yields null and nothing happens.
        // ACCEPT_REQUEST and REFUSE_REQUEST open the same fragment with the callback,
        // CANCEL_REQUEST opens the confirmation dialog, and DO_NOTHING falls to the empty else
        // branch. customization is only forwarded to the two request fragments.
        fun sendAction(context : Context,
                       participant : NetworkingParticipant,
                       action : Action,
                       callback: ActionCallback? = null,
                       customization: Customization? = null)
        {
            when (action)
            {
                // appointmentId is widened to Long for ModuleContentFragment.create.
                Action.SEE_DETAILS -> (context as? NavigationManager)
                    ?.pushFragment(ModuleContentFragment.create(participant.appointmentId.toLong()))
                Action.SEND_REQUEST -> (context as? NavigationManager)
                    ?.pushFragment(NetworkingRequestFragment.create(participant, customization, SEND_REQUEST))
                Action.ACCEPT_REQUEST -> (context as? NavigationManager)
                    ?.pushFragment(NetworkingAcceptRequestFragment.create(participant, callback, customization))
                Action.REFUSE_REQUEST -> (context as? NavigationManager)
                    ?.pushFragment(NetworkingAcceptRequestFragment.create(participant, callback, customization))
                Action.CANCEL_REQUEST -> refuseRequest(context, participant, Action.CANCEL_REQUEST, callback)
                else -> {}
            }
        }

        // Asks for confirmation before posting a refusal or cancellation. The action argument
        // picks the title and message (REFUSE_REQUEST versus anything else) and, on Yes, which
        // string code send posts. No and a dialog cancel, such as the back button, both call
        // onActionCancel.
        private fun refuseRequest(context: Context, participant: NetworkingParticipant, action : Action, callback: ActionCallback?)
        {
            val dialogTitle = if (action == Action.REFUSE_REQUEST) context.getString(R.string.refuse_appointment)
                            else context.getString(R.string.cancel_appointment)
            // concat joins the participant title and the localized question into one message
            // string.
            val dialogMessage = if (action == Action.REFUSE_REQUEST) concat(participant.title, context.getString(R.string.want_refuse_request_appointment))
                        else concat(participant.title, context.getString(R.string.want_cancel_request_appointment))

            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(dialogTitle)
            .setMessage(dialogMessage)
            .setPositiveButton(
                context.getString(R.string.yes)
            ) { _, _ ->
                if (action == Action.REFUSE_REQUEST) send(context, participant, REFUSE_REQUEST, callback)
                else send(context, participant, CANCEL_REQUEST, callback)

            }
            .setNegativeButton(
                context.getString(R.string.no)
            ) { _, _ ->
                callback?.onActionCancel()
            }.setOnCancelListener {
                // Dismissing without choosing still notifies the caller, so it learns the action
                // did not go ahead.
                callback?.onActionCancel()
            }
            .create()
            .show()
        }

        // Posts the string action code for the participant's id and reports the outcome. The
        // context is hard-cast to Activity, so a non-Activity context throws ClassCastException
        // before any request is made. Network errors, a success flag other than 1, an unreadable
        // body and malformed JSON all go through onActionFailed.
        private fun send(context: Context, participant: NetworkingParticipant, action : String, callback: ActionCallback?)
        {
            SynchronizationWebServices.sendNetworkingRequest((context as Activity), participant.id.toString(), action, object : Callback<ResponseBody>
            {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable)
                {
                    onActionFailed(participant, callback)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
                {
                    // Retrofit gives a null body for non-2xx responses, which reverts the status.
                    // Neither callback method runs when success is 1 but "result" or one of its
                    // two keys is missing.
                    if (response.body() == null) onActionFailed(participant, callback)
                    response.body()?.let {
                        try
                        {
                            // it.string() reads the whole body; an IOException thrown while
                            // reading is caught below.
                            val jsonObject = JSONObject(it.string())
                            // A missing success key counts as 0, which takes the failure branch.
                            val success = jsonObject.optInt("success", 0)
                            if (success == 1)
                            {
                                val result = jsonObject.optJSONObject("result")
                                result?.let {
                                    // Only when both keys exist is the status reported; getInt
                                    // throws JSONException, caught below, if request_status cannot
                                    // be read as a number.
                                    if (it.has("request_message") && it.has("request_status"))
                                    {
                                        // For example a request_status of 4 reaches the caller as
                                        // DEMAND_ACCEPTED, after which the server's
                                        // request_message is shown in a blue toast.
                                        callback?.onActionDone(convertIntToStatus(result.getInt("request_status")))
                                        val message = jsonObject.getJSONObject("result").getString("request_message")
                                        createValidationToast(context, message, ContextCompat.getColor(context, R.color.colorBlueMedium))
                                    }
                                }
                            }
                            else onActionFailed(participant, callback)
                        }
                        catch (e: IOException)
                        {
                            onActionFailed(participant, callback)
                        }
                        catch (e: JSONException)
                        {
                            onActionFailed(participant, callback)
                        }
                    }
                }
            })
        }

        // Reports the participant's previousStatus as the new status, so the caller goes back to
        // what was shown before the attempt; e.g. previousStatus 1 is delivered as DEMAND_SENT and
        // an unmapped code as UNKNOWN.
        fun onActionFailed(participant: NetworkingParticipant, callback: ActionCallback?)
        {
            callback?.onActionDone(convertIntToStatus(participant.previousStatus))
        }

        // Shows message in a toast built from the custom_toast layout with colorCode as its
        // background. context must be an Activity, and the inflated layout must contain tvToast,
        // otherwise the casts throw.
        fun createValidationToast(context: Context, message : String, colorCode : Int)
        {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.custom_toast, (context as Activity).findViewById(R.id.llContainerToast) as ViewGroup?)
            val tvToast = layout.findViewById(R.id.tvToast) as TextView

            tvToast.text = message
            layout.setBackgroundColor(colorCode)
            val toast = Toast(context)
            toast.view = layout
            // FILL_HORIZONTAL with TOP stretches the toast across the full width at the top edge,
            // with no offset.
            toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP,0,0)
            toast.show()
        }

        // Sets the status label's text and colour: blue for pending, scheduled and expired states,
        // green for accepted, red for refused and gray for ended. Both expiry states share the
        // demand_expired text. SEND_DEMAND, UNCLICKABLE and UNKNOWN hide the view instead.
        fun updateStatus(status: Status, view : TextView)
        {
            val context = view.context
            when (status)
            {
                Status.DEMAND_SENT -> ContextCompat.getColor(context, R.color.colorBlueNeutral).let { color ->
                    val text = context.getString(R.string.demand_sent)
                    updateText(view, color, text)
                }
                Status.DEMAND_RECEIVED -> ContextCompat.getColor(context, R.color.colorBlueNeutral).let { color ->
                    val text = context.getString(R.string.demand_received)
                    updateText(view, color, text)
                }
                Status.DEMAND_ACCEPTED -> ContextCompat.getColor(context, R.color.colorGreenAccept).let { color ->
                    val text = context.getString(R.string.demand_accepted)
                    updateText(view, color, text)
                }
                Status.DEMAND_REFUSED -> ContextCompat.getColor(context, R.color.colorRedRefused).let { color ->
                    val text = context.getString(R.string.demand_refused)
                    updateText(view, color, text)
                }
                Status.MEETING_END -> ContextCompat.getColor(context, R.color.colorGrayNeutral).let { color ->
                    val text = context.getString(R.string.appointment_ended)
                    updateText(view, color, text)
                }
                Status.MEETING_PROGRAMED -> ContextCompat.getColor(context, R.color.colorBlueNeutral).let { color ->
                    val text = context.getString(R.string.appointment_scheduled)
                    updateText(view, color, text)
                }
                Status.RECEIVED_DEMAND_EXPIRED -> ContextCompat.getColor(context, R.color.colorBlueNeutral).let { color ->
                    val text = context.getString(R.string.demand_expired)
                    updateText(view, color, text)
                }
                Status.SENT_DEMAND_EXPIRED -> ContextCompat.getColor(context, R.color.colorBlueNeutral).let { color ->
                    val text = context.getString(R.string.demand_expired)
                    updateText(view, color, text)
                }
                else -> view.visibility = View.GONE
            }
        }

        // Sets VISIBLE last so that a view hidden by an earlier updateStatus call with an
        // unlabeled status shows again.
        private fun updateText(view : TextView, color : Int, text : String)
        {
            view.text = text
            view.setTextColor(color)
            view.visibility = View.VISIBLE
        }

        // Builds a fresh button copying layout params, padding, corner and spinner settings and
        // the id from view, then colours the stroke, spinner and icon with color. The caller must
        // put the returned button in place of view in the layout.
        private fun createActionButton(view : CircularProgressImageButton, color: Int, icon : Drawable?) : CircularProgressImageButton
        {
            val newButton = CircularProgressImageButton(view.context)
            newButton.layoutParams = view.layoutParams
            // mutate() keeps the stroke change from reaching other drawables loaded from the same
            // resource; the new button gets this same drawable object, so the stroke set below
            // also applies to view's background.
            val viewBackground = view.background.mutate()
            newButton.background = viewBackground
            newButton.initialCorner = view.initialCorner
            newButton.finalCorner = view.finalCorner
            newButton.spinningBarWidth = view.spinningBarWidth
            newButton.paddingProgress = view.paddingProgress
            newButton.spinningBarColor = color
            newButton.scaleType = view.scaleType
            newButton.id = view.id
            newButton.visibility = View.VISIBLE

            newButton.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)

            (newButton.background as? GradientDrawable)?.setStroke(newButton.resources.getDimension(R.dimen.meeting_button_demand_border).toInt(), color)
            // A null icon skips tinting and leaves the button without an image.
            icon?.setTint(color)
            newButton.setImageDrawable(icon)
            // Called last so the recorded initial state includes the icon, stroke and padding set
            // above.
            newButton.saveInitialState()
            return newButton
        }

        // Returns a restyled copy of button for the action: blue for SEE_DETAILS and SEND_REQUEST,
        // green for ACCEPT_REQUEST, red for REFUSE_REQUEST and CANCEL_REQUEST, each with its own
        // icon. For DO_NOTHING the given button is hidden and null is returned, so callers must
        // handle null and keep the original in that case.
        fun updateActionButton(action : Action, button : CircularProgressImageButton) : CircularProgressImageButton?
        {
            val context = button.context
            return when(action)
            {
                Action.SEE_DETAILS -> createActionButton(button,
                                                         ContextCompat.getColor(context, R.color.colorBlueNeutral),
                                                         ContextCompat.getDrawable(context, R.drawable.meeting_button_preview))
                Action.SEND_REQUEST -> createActionButton(button,
                                                         ContextCompat.getColor(context, R.color.colorBlueNeutral),
                                                         ContextCompat.getDrawable(context, R.drawable.meeting_button_event_create))
                Action.ACCEPT_REQUEST -> createActionButton(button,
                                                            ContextCompat.getColor(context, R.color.colorGreenAccept),
                                                            ContextCompat.getDrawable(context, R.drawable.meeting_button_check_single))
                Action.REFUSE_REQUEST -> createActionButton(button,
                                                            ContextCompat.getColor(context, R.color.colorRedRefused),
                                                            ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                Action.CANCEL_REQUEST -> createActionButton(button,
                                                            ContextCompat.getColor(context, R.color.colorRedRefused),
                                                            ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                else ->
                {
                    button.visibility = View.GONE
                    null
                }
            }
        }

        // Lists the actions offered for a status; e.g. DEMAND_RECEIVED gives ACCEPT_REQUEST then
        // REFUSE_REQUEST, and MEETING_PROGRAMED gives SEE_DETAILS then CANCEL_REQUEST. Every array
        // has at least one entry; statuses without a branch, such as UNKNOWN, UNCLICKABLE and the
        // two expiry states, get a single DO_NOTHING.
        fun getActionByStatus(status : Status) : Array<Action>
        {
            return when(status)
            {
                Status.DEMAND_SENT -> arrayOf(Action.CANCEL_REQUEST)
                Status.DEMAND_ACCEPTED -> arrayOf(Action.CANCEL_REQUEST)
                Status.DEMAND_RECEIVED -> arrayOf(Action.ACCEPT_REQUEST, Action.REFUSE_REQUEST)
                Status.MEETING_END -> arrayOf(Action.SEE_DETAILS)
                Status.MEETING_PROGRAMED -> arrayOf(Action.SEE_DETAILS, Action.CANCEL_REQUEST)
                Status.DEMAND_REFUSED -> arrayOf(Action.DO_NOTHING)
                Status.SEND_DEMAND -> arrayOf(Action.SEND_REQUEST)
                else -> arrayOf(Action.DO_NOTHING)
            }
        }

        // Maps a server integer code to its Status by comparing against each entry's value; e.g. 3
        // gives MEETING_PROGRAMED and -1 gives UNCLICKABLE. Any code outside -1..8, including
        // Int.MIN_VALUE, falls to else and yields UNKNOWN.
        fun convertIntToStatus(status: Int) : Status
        {
            return when(status)
            {
                Status.DEMAND_RECEIVED.value -> Status.DEMAND_RECEIVED
                Status.DEMAND_SENT.value -> Status.DEMAND_SENT
                Status.SEND_DEMAND.value -> Status.SEND_DEMAND
                Status.DEMAND_ACCEPTED.value -> Status.DEMAND_ACCEPTED
                Status.DEMAND_REFUSED.value -> Status.DEMAND_REFUSED
                Status.MEETING_PROGRAMED.value -> Status.MEETING_PROGRAMED
                Status.MEETING_END.value -> Status.MEETING_END
                Status.SENT_DEMAND_EXPIRED.value -> Status.SENT_DEMAND_EXPIRED
                Status.RECEIVED_DEMAND_EXPIRED.value -> Status.RECEIVED_DEMAND_EXPIRED
                Status.UNCLICKABLE.value -> Status.UNCLICKABLE
                else -> Status.UNKNOWN
            }
        }

        // Builds the appointment button and message for a status. DEMAND_SENT and DEMAND_ACCEPTED
        // get a gray Cancel button with black text; DEMAND_RECEIVED and MEETING_PROGRAMED use
        // mainColor with white text and put participantName in the message. DEMAND_REFUSED hides
        // the button but keeps a message, and every other status hides both, with null text and
        // message.
        fun getAppointmentState(resources : Resources, status : Status, mainColor : Int, participantName : String) : AppointmentButtonState
        {
            return when(status)
            {
                Status.DEMAND_SENT -> AppointmentButtonState(resources.getString(R.string.cancel),
                                                                 Color.BLACK,
                                                                 resources.getCompatColor(R.color.gray_color),
                                                                 true,
                                                                 Action.CANCEL_REQUEST,
                                                                 resources.getString(R.string.appointment_request_pending))

                Status.DEMAND_RECEIVED -> AppointmentButtonState(resources.getString(R.string.to_answer),
                                                                 Color.WHITE,
                                                                 mainColor,
                                                                 true,
                                                                 Action.ACCEPT_REQUEST,
                                                                 resources.concat(participantName, suffixId = R.string.wants_make_appointment_with_you))

                Status.MEETING_PROGRAMED -> AppointmentButtonState(resources.getString(R.string.to_see),
                                                                 Color.WHITE,
                                                                 mainColor,
                                                                 true,
                                                                 Action.SEE_DETAILS,
                                                                 concat(participantName, resources.getString(R.string.you_have_appointment_scheduled_with)))

                Status.DEMAND_ACCEPTED -> AppointmentButtonState(resources.getString(R.string.cancel),
                                                                 Color.BLACK,
                                                                 resources.getCompatColor(R.color.gray_color),
                                                                 true,
                                                                 Action.CANCEL_REQUEST,
                                                                 resources.getString(R.string.meeting_request_has_been_accepted))

                Status.DEMAND_REFUSED -> AppointmentButtonState(null,
                                                                Color.WHITE,
                                                                Color.WHITE,
                                                                false,
                                                                Action.DO_NOTHING,
                                                                resources.getString(R.string.meeting_request_was_refused))

                else -> AppointmentButtonState(null,
                                               Color.WHITE,
                                               Color.WHITE,
                                               false,
                                               Action.DO_NOTHING,
                                               null)
            }
        }

        // String codes sent as the action parameter of the networking request; inside this
        // companion the bare names resolve to these strings, while the enum values need the Action
        // prefix.
        const val ACCEPT_REQUEST = "accept_request"
        const val REFUSE_REQUEST = "refuse_request"
        const val CANCEL_REQUEST = "cancel_request"
        const val SEND_REQUEST = "send_request"
        const val RESCHEDULE_REQUEST = "reschedule_request"
    }

    // Describes how to render the appointment button and message; in every instance built by
    // getAppointmentState, actionText is null exactly when isButtonVisible is false.
    data class AppointmentButtonState(val actionText : String?,
                                      val buttonTextColor : Int,
                                      val buttonBackgroundColor : Int,
                                      val isButtonVisible : Boolean,
                                      val action: Action,
                                      val appointmentMessage : String?)

    // onActionDone gets the resulting status, from the server on success or from previousStatus on
    // failure; onActionCancel fires when the confirmation dialog is declined or cancelled.
    interface ActionCallback
    {
        fun onActionDone(newStatus: Status)
        fun onActionCancel()
    }

    // DO_NOTHING marks a status with no action and makes updateActionButton hide the button.
    enum class Action
    {
        SEND_REQUEST,
        ACCEPT_REQUEST,
        REFUSE_REQUEST,
        CANCEL_REQUEST,
        SEE_DETAILS,
        DO_NOTHING
    }

    // value is the integer code found in the server's request_status and in
    // participant.previousStatus; convertIntToStatus maps it back to the entry.
    enum class Status(val value : Int)
    {
        /**
         * Int.MIN_VALUE is never matched explicitly; UNKNOWN is what convertIntToStatus returns
         * for any unrecognized code.
         */
        UNKNOWN(Int.MIN_VALUE),
        UNCLICKABLE(-1),
        SEND_DEMAND(0),
        DEMAND_SENT(1),
        DEMAND_RECEIVED(2),
        MEETING_PROGRAMED(3),
        DEMAND_ACCEPTED(4),
        DEMAND_REFUSED(5),
        MEETING_END(6),
        SENT_DEMAND_EXPIRED(7),
        RECEIVED_DEMAND_EXPIRED(8)
    }
}
