/*
 * Writes a LoginResultData into preferences under fixed keys, all within one edit block.
 */
package imagina.imaginaconnect.manager.login.impl

import imagina.imaginaconnect.manager.login.UserDataStore
import imagina.imaginaconnect.manager.login.entities.LoginResultData
import imagina.imaginaconnect.manager.preferences.PreferencesManager

internal class UserDataStoreImpl(
    private val preferencesManager: PreferencesManager
) : UserDataStore {
    override fun storeData(result: LoginResultData) {
        preferencesManager.edit {
            // The user id is stored as its string form.
            putString("userId", result.userId.toString())
            // copyPhoto is stored as the string "1" or "0", while the last two flags are stored as
            // booleans. Readers must use the matching getter type for each key.
            putString("copyPhoto", if (result.copyPhoto) "1" else "0")
            putString("userAvatar", result.userAvatar)
            putString("userTitle", result.userTitle)
            putBoolean("isAnonymous", result.isAnonymous)
            putBoolean("isConnected", result.isConnected)
        }
    }
}
