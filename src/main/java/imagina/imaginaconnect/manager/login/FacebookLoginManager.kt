/*
 * Declares Facebook sign-in and sign-out, and reports each sign-in outcome to the caller through a
 * LoginResult callback.
 */
package imagina.imaginaconnect.manager.login

import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.impl.FacebookLoginManagerImpl

interface FacebookLoginManager {

    fun logInWithFacebook(callback: (LoginResult) -> Unit)

    fun logOutFromFacebook()

    object Factory {
        // Each call constructs a new FacebookLoginManagerImpl.
        fun create(): FacebookLoginManager = FacebookLoginManagerImpl()
    }
}
