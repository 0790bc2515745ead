/*
 * Runs a LinkedIn sign-in by starting LinkedInLoginActivity from a fragment through an
 * activity-result launcher, then sending the returned authorization code and the device token to
 * the backend. attach must run first, because it registers the launcher and picks up the user data
 * store. logInWithLinkedin launches only when both a fragment and a launcher are held. The result
 * handler reports Loading, then Success or LinkedinConnectionError, to the last callback given.
 * detach clears the fragment, launcher and callback, so later results reach no one.
 */
package imagina.imaginaconnect.manager.login.impl

import android.app.Activity.RESULT_OK
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import imagina.imaginaconnect.controllers.LinkedInLoginActivity
import imagina.imaginaconnect.manager.login.LinkedinLoginManager
import imagina.imaginaconnect.manager.login.UserDataStore
import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.entities.LoginResultData
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.services.NotificationHelper
import imagina.imaginaconnect.ui.common.webservice.createCallback

class LinkedinLoginManagerImpl: LinkedinLoginManager {

    private var userDataStore: UserDataStore? = null

    private var fragment: Fragment? = null

    private var callback: ((LoginResult) -> Unit)? = null

    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * AndroidX requires registerForActivityResult to be called before the fragment reaches
     * STARTED, so attach belongs early in the fragment's lifecycle; calling it later throws.
     */
    fun attach(fragment: Fragment) {
        this.fragment = fragment
        userDataStore = fragment.getUserDataStoreOrNull()
        launcher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this::onActivityResult
        )
    }

    fun detach() {
        this.fragment = null
        this.launcher = null
        this.callback = null
    }

    /**
     * requireContext throws if the held fragment has no context. The callback is stored even when
     * nothing is launched.
     */
    override fun logInWithLinkedin(callback: (LoginResult) -> Unit) {
        this.callback = callback
        fragment?.let { fragment ->
            launcher?.launch(
                Intent(
                    fragment.requireContext(),
                    LinkedInLoginActivity::class.java
                )
            )
        }
    }

    /**
     * A non-OK result or missing data is ignored, so a cancelled activity produces no callback.
     * Loading is emitted before the network call starts.
     */
    private fun onActivityResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == RESULT_OK && activityResult.data != null) {
            callback?.invoke(LoginResult.Loading.LinkedInLoading)
            // A null code is passed on as an empty string instead of ending the flow here.
            val authCode = LinkedInLoginActivity.getAuthorizationCodeFromIntent(activityResult.data!!)
            getLinkedinAuthentication(
                accessToken = authCode ?: ""
            )
        }
    }

    /**
     * accessToken receives the authorization code from onActivityResult. With no fragment context,
     * the device token is sent as an empty string.
     */
    private fun getLinkedinAuthentication(accessToken: String) {
        val deviceToken = fragment?.context?.let(NotificationHelper::getDeviceToken)
        SynchronizationWebServices.getLinkedinAuthentification(
            deviceToken.orEmpty(),
            accessToken,
            createCallback(
                onSuccess = { json -> onResult(LoginResultData.Factory.create(json)) },
                onFailure = { _ ->
                    callback?.invoke(LoginResult.Error.LinkedinConnectionError)
                }
            )
        )
    }

    /**
     * Follows the same order as the Facebook flow: store the data, set the user id, then report
     * LinkedInSuccess.
     */
    private fun onResult(result: LoginResultData) {
        userDataStore?.storeData(result)
        SynchronizationWebServices.setUserId(result.userId.toInt())
        callback?.invoke(LoginResult.Success.LinkedInSuccess(result))
    }

    /**
     * The safe cast leaves the store null for a context that is not a PreferencesManagerHolder,
     * and in that case results are not persisted.
     */
    private fun Fragment.getUserDataStoreOrNull(): UserDataStore? =
        (context as? PreferencesManagerHolder)?.preferencesManager?.let(UserDataStore.Factory::create)

    companion object {

        // For any implementation other than this class, attach and detach do nothing.
        fun LinkedinLoginManager.attachLinkedinLoginManager(fragment: Fragment) {
            (this as? LinkedinLoginManagerImpl)?.attach(fragment)
        }

        fun LinkedinLoginManager.detachLinkedinLoginManager() {
            (this as? LinkedinLoginManagerImpl)?.detach()
        }
    }
}
