/*
 * Runs the password step of account sign-up, then signs the new user in. onCreate reads an
 * InscriptionInformations from the arguments. onCreateView binds the views, styles them and wires
 * the button, whose click validates the password and calls sendAccountCreation. When that
 * succeeds, getAuthentification logs in with the same password and routes to the next screen. Both
 * network steps write to the "Preferences" shared preferences and drive the btNextStep animation.
 * The lateinit views exist only after initialize has run, so customPage, onClickListener and
 * modifyColor must not be called before onCreateView.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.vansuita.gaussianblur.GaussianBlur

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.account.OnViewInitializeListener
import imagina.imaginaconnect.controllers.fragment.account.Util
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment
import imagina.imaginaconnect.models.entities.InscriptionInformations
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.models.webservices.WebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.services.NotificationHelper

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tgio.rncryptor.RNCryptorNative

class InscriptionPasswordFragment : Fragment(), MainActivity.CustomToolbarListener {

    /**
     * Filled from the arguments in onCreate and given the password on click. It stays null if no
     * arguments were passed; the copy then yields null, and both requests send null fields and an
     * empty password.
     */
    private var informations: InscriptionInformations? = null

    private lateinit var etPassword: TextInputEditText
    private lateinit var btNextStep : ImaginaCircularButton
    private var listener : OnViewInitializeListener? = null
    private lateinit var ivBackground: AppCompatImageView
    private lateinit var tvPasswordInscription: TextView
    private var onAuthenticationListener: AuthenticationFragment.OnAuthenticationListener? = null
    /**
     * Build instances through create so the sign-up data survives fragment re-creation in the
     * arguments bundle.
     */
    companion object {
        private const val INSCRIPTION_INFORMATION_KEY = "inscription_information"

        fun create(inscriptionInformations: InscriptionInformations): InscriptionPasswordFragment {
            val fragment = InscriptionPasswordFragment()
            fragment.arguments = bundleOf(INSCRIPTION_INFORMATION_KEY to inscriptionInformations)
            return fragment
        }
    }

    /**
     * Called through MainActivity's toolbar hook; the action bar is hidden while this screen is
     * shown.
     */
    override fun enableCustomToolbar(activity: MainActivity) {
        activity.supportActionBar?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelable overload; older versions fall back to the
        // untyped one.
        arguments?.let { bundle ->
            informations = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(INSCRIPTION_INFORMATION_KEY, InscriptionInformations::class.java)
            } else {
                bundle.getParcelable(INSCRIPTION_INFORMATION_KEY)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_inscription_password, container, false)

        // The order matters: initialize sets the lateinit views that customPage and
        // onClickListener read.
        initialize(view)

        customPage()

        onClickListener()

        // Fires after the views are bound, so the listener can safely call modifyColor.
        listener?.onViewInitialize()

        return view
    }

    fun initialize(view: View) {
        etPassword = view.findViewById(R.id.fragment_inscription_password_edit_password)
        btNextStep = view.findViewById(R.id.btNextStepPassword)
        tvPasswordInscription = view.findViewById(R.id.tvPasswordInscription)
        ivBackground = view.findViewById(R.id.ivBackground)
    }

    private fun customPage() {
        Tools.roundBackgroundCorner(
                context,
                etPassword,
                Color.WHITE,
                resources.getDimension(R.dimen.default_edit_text_radius),
                resources.getDimension(R.dimen.button_auth_stroke_size))

        Tools.roundBackgroundCorner(
                context,
                btNextStep,
                resources.getColor(R.color.colorBlueMedium),
                resources.getDimension(R.dimen.button_auth_corner_radius),
                resources.getDimension(R.dimen.button_auth_stroke_size))

        // Replaces the background with a blurred render of the home background drawable.
        ivBackground.setImageBitmap(GaussianBlur.with(getContext())
                .render(R.drawable.imagina_home_background))

        etPassword.typeface = Typeface.DEFAULT
        // Focuses the field and forces the soft keyboard open so the user can type at once.
        etPassword.requestFocus()
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
    }

    fun onClickListener() {
        btNextStep.setOnClickListener { view: View? ->
            if (checkError()) {
                // The entered text is stored before sending, because sendAccountCreation and
                // getAuthentification both read the password from informations.
                informations = informations?.copy(password = etPassword.text.toString())
                sendAccountCreation(btNextStep)
            }
        }
    }

    /**
     * Returns true only when the text matches the regex. Empty input fails the regex as well, so
     * the criteria message replaces the empty-field message. For example, "abc12345" passes,
     * "abcdefgh" fails for lack of a digit, and "abc 1234" fails because a space is not an allowed
     * character.
     */
    private fun checkError(): Boolean {
        // At least 8 characters, containing at least one letter and one digit
        val regex = Regex("^(?=.*[A-Za-z])(?=.*\\d)[\\w!@#\$%^&*()_+\\-=\\[\\]{};':\"\\|,.<>\\/?]{8,}\$")
        val isPasswordValid = regex.matches(etPassword.text.toString())
        val isEmpty = etPassword.text.isNullOrEmpty()

        if(isEmpty){
            etPassword.error = resources.getText(R.string.field_not_empty)
        } else etPassword.error = null

        if(!isPasswordValid){
            etPassword.error = resources.getText(R.string.password_validation_criterias)
        } else {
            etPassword.error = null
            return true
        }
        return false
    }

    /**
     * Starts the button's loading animation and posts the sign-up data. Every failure path resets
     * the animation, and only a success with a non-null result chains into getAuthentification.
     */
    private fun sendAccountCreation( button: ImaginaCircularButton ) {
        button.startAnimation()
        val services = SynchronizationWebServices.getRetrofit().create(WebServices::class.java)

        val password = informations?.password ?: ""
        val cryptor = RNCryptorNative()
        // The password is encrypted with RNCryptor under the fixed key given here, then
        // hex-encoded by Tools.toHex before it is sent.
        val encryptedPassword = cryptor.encrypt(password, "12345678901234567890123456789012").toString(Charsets.UTF_8)
        val hexPassword = Tools.toHex(encryptedPassword)

        // Reads any stored userId, defaulting to "0" when none is saved or the fragment has no
        // context.
        val userId = context?.let { requireContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "0") } ?: "0"

        services.sendAccountCreation(informations?.firstName, informations?.lastName, informations?.email, hexPassword, "", informations?.gender, userId).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {

                    // A missing body or a detached fragment ends the attempt here, so the
                    // callbacks below can rely on activity.
                    if (response.body() == null || activity == null) {
                        btNextStep.resetAnimation()
                        return
                    }
                    val json = JSONObject(response.body()!!.string())
                    if (json.getInt("success") == 1 && !json.isNull("result")) {
                            val result = json.getJSONObject("result")

                            val editor = activity!!.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                            editor.putString("userId", result.getString("id"))
                            editor.putString("mail", informations?.email)
                            // Drops any saved password and marks the session as connected under
                            // the new account id.
                            editor.remove("password")
                            editor.putString("userTitle", result.getString("display_name"))
                            editor.putString("userAvatar", result.getString("user_avatar"))
                            editor.putString("copyPhoto", "0")
                            editor.putBoolean("isConnected", true)
                            editor.apply()
                            // The numeric id is also pushed into SynchronizationWebServices for
                            // later requests.
                            SynchronizationWebServices.setUserId(result.getString("id").toInt())

                            // apply() updates the in-memory preferences immediately, so the "mail"
                            // value that getAuthentification reads is the one just stored.
                            getAuthentification()
                    } else {
                        btNextStep.resetAnimation()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    btNextStep.resetAnimation()
                } catch (e: IOException) {
                    e.printStackTrace()
                    btNextStep.resetAnimation()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.i("ERREUR", t.message ?: t.toString())
                btNextStep.resetAnimation()
            }
        })
    }

    /**
     * Logs in with the email saved by sendAccountCreation and the re-encrypted password, sending
     * the device token and the "android" platform name. On success it stores the profile fields,
     * hides the keyboard and stops the button animation, then routes.
     */
    public fun getAuthentification() {
        val services = SynchronizationWebServices.getRetrofit().create(WebServices::class.java)
        val prefs = requireActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val email = prefs.getString("mail", "")
        val password = informations?.password ?: ""
        val encryptedPassword = RNCryptorNative().encrypt(password, "12345678901234567890123456789012").toString(Charsets.UTF_8)
        val hexPassword = Tools.toHex(encryptedPassword)
        val token = NotificationHelper.getDeviceToken(context)
        val call = services.getAuthentification(email, hexPassword, token, "android")
        Log.i("TEST", "$email")
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    if (response.body() == null) return
                    val json = JSONObject(response.body()!!.string())
                    Log.i("TEST", json.toString() + "")
                    // Nothing is written unless success is 1, a result exists and the fragment is
                    // still attached.
                    if (json.getInt("success") == 1 && !json.isNull("result") && activity != null) {
                        val result = json.getJSONObject("result")
                        val editor = activity!!.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                        editor.putString("userId", result.getString("id"))
                        editor.putString("copyPhoto", result.getString("copy_photo"))
                        editor.putString("userAvatar", result.getString("user_avatar"))
                        editor.putString("userTitle", result.getString("display_name"))
                        editor.putBoolean("isAnonymous", false)
                        editor.apply()
                        val view = activity!!.currentFocus
                        if (view != null) {
                            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(view.windowToken, 0)
                        }

                        btNextStep.stopAnimation()
                        btNextStep.revertAnimation {  }

                        // Routing is tried in order. A registered authentication listener gets the
                        // id and the screen pops back. Otherwise, when Util.isMainActivity reports
                        // true, the profile is pushed. Otherwise the notification-permission
                        // screen is added when NotificationPermissionFragment asks for it. Failing
                        // all of these, MainActivity starts and this activity finishes.
                        if(onAuthenticationListener != null){
                            onAuthenticationListener!!.onAuthenticationSuccess(result.getInt("id"))
                            activity!!.onBackPressed()
                        }  else if (Util.isMainActivity(activity)){
                            Util.pushProfileFragment(activity as MainActivity, ProfileFragment(result.getInt("id")))
                       } else if (NotificationPermissionFragment.shouldLaunchNotificationPermissionFragment() == true) {
                            val transaction = activity!!.supportFragmentManager.beginTransaction()
                            // commitAllowingStateLoss lets the transaction commit even if the
                            // activity state was saved while the request was in flight.
                            transaction.add(R.id.launching_frame, NotificationPermissionFragment.create()).commitAllowingStateLoss()
                        } else {
                            val intent = Intent(activity, MainActivity::class.java)
                            activity!!.startActivity(intent)
                            activity!!.finish()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.i("Error", t.message ?: t.toString())
                // Network failures only log and reset the button; the account created in the first
                // step stays stored in preferences.
                btNextStep.resetAnimation()
            }
        })
    }

    fun setOnViewInitializeListener(listener: OnViewInitializeListener?) {
        this.listener = listener
    }

    /**
     * Replaces the blurred background with a flat color and recolors the title and the password
     * field's rounded background. It reads lateinit views, so call it only after onCreateView.
     */
    fun modifyColor(color: Int, textColor: Int) {
        ivBackground.setImageBitmap(null)
        ivBackground.setBackgroundDrawable(null)
        ivBackground.setBackgroundColor(color)

        tvPasswordInscription.setTextColor(textColor)
        Tools.roundBackgroundCorner(
                context,
                etPassword,
                color,
                textColor,
                resources.getDimension(R.dimen.default_edit_text_radius),
                1F
        )
    }

    /**
     * When set, this listener takes priority over every other route in getAuthentification.
     */
    fun setOnAuthenticationListener(onAuthenticationListener: AuthenticationFragment.OnAuthenticationListener?) {
        this.onAuthenticationListener = onAuthenticationListener
    }

}
