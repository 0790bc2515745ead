/*
 * Shows a networking registration form built from a module's content JSON, and submits it to the
 * web service. After the parent loads the module, onModuleContentLoaded parses the content into a
 * NetworkingSignUp and flattens each part and its fields into partList for the adapter. It then
 * chooses what to show from the configuration and the stored anonymous flag. The validate button
 * either sends anonymous users to the profile tab or checks the parts and posts the formatted
 * fields, showing the validation dialog when the server reports success. initializeChildView must
 * run before onModuleContentLoaded, because the latter uses the views it binds.
 */
package imagina.imaginaconnect.ui.module.networking

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.DefaultPartAdapter
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.PartItem
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingSignUp
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkingSignUpFragment : ChildModuleContentFragment(R.layout.fragment_meeting_sign_up) {

    private val adapter by lazy { DefaultPartAdapter() }

    private lateinit var btAccount: ImaginaCircularButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var messageContainer: LinearLayout
    private lateinit var tvMessageTitle: TextView
    private lateinit var tvMessageContent: TextView

    /**
     * Assigned only in onModuleContentLoaded. The validate click and both dialogs read it, so they
     * depend on the content having loaded first.
     */
    private lateinit var networkingSignUp: NetworkingSignUp
    /**
     * Flattened display list: each part is followed directly by its own fields, so headers and
     * their inputs appear in order in the adapter.
     */
    private val partList = mutableListOf<PartItem>()

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_meeting_sign_up_recycler_view)

        btValidate = view.findViewById(R.id.fragment_meeting_sign_up_button_validate)
        tvMessageTitle = view.findViewById(R.id.fragment_meeting_sign_up_message_title)
        tvMessageContent = view.findViewById(R.id.fragment_meeting_sign_up_message_content)
        btAccount = view.findViewById(R.id.fragment_meeting_sign_up_button_account)
        messageContainer = view.findViewById(R.id.fragment_meeting_sign_up_message_container)
        messageContainer.applyCardBackground()

        recyclerView.adapter = adapter
        // The last row gets a bottom margin equal to the button height plus the large spacing, so
        // it can scroll clear of the validate button. For example, a height of 120 plus a spacing
        // of 24 gives a margin of 144. The last item is redrawn to apply the margin, and this is
        // skipped when the list is still empty.
        btValidate.getHeightAsync { height ->
            adapter.setLastItemBottomMargin(height + getDimensionAsInt(R.dimen.spacing_large))
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }

        btValidate.setOnClickListener {
            if (isAnonymous()) {
                (activity as? MainActivity)?.goToProfileTab()
            } else {
                // The animation starts before validation, so the invalid branch must reset it or
                // the button would stay in its loading state.
                btValidate.startAnimation()
                if (DefaultPartAdapter.canSend(networkingSignUp.parts)) {
                    sendData()
                } else {
                    // Validation runs on networkingSignUp.parts, but errors are shown against the
                    // flattened partList that backs the recycler view.
                    DefaultPartAdapter.showError(partList, requireContext(), recyclerView)
                    btValidate.resetAnimation()
                }
            }
        }

        btAccount.setOnClickListener {
            if (isAnonymous()) {
                (activity as? MainActivity)?.goToProfileTab()
            } else {
                Tools.displayLogOutPopup(context)
            }
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // One parsed main color drives both the button tint and their rounded backgrounds.
        val color = Customization.parseColor(moduleContent.customization.mainColor)

        btAccount.setColor(color)
        btValidate.setColor(color)

        val radius = getDimension(R.dimen.small_corner_radius)

        btAccount.applyRoundBackground(radius, color)
        btValidate.applyRoundBackground(radius, color)

        networkingSignUp = NetworkingSignUp(moduleContent.getContentJSONObject())

        tvMessageTitle.text = networkingSignUp.configuration?.messageTitle
        tvMessageContent.text = networkingSignUp.configuration?.messageContent

        // We display the form only if the user can register
        if (networkingSignUp.configuration?.authorizedRegistration == true) {
            // We add headers and fields in the list
            networkingSignUp.parts.forEach {
                partList.add(it)
                partList.addAll(it.fields)
            }
            // We configure the adapter
            adapter.radius = getDimension(R.dimen.card_corner_radius)
            adapter.elevation = getDimension(R.dimen.card_elevation)
            // We submit new list
            adapter.submitList(partList)
        } else {
            // We hide the form
            recyclerView.isVisible = false
            // Only the form and its submit button are hidden. The message and account button stay,
            // so closed registrations can still show the configured message.
            btValidate.isVisible = false
        }
        if (isAnonymous()) {
            btAccount.setText(R.string.sign_in)
        } else {
            // We update account button for logout
            btAccount.setText(R.string.switch_account)
            // We display the message only if message title or message content isn't empty
            if (networkingSignUp.configuration?.messageTitle.isNullOrEmpty()
                && networkingSignUp.configuration?.messageContent.isNullOrEmpty()
            ) {
                messageContainer.isVisible = false
            }
            // We display a alert if the user has already register
            if (networkingSignUp.configuration?.alreadySubmitted == true) {
                displayPopUp()
            }
        }

        // Runs on every path, including when registration is closed or the popup is shown.
        dismissLoader()
    }

    /**
     * Returns false when the fragment has no context or the "isAnonymous" key was never stored, so
     * such users are treated as signed in.
     */
    private fun isAnonymous(): Boolean {
        return context?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            ?.getBoolean("isAnonymous", false) ?: false
    }

    private fun displayPopUp() {
        // Guards requireContext, which would throw if the fragment is detached.
        if (context != null) {
            val builder =
                AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
            builder.setCancelable(false)
                .setTitle(networkingSignUp.configuration?.validationTitle)
                .setMessage(networkingSignUp.configuration?.validationContent)
                .setPositiveButton(R.string.back) { _, _ ->
                    removeFragment()
                }
                .show()
        }
    }

    /**
     * moduleContent.id is force-unwrapped, so a module without an id throws before any request is
     * made.
     */
    private fun sendData() {
        SynchronizationWebServices.sendNetworkingRegistrationFormData(context,
            DefaultPartAdapter.formatFields(networkingSignUp.parts),
            moduleContent.id!!,
            object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A network failure only stops the button animation. No dialog is shown.
                    btValidate.resetAnimation()
                }

                override fun onResponse(
                    call: Call<ResponseBody>, response: Response<ResponseBody>,
                ) {
                    try {
                        // The body is read once as a string and parsed. optInt returns 0 when
                        // "success" is missing, so only an explicit 1 shows the dialog. Non-JSON
                        // text raises JSONException, and reading the body can raise IOException;
                        // both are caught below.
                        if (response.body()?.string()?.let { JSONObject(it) }?.optInt("success") == 1) {
                            if (context != null) {
                                val builder =
                                    AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                builder.setCancelable(false)
                                    .setTitle(networkingSignUp.configuration?.validationTitle)
                                    .setMessage(networkingSignUp.configuration?.validationContent)
                                    .setPositiveButton("Ok") { _, _ ->
                                        this@NetworkingSignUpFragment.removeFragment()
                                    }
                                    .show()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Reached after a success, a non-success response or either caught exception,
                    // so the button always returns to its idle state once a response arrives.
                    btValidate.resetAnimation()
                }
            })
    }

    /**
     * Scroll state and scroll-to-top are both taken from the form's recycler view, even when it is
     * hidden.
     */
    override fun scrollIsOnTop() = recyclerView.isScrollOnTop()

    override fun scrollToTop() = recyclerView.scrollToTop()

}
