/*
 * Maps networking meeting-request states to the actions a user can take, the screens or dialogs
 * those actions open, and the text, colours and icons shown for each state. Server status codes
 * enter through convertIntToStatus. getActionByStatus turns a Status into one or two Actions, and
 * sendAction routes each Action to a fragment, a confirmation dialog or a web request. The
 * request's outcome reaches the caller through ActionCallback: either the status the server
 * returned or, on any failure, the participant's previous status. The update* methods render a
 * Status or Action onto existing views. All members live in the companion object and keep no state
 * between calls.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.localization.concat

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException

/**
 * Only a namespace: every function is in the companion object, so callers use NetworkingHelper.x
 * without creating an instance.
 */
class NetworkingHelper {
    /**
     * Each value holds the integer code exchanged with the server; convertIntToStatus maps a
     * request_status code or a participant's previousStatus back to one of these constants.
     */
    enum class Status (val value: Int){
        /**
         * No branch of convertIntToStatus tests this value; any code outside -1..8 falls to its
         * else branch and also yields UNKNOWN.
         */
        UNKNOWN(Integer.MIN_VALUE),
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

    /**
     * onActionDone receives the server's new status on success, or the participant's previous
     * status on failure so the UI can roll back. onActionCancel fires only when the user dismisses
     * the cancel/refuse confirmation dialog.
     */
    interface ActionCallback {
        fun onActionDone(newStatus: Status)
        fun onActionCancel()
    }

    /**
     * Produced by getActionByStatus and consumed by sendAction and the updateActionButton
     * overloads; DO_NOTHING hides the action button.
     */
    enum class Action {
        SEND_REQUEST,
        ACCEPT_REQUEST,
        REFUSE_REQUEST,
        CANCEL_REQUEST,
        SEE_DETAILS,
        DO_NOTHING
    }

    companion object {
        /**
         * Action strings sent to the server by send; only REFUSE_REQUEST and CANCEL_REQUEST are
         * passed there from this class.
         */
        const val ACCEPT_REQUEST = "accept_request"
        const val CANCEL_REQUEST = "cancel_request"
        const val REFUSE_REQUEST = "refuse_request"
        const val SEND_REQUEST = "send_request"

        /**
         * Example: 3 gives MEETING_PROGRAMED, -1 gives UNCLICKABLE, 9 gives UNKNOWN.
         */
        fun convertIntToStatus(status: Int): Status {
            return when (status) {
                Status.UNCLICKABLE.value -> {
                    Status.UNCLICKABLE
                }
                Status.SEND_DEMAND.value -> {
                    Status.SEND_DEMAND
                }
                Status.DEMAND_SENT.value -> {
                    Status.DEMAND_SENT
                }
                Status.DEMAND_RECEIVED.value -> {
                    Status.DEMAND_RECEIVED
                }
                Status.MEETING_PROGRAMED.value -> {
                    Status.MEETING_PROGRAMED
                }
                Status.DEMAND_ACCEPTED.value -> {
                    Status.DEMAND_ACCEPTED
                }
                Status.DEMAND_REFUSED.value -> {
                    Status.DEMAND_REFUSED
                }
                Status.MEETING_END.value -> {
                    Status.MEETING_END
                }
                Status.SENT_DEMAND_EXPIRED.value -> {
                    Status.SENT_DEMAND_EXPIRED
                }
                Status.RECEIVED_DEMAND_EXPIRED.value -> {
                    Status.RECEIVED_DEMAND_EXPIRED
                }
                else -> Status.UNKNOWN
            }
        }

        /**
         * Every result holds one or two actions and is never empty. UNCLICKABLE, UNKNOWN and both
         * expired states fall to the else branch and give DO_NOTHING. DEMAND_RECEIVED is the only
         * state with two request actions, accept and refuse.
         */
        fun getActionByStatus(status: Status): Array<Action> {
            return when (status) {
                Status.SEND_DEMAND -> {
                    arrayOf(Action.SEND_REQUEST)
                }
                Status.DEMAND_SENT -> {
                    arrayOf(Action.CANCEL_REQUEST)
                }
                Status.DEMAND_RECEIVED -> {
                    arrayOf(Action.ACCEPT_REQUEST, Action.REFUSE_REQUEST)
                }
                Status.MEETING_PROGRAMED -> {
                    arrayOf(Action.SEE_DETAILS, Action.CANCEL_REQUEST)
                }
                Status.DEMAND_ACCEPTED -> {
                    arrayOf(Action.CANCEL_REQUEST)
                }
                Status.DEMAND_REFUSED -> {
                    arrayOf(Action.DO_NOTHING)
                }
                Status.MEETING_END -> {
                    arrayOf(Action.SEE_DETAILS)
                }
                else -> {
                    arrayOf(Action.DO_NOTHING)
                }
            }
        }

        /**
         * DO_NOTHING matches no branch, so it has no effect and the callback is never called. The
         * fragment-opening branches only act when context is a MainActivity; otherwise they do
         * nothing silently and the callback is not invoked either.
         */
        fun sendAction(context: Context, userTarget: NetworkingParticipant, action: Action, actionCallback: ActionCallback? = null){
            when (action) {
                Action.SEND_REQUEST -> {
                    (context as? MainActivity)?.pushFragment(Tools.getCurrentContainer(context), NetworkingRequestFragment(userTarget, actionCallback))
                }
                Action.ACCEPT_REQUEST -> {
                    (context as? MainActivity)?.pushFragment(Tools.getCurrentContainer(context), NetworkingAcceptRequestFragment.create(userTarget, actionCallback))
                }
                // Uses the same fragment factory as accepting, with false as the third argument
                // instead of its default.
                Action.REFUSE_REQUEST -> {
                    (context as? MainActivity)?.pushFragment(Tools.getCurrentContainer(context), NetworkingAcceptRequestFragment.create(userTarget, actionCallback, false))
                }
                // Cancelling does not open a screen: it asks for confirmation in a dialog before
                // contacting the server.
                Action.CANCEL_REQUEST -> {
                    refuseRequest(context, userTarget, action, actionCallback)
                }
                Action.SEE_DETAILS -> {
                    (context as? MainActivity)?.pushFragment(Tools.getCurrentContainer(context), ModuleContentFragment(userTarget.appointmentId))
                }
            }
        }

        /**
         * Builds the dialog title and message from the action: REFUSE_REQUEST picks the refuse
         * strings and any other action picks the cancel strings. The participant's title is joined
         * to the prompt with concat.
         */
        private fun refuseRequest(context: Context, userTarget: NetworkingParticipant, action: Action, actionCallback: ActionCallback?){
            val title: String = if(action == Action.REFUSE_REQUEST){
                context.getString(R.string.refuse_appointment)
            } else {
                context.getString(R.string.cancel_appointment)
            }
            val message : String = if(action == Action.REFUSE_REQUEST){
                concat(userTarget.title, context.getString(R.string.want_refuse_request_appointment))
            } else {
                concat(userTarget.title, context.getString(R.string.want_cancel_request_appointment))
            }


            // Yes sends the matching action string to the server. No and a dialog cancel both
            // report onActionCancel, so the caller can restore its UI whichever way the dialog is
            // dismissed.
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.yes)){_, _ ->
                        if(action == Action.REFUSE_REQUEST){
                            send(context, userTarget, REFUSE_REQUEST, actionCallback)
                        } else {
                            send(context, userTarget, CANCEL_REQUEST, actionCallback)
                        }
                    }
                    .setNegativeButton(context.getString(R.string.no)){_,_ ->
                        actionCallback?.onActionCancel()
                    }
                    .setOnCancelListener {
                        // Runs when the dialog is cancelled without a button, such as by the back
                        // key or a tap outside, which the negative button listener does not cover.
                        actionCallback?.onActionCancel()
                    }
                    .create().show()
        }

        /**
         * Casts context to Activity, so it must be called with an Activity context. Every failure
         * path (network error, missing body, success flag not 1, unreadable body or bad JSON) ends
         * in onActionFailed.
         */
        private fun send(context: Context, userTarget: NetworkingParticipant, action: String, actionCallback: ActionCallback?){
            SynchronizationWebServices.sendNetworkingRequest(context as Activity, userTarget.id.toString(), action, object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onActionFailed(userTarget, actionCallback)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Retrofit returns a null body for non-2xx responses, so HTTP errors take the
                    // else branch and count as failures.
                    val responseStr = response.body()
                    if (responseStr != null) {
                        try {
                            // The body stream can be read only once; an IOException while reading
                            // it is caught below as a failure.
                            val json = JSONObject(responseStr.string())
                            // A missing "success" key defaults to 0 and is treated as a failure.
                            if (json.optInt("success", 0) == 1) {
                                val result = json.optJSONObject("result")
                                if (result != null) {
                                    if (result.has("request_message") && result.has("request_status")) {
                                        // The callback gets the new status before the server's
                                        // message is shown. Example: request_status 4 reports
                                        // DEMAND_ACCEPTED.
                                        actionCallback?.onActionDone(convertIntToStatus(result.getInt("request_status")))
                                        val message = json.getJSONObject("result").getString("request_message")
                                        createValidationToast(context, message, ContextCompat.getColor(context, R.color.colorBlueMedium))
                                    }
                                }

                            } else {
                                // Even a well-formed reply with success 0 rolls the UI back rather
                                // than cancelling.
                                onActionFailed(userTarget, actionCallback)
                            }
                        } catch (e: IOException) {
                            onActionFailed(userTarget, actionCallback)
                        } catch (e: JSONException) {
                            onActionFailed(userTarget, actionCallback)

                        }
                    } else {
                        onActionFailed(userTarget, actionCallback)
                    }
                }
            })
        }

        /**
         * Reports failure as a completed action carrying the participant's previousStatus.
         * Example: previousStatus 1 delivers DEMAND_SENT, so the caller redraws the state it had
         * before.
         */
        private fun onActionFailed(userTarget: NetworkingParticipant, actionCallback: ActionCallback?){
            actionCallback?.onActionDone(convertIntToStatus(userTarget.previousStatus))
        }

        /**
         * Shows a full-width toast using the custom_toast layout, with the message text and the
         * given colour as background.
         */
        fun createValidationToast(context: Context, message: String, color: Int) {
            val inflater = LayoutInflater.from(context)
            // context must be an Activity because of this cast; the activity's llContainerToast
            // view is passed as the root for inflation.
            val layout: View = inflater.inflate(R.layout.custom_toast, (context as Activity).findViewById(R.id.llContainerToast))

            val tvToast: TextView = layout.findViewById(R.id.tvToast)
            tvToast.text = message

            layout.setBackgroundColor(color)

            val toast = Toast(context)
            toast.view = layout
            // FILL_HORIZONTAL stretches the toast across the screen width and TOP pins it to the
            // top edge with no offset.
            toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 0)
            toast.show()
        }

        /**
         * Statuses with no branch here (SEND_DEMAND, UNCLICKABLE, UNKNOWN) hide the flag. Every
         * other branch calls updateText, which makes the flag visible again, so a view reused for
         * a new status is always reset.
         */
        fun updateStatus(status: Status, tvStatusFlag: TextView){
            val context = tvStatusFlag.context
            when (status) {
                Status.DEMAND_SENT -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    val message: String = context.getString(R.string.demand_sent)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.DEMAND_RECEIVED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    val message: String = context.getString(R.string.demand_received)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.MEETING_PROGRAMED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    val message: String = context.getString(R.string.appointment_scheduled)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.DEMAND_ACCEPTED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorGreenAccept)
                    val message: String = context.getString(R.string.demand_accepted)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.DEMAND_REFUSED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorRedRefused)
                    val message: String = context.getString(R.string.demand_refused)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.MEETING_END -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorGrayNeutral)
                    val message: String = context.getString(R.string.appointment_ended)
                    updateText(tvStatusFlag, colorText, message)
                }
                // Sent and received expiry share the same text and colour; only their codes
                // differ.
                Status.SENT_DEMAND_EXPIRED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    val message: String = context.getString(R.string.demand_expired)
                    updateText(tvStatusFlag, colorText, message)
                }
                Status.RECEIVED_DEMAND_EXPIRED -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    val message: String = context.getString(R.string.demand_expired)
                    updateText(tvStatusFlag, colorText, message)
                }
                else -> tvStatusFlag.visibility = View.GONE
            }
        }

        /**
         * SEND_DEMAND has no flag text in updateStatus, so action labels give it its own prompt;
         * every other status uses the flag rendering, including hiding the view.
         */
        fun updateStatusActionText(status: Status, tvAction: TextView){
            val context = tvAction.context
            if(status == Status.SEND_DEMAND){
                val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                val message: String = context.getString(R.string.send_appointment_request)
                updateText(tvAction, colorText, message)
            } else {
                updateStatus(status, tvAction)
            }
        }

        /**
         * Visibility is set back to VISIBLE because updateStatus may have hidden this same view
         * for an earlier status.
         */
        private fun updateText(textView: TextView, textColor: Int, strTitle: String){
            textView.text = strTitle
            textView.setTextColor(textColor)
            textView.visibility = View.VISIBLE
        }



        /**
         * Colours the button border and tints the icon for the action; refuse and cancel share the
         * red remove icon. DO_NOTHING hides the button.
         */
        fun updateActionButton(action: Action, actionButton: AppCompatImageView){
            val context = actionButton.context
            when (action) {
                Action.SEND_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    createColoredIcon(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_event_create))
                }
                Action.ACCEPT_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorGreenAccept)
                    createColoredIcon(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_check_single))
                }
                Action.REFUSE_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorRedRefused)
                    createColoredIcon(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                }
                Action.CANCEL_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorRedRefused)
                    createColoredIcon(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                }
                Action.SEE_DETAILS -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    createColoredIcon(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_preview))
                }
                else -> actionButton.visibility = View.GONE
            }
        }

        /**
         * The border is recoloured only when the view's background is a GradientDrawable; other
         * backgrounds keep their stroke and only the icon is tinted.
         */
        private fun createColoredIcon(view: AppCompatImageView, color: Int, drawable: Drawable?) {
            val background = view.background
            //Change the action button border color
            if(background is GradientDrawable) {
                // The border width comes from a dimension resource and is truncated to whole
                // pixels by toInt.
                background.setStroke(view.resources.getDimension(R.dimen.meeting_button_demand_border).toInt(), color)
            }

            //Tint the icon with the action color
            drawable?.setTint(color)
            view.setImageDrawable(drawable)

            view.visibility = View.VISIBLE
        }

        /**
         * Returns a new progress button that copies the given view's layout params, background,
         * corners, spinner settings, scale type, id and padding, with the border, spinner and icon
         * coloured for the action. The new button is not added to any parent here; the caller must
         * swap it into the layout.
         */
        private fun createActionButton(
                view: CircularProgressImageButton,
                color: Int,
                drawable: Drawable?): CircularProgressImageButton {
            //Build a new progress button copying the settings of the current one
            val progressButton = CircularProgressImageButton(view.context)
            // Reusing the old layout params lets the new button take the same size and position
            // when it replaces the old one.
            progressButton.layoutParams = view.layoutParams

            //Copy the background style of the given view
            progressButton.background = view.background.mutate()
            progressButton.initialCorner = view.initialCorner
            progressButton.finalCorner = view.finalCorner
            progressButton.spinningBarWidth = view.spinningBarWidth
            progressButton.paddingProgress = view.paddingProgress
            progressButton.setSpinningBarColor(color)
            progressButton.scaleType = view.scaleType
            // Copying the id means lookups by id find the new button once it replaces the old one.
            progressButton.id = view.id
            progressButton.visibility = View.VISIBLE

            //Copy the icon padding
            progressButton.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)


            //Change the action button border color
            val background = progressButton.background
            if(background is GradientDrawable) {
                background.setStroke(progressButton.resources.getDimension(R.dimen.meeting_button_demand_border).toInt(), color)

            }

            //Tint the icon with the action color
            drawable?.setTint(color)
            progressButton.setImageDrawable(drawable)

            // Called after every property is set, so the state it records includes the copied
            // shape and the new colours.
            progressButton.saveInitialState()
            return progressButton
        }

        /**
         * Returns a freshly built button for any visible action, or null for DO_NOTHING. Callers
         * must handle null and, for a non-null result, replace actionButton with the returned
         * view.
         */
        fun updateActionButton(action: Action, actionButton: CircularProgressImageButton): CircularProgressImageButton? {
            var buttonUpdated: CircularProgressImageButton? = null
            val context = actionButton.context
            when (action) {
                Action.SEND_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    buttonUpdated = createActionButton(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_event_create))
                }
                Action.ACCEPT_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorGreenAccept)
                    buttonUpdated = createActionButton(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_check_single))
                }
                Action.REFUSE_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorRedRefused)
                    buttonUpdated = createActionButton(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                }
                Action.CANCEL_REQUEST -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorRedRefused)
                    buttonUpdated = createActionButton(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_remove))
                }
                Action.SEE_DETAILS -> {
                    val colorText = ContextCompat.getColor(context, R.color.colorBlueNeutral)
                    buttonUpdated = createActionButton(actionButton, colorText, ContextCompat.getDrawable(context, R.drawable.meeting_button_preview))
                }
                else -> {
                    // Only the original button is hidden; no replacement is built in this case.
                    actionButton.visibility = View.GONE
                }
            }
            return buttonUpdated
        }
    }
}
