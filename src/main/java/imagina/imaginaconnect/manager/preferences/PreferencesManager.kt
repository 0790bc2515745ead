package imagina.imaginaconnect.manager.preferences

import android.content.SharedPreferences

/**
 * Extends SharedPreferences, so the standard getters are available alongside the helpers below.
 */
interface PreferencesManager : SharedPreferences {

    /**
     * @param block the code block to use with [SharedPreferences.Editor]
     */
    fun edit(block: SharedPreferences.Editor.() -> Unit)

    /**
     * @param defaultValue the value to return if the [key] isn't found in the preferences
     * @return the unique type value that correspond to [key]
     */
    operator fun <T> get(key: String, defaultValue: T): T


    /**
     * These key strings are what is persisted on the device. Changing one leaves previously stored
     * values unreachable under the new key.
     */
    companion object {

        const val IS_CONNECTED_KEY = "isConnected"

        /**
         * Private, so this flag is only read and written through isAnonymousUser and
         * setIsAnonymousUser.
         */
        private const val IS_ANONYMOUS_KEY = "isAnonymous"

        /**
         * Holds a String even though setUserId takes an Int. Reading it with getInt would throw
         * ClassCastException.
         */
        const val USER_ID_KEY = "userId"

        const val USER_PROFILE_PICTURE_KEY = "userAvatar"

        const val IS_DEVELOPER_KEY = "isDeveloper"

        const val PROMPT_LOCATION_RATIONALE = "should_prompt_location_permission_rationale"

        const val NOTIFICATION_PERMISSION_ALREADY_ASKED_FROM_LOGIN =
            "notification_permission_already_asked_from_login"

        /**
         * Extension that provide a method to know if current User device is Anonymous
         * @param defaultValue if needed
         * @return True if it's an Anonymous User otherwise false
         */
        @JvmOverloads
        fun PreferencesManager.isAnonymousUser(defaultValue: Boolean = false): Boolean =
            getBoolean(IS_ANONYMOUS_KEY, defaultValue)

        fun PreferencesManager.setIsAnonymousUser(value: Boolean) {
            edit {
                putBoolean(IS_ANONYMOUS_KEY, value)
            }
        }

        /**
         * Extension that provide a method to get the stored User ID from [SharedPreferences]
         * @param defaultValue if needed
         * @return the User ID
         */
        @JvmOverloads
        fun PreferencesManager.getUserId(defaultValue: String = "0"): String =
            getString(USER_ID_KEY, defaultValue) ?: defaultValue

        /**
         * Example: setUserId(42) stores "42". When nothing is stored, getUserId returns "0" unless
         * another default is passed.
         */
        fun PreferencesManager.setUserId(userId: Int) {
            edit {
                // Stored as a String so that getUserId can read it back
                putString(USER_ID_KEY, userId.toString())
            }
        }

        /**
         * Extension that provide a method to know if current User device is on Developer Mode or not
         * @param defaultValue if needed
         * @return True if it's still on Developer Mode on
         */
        @JvmOverloads
        fun PreferencesManager.isDeveloper(defaultValue: Boolean = false): Boolean =
            getBoolean(IS_DEVELOPER_KEY, defaultValue)

        fun PreferencesManager.setIsDeveloper(value: Boolean) {
            edit {
                putBoolean(IS_DEVELOPER_KEY, value)
            }
        }

        @JvmOverloads
        fun PreferencesManager.isUserConnected(defaultValue: Boolean = false): Boolean =
            getBoolean(IS_CONNECTED_KEY, defaultValue)

        /**
         * Extension that provide a method to get the stored User profile picture from [SharedPreferences]
         * @param defaultValue if needed
         * @return the User profile picture
         */
        fun PreferencesManager.getUserProfilePicture(defaultValue: String = ""): String =
            getString(USER_PROFILE_PICTURE_KEY, defaultValue) ?: defaultValue


        fun PreferencesManager.shouldPromptLocationPermissionRationale(defaultValue: Boolean = false): Boolean =
            getBoolean(PROMPT_LOCATION_RATIONALE, defaultValue)

        fun PreferencesManager.setPromptLocationPermissionRationale(value: Boolean) {
            edit {
                putBoolean(PROMPT_LOCATION_RATIONALE, value)
            }
        }

        /**
         * The default is false, so a fresh install reads as not yet asked.
         */
        fun PreferencesManager.isNotificationPermissionAlreadyAskedFromLogin(defaultValue: Boolean = false): Boolean =
            getBoolean(NOTIFICATION_PERMISSION_ALREADY_ASKED_FROM_LOGIN, defaultValue)

        fun PreferencesManager.setNotificationPermissionAlreadyAskedFromLogin(value: Boolean) {
            edit {
                putBoolean(NOTIFICATION_PERMISSION_ALREADY_ASKED_FROM_LOGIN, value)
            }
        }
    }
}
