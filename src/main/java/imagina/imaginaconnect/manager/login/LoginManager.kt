/*
 * Combines the Facebook and LinkedIn contracts with email sign-in, sign-up and log-out, so one
 * object serves every login route; each result arrives through a LoginResult callback.
 */
package imagina.imaginaconnect.manager.login

import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.entities.UserSignInData
import imagina.imaginaconnect.manager.login.entities.UserSignUpData
import imagina.imaginaconnect.manager.login.impl.LoginManagerImpl

interface LoginManager : FacebookLoginManager, LinkedinLoginManager {

    fun signIn(data: UserSignInData, callback: (LoginResult) -> Unit)

    fun signUp(data: UserSignUpData, callback: (LoginResult) -> Unit)

    fun logOut()

    object Factory {
        // Builds a new LoginManagerImpl on every call.
        fun create(): LoginManager = LoginManagerImpl()
    }
}
