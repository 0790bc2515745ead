/*
 * Runs a Facebook sign-in from a fragment in three asynchronous steps: the SDK callback registered
 * at construction receives the login outcome, a Graph "me" request fetches the profile, and the
 * profile is sent to the backend, whose answer is stored and reported. attach must be called
 * before logInWithFacebook, which starts the SDK flow only when a fragment is held. The fragment,
 * result callback and user data store are mutable fields shared across these steps. Outcomes go to
 * the callback most recently passed to logInWithFacebook, and after detach nulls that callback,
 * late results reach no one.
 */
package imagina.imaginaconnect.manager.login.impl

import android.util.Log

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager

import imagina.imaginaconnect.manager.login.FacebookLoginManager
import imagina.imaginaconnect.manager.login.UserDataStore
import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.entities.LoginResultData
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ui.common.webservice.createCallback

import org.json.JSONObject

class FacebookLoginManagerImpl: FacebookLoginManager {

    /**
     * Profile fields parsed from the Graph response: id, email and both names are required, and
     * the rest may be absent.
     */
    private data class GraphRequestResult(
        val facebookId: String,
        val email: String,
        val firstName: String,
        val lastName: String,
        val picture: String?,
        val birthday: String?,
        val gender: String?
    ) {
        companion object {
            /**
             * getString throws when id, email, first_name or last_name is missing;
             * performGraphRequest catches that and reports CannotRetrieveMailError. optString
             * yields an empty string rather than null for a missing birthday or gender, so those
             * fields are empty here, not null. The picture URL is null only when the picture or
             * its data object is absent.
             */
            fun create(jsonObject: JSONObject): GraphRequestResult {
                val facebookId = jsonObject.getString("id")
                val email = jsonObject.getString("email")
                val firstName = jsonObject.getString("first_name")
                val lastName = jsonObject.getString("last_name")
                val pictureObject = jsonObject.optJSONObject("picture")
                val pictureUrl = pictureObject?.optJSONObject("data")?.optString("url")
                val birthday = jsonObject.optString("birthday")
                val gender = jsonObject.optString("gender")
                return GraphRequestResult(
                    facebookId = facebookId,
                    email = email,
                    firstName = firstName,
                    lastName = lastName,
                    picture = pictureUrl,
                    birthday = birthday,
                    gender = gender
                )
            }
        }
    }

    /**
     * Both lazy values are first read in init, so in practice they are created when the manager is
     * constructed.
     */
    private val loginManager by lazy { LoginManager.getInstance() }
    private val callbackManager by lazy { CallbackManager.Factory.create() }

    private var fragment: Fragment? = null

    private var callback: ((LoginResult) -> Unit)? = null

    private var userDataStore: UserDataStore? = null

    /**
     * The SDK callback is registered once per instance. detach unregisters it, and nothing here
     * registers it again.
     */
    init {
        loginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<com.facebook.login.LoginResult> {
                // A cancel is only logged, and the result callback is not invoked, so the caller
                // receives no outcome.
                override fun onCancel() {
                    Log.w("FacebookLoginManager", "onCancel")
                }

                override fun onError(error: FacebookException) {
                    Log.w("FacebookLoginManager", "onError -> ${error.message}")
                    callback?.invoke(LoginResult.Error.FacebookConnectionError)
                }

                override fun onSuccess(result: com.facebook.login.LoginResult) {
                    Log.w("FacebookLoginManager", "onSuccess")
                    // A successful SDK login is not reported yet; its access token feeds the Graph
                    // request that continues the chain.
                    performGraphRequest(result)
                }
            }
        )
    }

    /**
     * The unchecked cast throws if the fragment's context is null or is not a
     * PreferencesManagerHolder.
     */
    fun attach(fragment: Fragment) {
        this.fragment = fragment
        (fragment.context as PreferencesManagerHolder)
            .preferencesManager
            .let(UserDataStore.Factory::create)
            .also { userDataStore = it }
    }

    fun detach() {
        loginManager.unregisterCallback(callbackManager)
        callback = null
        fragment = null
    }

    /**
     * The callback is stored even when no fragment is attached; in that case nothing is launched
     * and the callback never fires.
     */
    override fun logInWithFacebook(callback: (LoginResult) -> Unit) {
        this.callback = callback
        val fragment = this.fragment
        if (fragment != null) {
            loginManager.logInWithReadPermissions(
                fragment,
                callbackManager,
                listOf("public_profile", "email")
            )
        }
    }

    /**
     * Only the SDK session is cleared; the stored callback and the data store are left as they
     * are.
     */
    override fun logOutFromFacebook() {
        Log.w("FacebookLoginManager", "logOutFromFacebook")
        loginManager.logOut()
    }

    private fun performGraphRequest(loginResult: com.facebook.login.LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { obj, _ ->
            try {
                // The GraphResponse argument is ignored, and a null object is the only failure
                // checked. The try also catches anything thrown while parsing or while starting
                // the backend call.
                if (obj == null) {
                    callback?.invoke(LoginResult.Error.CannotRetrieveMailError)
                } else getFacebookAuthentication(GraphRequestResult.create(obj))
            } catch (e: Exception) {
                callback?.invoke(LoginResult.Error.CannotRetrieveMailError)
            }
        }
        // picture.type(large) selects the image whose picture.data.url GraphRequestResult.create
        // reads.
        val parameters = bundleOf("fields" to "id,first_name,last_name,email,gender,birthday,picture.type(large)")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Does nothing when no fragment or context is held, so the result is dropped silently. A
     * backend success is parsed into LoginResultData, and a failure is reported as
     * FacebookConnectionError.
     */
    private fun getFacebookAuthentication(result: GraphRequestResult) {
        fragment?.context?.let {
            SynchronizationWebServices.getFacebookAuthentification(
                it,
                result.facebookId,
                result.email,
                result.lastName,
                result.firstName,
                result.birthday,
                result.gender,
                result.picture,
                createCallback(
                    onSuccess = { jsonObject -> this.onResult(LoginResultData.Factory.create(jsonObject))},
                    onFailure = {
                        callback?.invoke(LoginResult.Error.FacebookConnectionError)
                    }
                )
            )
        }
    }

    /**
     * The data is stored, then the service user id is set, and only then is the caller notified,
     * so the callback already sees that id. Storing happens only if attach created a data store.
     */
    private fun onResult(result: LoginResultData) {
        userDataStore?.storeData(result)
        SynchronizationWebServices.setUserId(result.userId.toInt())
        callback?.invoke(LoginResult.Success.FacebookSuccess(result))
    }

    companion object {

        /**
         * Lets holders of the interface type attach; for any other implementation the call does
         * nothing.
         */
        fun FacebookLoginManager.attachFacebookLoginManager(fragment: Fragment) {
            (this as? FacebookLoginManagerImpl)?.attach(fragment)
        }

        fun FacebookLoginManager.detachFacebookLoginManager() {
            (this as? FacebookLoginManagerImpl)?.detach()
        }
    }
}
