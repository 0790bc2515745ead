/*
 * Shows a networking sign-up form built from a module content's JSON and submits it. setupData
 * parses the contents into a NetworkingSignUp, flattens its parts into partList for a
 * DefaultPartAdapter, and hides the form when registration isn't authorized. The validate button
 * checks the parts and sends the formatted fields through SynchronizationWebServices. A reply with
 * success 1 opens a dialog that navigates back and asks the refresh callback to reload. The
 * lateinit views must be bound by initializeViews before initializeListeners or setupData touch
 * them.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.DefaultPartAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.PartItem
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingSignUp
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Scroll-listener support is answered from the recycler view alone.
 */
class NetworkingSignUpFragment : AbsModuleContentFragment, MainActivity.FragmentScrollListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var tvMessageTitle: TextView
    private lateinit var tvMessageContent: TextView
    private lateinit var btAccount: ImaginaCircularButton
    private lateinit var messageContainer: LinearLayout

    private lateinit var networkingSignUp: NetworkingSignUp
    /**
     * Each part is followed by its own fields, in part order; this flat list feeds the adapter and
     * error display.
     */
    private val partList: MutableList<PartItem> = ArrayList()
    private var refreshCallback: ModuleContentFragment.RefreshModuleCallback? = null

    /**
     * Built this way, refreshCallback stays null, so a successful submit goes back without
     * requesting a module refresh.
     */
    constructor() : super(R.layout.fragment_meeting_sign_up)

    constructor(
        moduleContent: ModuleContent,
        callback: AbsFragment.AbsFragmentCallback,
        refreshCallback: ModuleContentFragment.RefreshModuleCallback?
    ) : super(R.layout.fragment_meeting_sign_up, moduleContent, callback) {
        this.refreshCallback = refreshCallback
    }

    /**
     * With a null view nothing is bound and every lateinit view field stays unset.
     */
    override fun initializeViews(view: View?) {
        view?.let {
            recyclerView = view.findViewById(R.id.fragment_meeting_sign_up_recycler_view)
            btValidate = view.findViewById(R.id.fragment_meeting_sign_up_button_validate)
            tvMessageTitle = view.findViewById(R.id.fragment_meeting_sign_up_message_title)
            tvMessageContent = view.findViewById(R.id.fragment_meeting_sign_up_message_content)
            btAccount = view.findViewById(R.id.fragment_meeting_sign_up_button_account)
            messageContainer = view.findViewById(R.id.fragment_meeting_sign_up_message_container)
        }
    }

    override fun initializeListeners() {
        btValidate.setOnClickListener {
            // Anonymous users are redirected before any animation or validation; the redirect
            // happens only when hosted by MainActivity.
            if (isAnonymous()) {
                if (activity is MainActivity) {
                    (activity as MainActivity).goToProfileTab()
                }
                return@setOnClickListener
            }

            // Started before validation, so every path below resets it: the invalid branch here
            // and both network callbacks.
            btValidate.startAnimation()

            // canSend inspects networkingSignUp.parts, while showError gets the flattened
            // partList; context!! throws if the fragment is detached.
            if (DefaultPartAdapter.canSend(networkingSignUp.parts)) {
                sendData()
            } else {
                DefaultPartAdapter.showError(
                    partList,
                    context!!,
                    recyclerView
                )
                btValidate.resetAnimation()
            }
        }

        btAccount.setOnClickListener {
            if (isAnonymous()) {
                if (activity is MainActivity) {
                    (activity as MainActivity).goToProfileTab()
                }
            } else {
                // Signed-in users get the log-out popup.
                Tools.displayLogOutPopup(context)
            }
        }
    }

    override fun setupData() {
        // Contents sit either at the top level or under "result". isNull is true for a missing key
        // or JSON null. For example, {"contents":{…}} takes the first branch and
        // {"result":{"contents":{…}}} takes the second.
        val contents = if (moduleContent.`object`.isNull("result")) {
            moduleContent.`object`.getJSONObject("contents")
        } else {
            moduleContent.`object`.getJSONObject("result").getJSONObject("contents")
        }

        networkingSignUp = NetworkingSignUp(contents)
        tvMessageTitle.text = networkingSignUp.configuration?.messageTitle
        tvMessageContent.text = networkingSignUp.configuration?.messageContent

        // A null configuration compares unequal to true, so the form and validate button are
        // hidden as if registration were refused.
        if (networkingSignUp.configuration?.authorizedRegistration == true) {
            for (part in networkingSignUp.parts) {
                partList.add(part)
                partList.addAll(part.fields)
            }
            recyclerView.adapter = DefaultPartAdapter(partList)
        } else {
            recyclerView.visibility = View.GONE
            btValidate.visibility = View.GONE
        }

        if (isAnonymous()) {
            btAccount.setText(R.string.sign_in)
        } else {
            btAccount.setText(R.string.switch_account)

            // The message block is hidden only for signed-in users whose title and content are
            // both null or empty; anonymous users always keep it.
            if (networkingSignUp.configuration?.messageTitle.isNullOrEmpty()) {
                if (networkingSignUp.configuration?.messageContent.isNullOrEmpty()) {
                    messageContainer.visibility = View.GONE
                }
            }

            // A previous submission gets a non-cancelable dialog whose only button leaves the
            // screen.
            if (networkingSignUp.configuration?.alreadySubmitted == true) {
                displayPopUp()
            }

        }

        // Reached on every branch, so the loader closes whether or not the form is shown.
        dismissLoader()
    }

    /**
     * Reads the "isAnonymous" flag from the "Preferences" file; with no context or no stored key
     * it reports false.
     */
    private fun isAnonymous(): Boolean {
        context?.let {
            val sharedPreferences: SharedPreferences? =
                it.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            return sharedPreferences?.getBoolean("isAnonymous", false) ?: false
        }
        return false
    }

    override fun scrollIsOnTop(): Boolean {
        // Needs at least one laid-out child, so an empty or hidden list never counts as on top;
        // canScrollVertically(-1) false means it can't scroll further up.
        return recyclerView.childCount > 0 && !recyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    private fun displayPopUp() {
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(networkingSignUp.configuration?.validationTitle)
                .setMessage(networkingSignUp.configuration?.validationContent)
                .setPositiveButton(
                    R.string.back
                ) { _, _ ->
                    activity?.onBackPressed()
                }
                .show()
        }
    }

    private fun sendData() {
        // moduleContent.id!! throws before any request if the id is null.
        SynchronizationWebServices.sendNetworkingRegistrationFormData(context,
            DefaultPartAdapter.formatFields(networkingSignUp.parts),
            moduleContent.id!!,
            object :
                Callback<ResponseBody> {
                // Network failure only re-enables the button; nothing is shown to the user.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    btValidate.resetAnimation()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        response.body()?.let { body ->
                            val jsonObject =
                                JSONObject(body.string())
                            // optInt yields 0 for a missing or non-numeric value. Any reply other
                            // than success 1, such as {"success":0}, falls through to the button
                            // reset with no dialog.
                            if (jsonObject.optInt("success") == 1) {
                                context?.let {
                                    AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setCancelable(false)
                                        .setTitle(networkingSignUp.configuration?.validationTitle)
                                        .setMessage(networkingSignUp.configuration?.validationContent)
                                        .setPositiveButton(
                                            "Ok"
                                        ) { _, _ ->
                                            activity?.onBackPressed()
                                            // Navigation back happens first, then the refresh with
                                            // the "refresh" tag.
                                            refreshCallback?.refreshModule("refresh")
                                        }
                                        .show()
                                }
                            }
                        }
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    }
                    // Runs after success, non-success, an empty body, or a caught JSON/IO error.
                    // Any other exception skips it.
                    btValidate.resetAnimation()
                }
            })
    }
}
