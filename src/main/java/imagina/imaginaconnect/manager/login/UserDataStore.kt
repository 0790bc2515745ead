/*
 * Declares how a LoginResultData is saved after a login; the factory ties each store to the
 * PreferencesManager it is given.
 */
package imagina.imaginaconnect.manager.login

import imagina.imaginaconnect.manager.login.entities.LoginResultData
import imagina.imaginaconnect.manager.login.impl.UserDataStoreImpl
import imagina.imaginaconnect.manager.preferences.PreferencesManager

interface UserDataStore {

    fun storeData(result: LoginResultData)

    object Factory {
        fun create(preferencesManager: PreferencesManager): UserDataStore = UserDataStoreImpl(preferencesManager)
    }
}
