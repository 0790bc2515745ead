/*
 * Shows a bottom-sheet gate built from an AuthenticationProcess passed in the arguments, with a
 * connect button, a secondary action button and a back button. onCreate reads the arguments,
 * onCreateView inflates the layout and pins the sheet, and onViewCreated wires the click listeners
 * and binds the data, in that order. The secondary button's label and action follow the
 * configuration mode: start sign-up, resend a validation mail through the web service, or open a
 * module. Login and sign-up screens are pushed with this fragment as their listener, so a
 * successful authentication comes back to onAuthenticationSuccess, which opens the profile and
 * removes the gate.
 */
package imagina.imaginaconnect.controllers.fragment.module

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.account.Util
import imagina.imaginaconnect.controllers.fragment.authentication.AuthenticationFragment
import imagina.imaginaconnect.controllers.fragment.authentication.InscriptionFirstStepFragment
import imagina.imaginaconnect.controllers.fragment.authentication.InscriptionPasswordFragment
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment
import imagina.imaginaconnect.databinding.FragmentAuthenticationRequiredBinding
import imagina.imaginaconnect.manager.navigation.NavigationTab
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.common.Utils
import imagina.imaginaconnect.ui.common.view_extension.navigationManager
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing OnAuthenticationListener lets the login and sign-up screens report back here, and
 * CustomToolbarListener lets MainActivity hide the action bar while the gate is shown.
 */
class AuthenticationProcessFragment : Fragment(), View.OnClickListener,
    AuthenticationFragment.OnAuthenticationListener, MainActivity.CustomToolbarListener {

    companion object {
        const val AUTHENTICATION_PROCESS_ARG = "authentication_process"
        const val LOCATION_ID_ARG = "location_id"
        /**
         * -1 marks a missing location argument, and it is also the id sent when there is no
         * process.
         */
        private const val NO_ID = -1

        @JvmStatic
        fun create(authenticationProcess: AuthenticationProcess?, locationId: Int): AuthenticationProcessFragment {
            return AuthenticationProcessFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(AUTHENTICATION_PROCESS_ARG, authenticationProcess)
                    putInt(LOCATION_ID_ARG, locationId)
                }
            }
        }
    }

    private lateinit var binding: FragmentAuthenticationRequiredBinding
    private var authenticationProcess: AuthenticationProcess? = null
    private var locationId = NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is read only when present, so a missing location leaves locationId at NO_ID.
        arguments?.let { bundle ->
            if (bundle.containsKey(AUTHENTICATION_PROCESS_ARG))
                authenticationProcess = bundle.getParcelable(AUTHENTICATION_PROCESS_ARG)
            if (bundle.containsKey(LOCATION_ID_ARG))
                locationId = bundle.getInt(LOCATION_ID_ARG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The cast assumes the child container sits in a FrameLayout. The top margin plus bottom
        // gravity keep the sheet anchored to the bottom of the screen.
        binding = FragmentAuthenticationRequiredBinding.inflate(inflater, container, false).also {
            (it.fragmentAuthenticationRequiredChildContainer.layoutParams as FrameLayout.LayoutParams).let { params ->
                params.topMargin = resources.getDimension(R.dimen.bottom_sheet_top_margin).toInt()
                params.gravity = Gravity.BOTTOM
                it.fragmentAuthenticationRequiredChildContainer.layoutParams = params
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeListeners()
        // setupData writes into the binding, so it must run after onCreateView has created it.
        setupData()
    }

    private fun initializeListeners() {
        with(binding) {
            fragmentAuthenticationRequiredBtConnect.setOnClickListener(this@AuthenticationProcessFragment)
            fragmentAuthenticationRequiredBtCreateAccount.setOnClickListener(this@AuthenticationProcessFragment)
            fragmentAuthenticationRequiredBtBack.setOnClickListener(this@AuthenticationProcessFragment)
        }
    }

    private fun setupData() {
        binding.authenticationRequired = authenticationProcess
        // A non-empty custom label takes priority over the mode. For example, EMAIL_VALIDATION
        // with a blank label shows resend_mail, and a null mode falls through to
        // apply_registration.
        if (!authenticationProcess?.configurations?.buttonLabel.isNullOrEmpty()) {
            binding.fragmentAuthenticationRequiredBtCreateAccount.text = authenticationProcess?.configurations?.buttonLabel
        } else {
            binding.fragmentAuthenticationRequiredBtCreateAccount.setText(when (authenticationProcess?.configurations?.mode) {
                AuthenticationProcess.Configurations.Mode.CONNECTION -> R.string.sign_up
                AuthenticationProcess.Configurations.Mode.EMAIL_VALIDATION -> R.string.resend_mail
                else -> R.string.apply_registration
            })
        }

        // In unreferenced mode, the button is only shown when a module ID is set
        authenticationProcess?.configurations?.let {
            // The button is hidden only when the mode is UNREFERENCED and moduleId is 0.
            // UNREFERENCED with moduleId 12 still shows it, and any other mode always shows it.
            binding.fragmentAuthenticationRequiredBtCreateAccount.setVisibility(it.mode != AuthenticationProcess.Configurations.Mode.UNREFERENCED || it.moduleId != 0)
        }

        // The image view is hidden when the image value is null or empty.
        binding.fragmentAuthenticationRequiredImage.setVisibility(!authenticationProcess?.configurations?.image.isNullOrEmpty())
        authenticationProcess?.configurations?.labelCustom?.let {
            // With a null base URL, the HTML wrapper from loadWebViewContent renders without
            // resolving any relative links.
            binding.fragmentAuthenticationRequiredTvLabelCustom.loadDataWithBaseURL(null, loadWebViewContent(it), "text/html", "UTF-8", null)
        }
    }

    private fun loadWebViewContent(labelCustom: String): String {
        // Wraps the parsed label in a page with zero body and paragraph margins, a 13px font and a
        // white background, so the text blends into the sheet.
        return """
            <html>
                <meta charset="UTF-8">
                <style>
                    p {
                        margin-top: 0px;
                        margin-bottom: 0px;
                    }
                </style>
                <body style="margin: 0; padding: 0px; background-color: white;">
                   <div id="container" style="font-size: 13px;">                       
                        ${Utils.parse(labelCustom)}                   
                   </div>                    
                </body>
            </html>
            """
    }

    override fun onClick(v: View) {
        // Clicks are routed by view id, and an unknown id is ignored.
        when (v.id) {
            R.id.fragment_authentication_required_bt_connect -> login()
            R.id.fragment_authentication_required_bt_create_account -> sendMailOrCreateAccount()
            R.id.fragment_authentication_required_bt_back -> removeFragment()
        }
    }

    private fun sendMailOrCreateAccount() {
        // When the process is null or the mode is anything else, nothing happens.
        when (authenticationProcess?.configurations?.mode) {
            AuthenticationProcess.Configurations.Mode.CONNECTION -> createAccount()
            AuthenticationProcess.Configurations.Mode.EMAIL_VALIDATION -> sendMail()
            AuthenticationProcess.Configurations.Mode.UNREFERENCED -> launchModule()
            else -> {}
        }
    }

    private fun launchModule() {
        // The gate is removed before the module is pushed, so the module takes its place. A
        // missing moduleId becomes 0L, and an unset location is passed as -1L.
        removeFragment()
        val moduleId = authenticationProcess?.configurations?.moduleId?.toLong() ?: 0L
        pushFragment(ModuleFragment.newInstance(moduleId, locationId = locationId.toLong()))
    }

    private fun login() {
        // These keys style the child screen as white with black text and no background.
        val bundle = Bundle()
        bundle.putInt("color", Color.WHITE)
        bundle.putInt("text_color", Color.BLACK)
        bundle.putBoolean("enable_background", false)

        val fragment = AuthenticationFragment()
        fragment.arguments = bundle
        // Registering this fragment routes the login result to onAuthenticationSuccess or
        // onAuthenticationFailure.
        fragment.setOnAuthenticationListener(this)
        performChildTransaction(fragment)
    }

    private fun createAccount() {
        val bundle = Bundle()
        bundle.putInt("color", Color.WHITE)
        bundle.putInt("text_color", Color.BLACK)
        bundle.putBoolean("enable_background", false)

        val fragment = InscriptionFirstStepFragment()
        fragment.arguments = bundle
        // Sign-up reports its result through the same listener as login.
        fragment.setOnAuthenticationListener(this)
        performChildTransaction(fragment)
    }

    private fun sendMail() {
        // The button animates until either a success removes the gate or onSendMailError resets
        // it.
        binding.fragmentAuthenticationRequiredBtCreateAccount.startAnimation()
        // When there is no process, -1 is sent as the id.
        SynchronizationWebServices.sendAuthentificationProcessData(context, authenticationProcess?.id ?: NO_ID, object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                response.body()?.let { body ->
                    try {
                        // Only success == 1 counts as success. optInt returns 0 for a missing key,
                        // and a body that is not JSON throws, so both go to the error path, as
                        // does a null body.
                        if (JSONObject(body.string()).optInt("success") == 1)
                            removeFragment()
                        else onSendMailError()
                    } catch (ignored: JSONException) {
                        onSendMailError()
                    }
                } ?: onSendMailError()
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                onSendMailError()
            }
        })
    }

    private fun onSendMailError() {
        // Stopping the animation lets the user press the button again to retry.
        binding.fragmentAuthenticationRequiredBtCreateAccount.resetAnimation()
    }

    /**
     * Order matters here. First close the login or sign-up screen if it is on top, then push the
     * new profile, and only then remove this fragment, which takes the page it gates with it.
     */
    override fun onAuthenticationSuccess(userId: Int) {
        navigationManager?.apply {
            // Only a login or sign-up screen on top is popped, so any other top fragment is left
            // in place.
            when (getFragment()) {
                is AuthenticationFragment,
                is InscriptionFirstStepFragment,
                is InscriptionPasswordFragment -> removeFragment()
            }
        }
        
        // The profile opens in the Profile tab, and the has_back_button flag lets the user return
        // from it.
        navigationManager?.pushFragment(ProfileFragment(userId).apply {
            arguments = Bundle().apply {
                putBoolean("has_back_button" , true)
            }
        }, NavigationTab.Profile)
        
        removeFragment()
    }

    override fun onAuthenticationFailure() {
        // Only a toast is shown, and the gate stays open so the user can try again.
        Toast.makeText(context, "Failed to connect!!", Toast.LENGTH_SHORT).show()
    }

    private fun performChildTransaction(fragment: Fragment) {
        Util.pushFragment(activity, fragment)
    }

    override fun enableCustomToolbar(activity: MainActivity?) {
        // A null activity leaves the action bar unchanged.
        activity?.supportActionBar?.hide()
    }
}
