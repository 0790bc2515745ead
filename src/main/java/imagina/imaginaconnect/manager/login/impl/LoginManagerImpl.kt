/*
 * Handles email and password sign-in and sign-up against SynchronizationWebServices, and hands
 * Facebook and Linkedin logins to the delegated social managers. Callers attach it to a fragment
 * before use, which captures the context and builds a UserDataStore from that context's
 * preferences manager. Calling detach clears both. Sign-in and sign-up validate fields locally and
 * report the first failure through the callback without any network call. Sign-up then confirms
 * the mail is free before creating the account. Successful sign-in and account creation both pass
 * through onResult, which stores the user data, sets the web service user id and reports
 * ImaginaSuccess.
 */
package imagina.imaginaconnect.manager.login.impl

import android.content.Context
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.manager.login.FacebookLoginManager
import imagina.imaginaconnect.manager.login.LinkedinLoginManager
import imagina.imaginaconnect.manager.login.LoginManager
import imagina.imaginaconnect.manager.login.UserDataStore
import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.entities.LoginResultData
import imagina.imaginaconnect.manager.login.entities.UserSignInData
import imagina.imaginaconnect.manager.login.entities.UserSignUpData
import imagina.imaginaconnect.manager.login.impl.FacebookLoginManagerImpl.Companion.attachFacebookLoginManager
import imagina.imaginaconnect.manager.login.impl.FacebookLoginManagerImpl.Companion.detachFacebookLoginManager
import imagina.imaginaconnect.manager.login.impl.LinkedinLoginManagerImpl.Companion.attachLinkedinLoginManager
import imagina.imaginaconnect.manager.login.impl.LinkedinLoginManagerImpl.Companion.detachLinkedinLoginManager
import imagina.imaginaconnect.manager.login.validator.Validator
import imagina.imaginaconnect.manager.login.validator.impl.mail.MailValidator.Companion.mailValidator
import imagina.imaginaconnect.manager.login.validator.impl.password.PasswordValidator.Companion.passwordValidator
import imagina.imaginaconnect.manager.login.validator.impl.text.NonEmptyFieldValidator.Companion.nonEmptyFieldValidator
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.account.encryptPassword
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.common.webservice.createCallbackWithJSONError

/**
 * The default arguments build both social managers through their factories. The same instances
 * back the interface delegation and the attach and detach calls, so delegated members act on the
 * attached managers.
 */
class LoginManagerImpl(
    private val facebookLoginManager: FacebookLoginManager = FacebookLoginManager.Factory.create(),
    private val linkedinLoginManager: LinkedinLoginManager = LinkedinLoginManager.Factory.create()
) : LoginManager,
    FacebookLoginManager by facebookLoginManager,
    LinkedinLoginManager by linkedinLoginManager {

    /**
     * This is null before attach and after detach. onResult uses a safe call, so a result that
     * arrives after detach is still reported but not stored.
     */
    private var userDataStore: UserDataStore? = null
    /**
     * Passed to getAuthentification, so a sign-in made before attach sends a null context.
     */
    private var context: Context? = null

    fun attach(fragment: Fragment) {
        context = fragment.requireContext()
        // The fragment's context must implement PreferencesManagerHolder, or this cast throws
        // ClassCastException.
        userDataStore = UserDataStore.Factory.create((context as PreferencesManagerHolder).preferencesManager)
        // Both social managers are bound to the same fragment that supplied the context.
        facebookLoginManager.attachFacebookLoginManager(fragment)
        linkedinLoginManager.attachLinkedinLoginManager(fragment)
    }

    fun detach() {
        context = null
        userDataStore = null
        facebookLoginManager.detachFacebookLoginManager()
        linkedinLoginManager.detachLinkedinLoginManager()
    }

    /**
     * A failure in either the mail check or the password check is reported as EmptyFieldError.
     * Server failures are mapped from the "error" key of the JSON body. For example,
     * {"error":"password_false"} yields MismatchingCredentialsError, while a null body or an
     * unlisted value yields UnknownError.
     */
    override fun signIn(data: UserSignInData, callback: (LoginResult) -> Unit) {
        val mailValidator = Validator
            .mailValidator
        val mailResult = mailValidator.validate(data.mail)
        if (mailResult.isError) {
            return callback(LoginResult.Error.EmptyFieldError)
        }

        val passwordValidator = Validator
            .passwordValidator
        val passwordResult = passwordValidator.validate(data.password)
        if (passwordResult.isError) {
            return callback(LoginResult.Error.EmptyFieldError)
        }

        // The password is sent only after going through encryptPassword. createAccount uses the
        // same step.
        val encodedPassword = encryptPassword(data.password)
        SynchronizationWebServices.getAuthentification(
            context,
            data.mail,
            encodedPassword,
            createCallbackWithJSONError(
                { loginResult ->
                    onResult(LoginResultData.Factory.create(loginResult), callback)
                },
                { _, error ->
                    when (error?.optString("error")) {
                        "email_false" -> callback(LoginResult.Error.EmailNotFoundError)
                        "password_false" -> callback(LoginResult.Error.MismatchingCredentialsError)
                        "old_account" -> callback(LoginResult.Error.OldAccountError)
                        else -> callback(LoginResult.Error.UnknownError)
                    }
                }
            )
        )
    }

    /**
     * Checks run in this order: mail, password, first name, last name. Only the first failure is
     * reported. For example, a bad mail together with an empty first name gives
     * InvalidMailFormatError alone.
     */
    override fun signUp(data: UserSignUpData, callback: (LoginResult) -> Unit) {
        val mailValidator = Validator
            .mailValidator
        val mailResult = mailValidator.validate(data.mail)
        if (mailResult.isError) {
            return callback(LoginResult.Error.InvalidMailFormatError)
        }
        val passwordValidator = Validator
            .passwordValidator
        val passwordResult = passwordValidator.validate(data.password)
        if (passwordResult.isError) {
            return callback(LoginResult.Error.EmptyPasswordError)
        }
        val nonEmptyFieldValidator = Validator
            .nonEmptyFieldValidator
        val firstNameResult = nonEmptyFieldValidator.validate(data.firstName)
        if (firstNameResult.isError) {
            return callback(LoginResult.Error.EmptyFirstNameError)
        }
        val lastNameResult = nonEmptyFieldValidator.validate(data.lastName)
        if (lastNameResult.isError) {
            return callback(LoginResult.Error.EmptyLastNameError)
        }

        // Only a Success from the mail check continues to account creation. Any error result is
        // passed to the caller unchanged.
        verifyMailUsage(data.mail) { mailUsageResult ->
            when (mailUsageResult) {
                is LoginResult.Success -> createAccount(data, callback)
                else -> callback(mailUsageResult)
            }
        }
    }

    /**
     * Acts only as a gate before account creation. The success result is wrapped in ImaginaSuccess
     * but never stored or used to set the user id. A failure with a null error body is reported as
     * UnknownError.
     */
    private fun verifyMailUsage(mail: String, callback: (LoginResult) -> Unit) {
        SynchronizationWebServices.getEmailVerification(
            mail,
            createCallbackWithJSONError(
                { loginResult ->
                    callback(LoginResult.Success.ImaginaSuccess(LoginResultData.Factory.create(loginResult)))
                },
                { _, error ->
                    // An error body means the mail is already registered
                    error?.let {
                        callback(LoginResult.Error.EmailAlreadyInUseError)
                    } ?: callback(LoginResult.Error.UnknownError)
                }
            )
        )
    }

    /**
     * createCallback has no JSON error branch, so every failure here collapses to UnknownError.
     */
    private fun createAccount(data: UserSignUpData, callback: (LoginResult) -> Unit) {
        val encodedPassword = encryptPassword(data.password)
        SynchronizationWebServices.sendAccountCreation(
            data.firstName,
            data.lastName,
            data.mail,
            encodedPassword,
            "",
            "",
            "0",
            createCallback(
                { loginResult ->
                    onResult(LoginResultData.Factory.create(loginResult), callback)
                },
                {
                    callback(LoginResult.Error.UnknownError)
                }
            )
        )
    }

    override fun logOut() {
        TODO("Not yet implemented")
    }

    /**
     * Data is stored and the user id set before the callback runs, so code in the callback sees
     * the signed-in state.
     */
    private fun onResult(result: LoginResultData, callback: (LoginResult) -> Unit) {
        userDataStore?.storeData(result)
        SynchronizationWebServices.setUserId(result.userId.toInt())
        callback(LoginResult.Success.ImaginaSuccess(result))
    }

    override fun logInWithFacebook(callback: (LoginResult) -> Unit) {
        facebookLoginManager.logInWithFacebook(callback)
    }

    override fun logInWithLinkedin(callback: (LoginResult) -> Unit) {
        linkedinLoginManager.logInWithLinkedin(callback)
    }

    override fun logOutFromFacebook() {
        facebookLoginManager.logOutFromFacebook()
    }

    companion object {
        /**
         * Lets holders of the LoginManager interface attach without casting. For any other
         * implementation the call does nothing.
         */
        fun LoginManager.attach(fragment: Fragment) {
            (this as? LoginManagerImpl)?.attach(fragment)
        }

        /**
         * Like attach, this does nothing unless the receiver is a LoginManagerImpl.
         */
        fun LoginManager.detach() {
            (this as? LoginManagerImpl)?.detach()
        }
    }

}
