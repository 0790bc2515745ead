/*
 * Declares LinkedIn sign-in only, with no log-out, and delivers its outcome as a LoginResult to
 * the given callback.
 */
package imagina.imaginaconnect.manager.login

import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.impl.LinkedinLoginManagerImpl

interface LinkedinLoginManager {

    fun logInWithLinkedin(callback: (LoginResult) -> Unit)

    object Factory {
        fun create(): LinkedinLoginManager = LinkedinLoginManagerImpl()
    }
}
