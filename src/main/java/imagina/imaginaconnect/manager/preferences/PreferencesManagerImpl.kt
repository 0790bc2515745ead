/*
 * Wraps the private "Preferences" SharedPreferences file behind PreferencesManager. Read calls go
 * straight to the wrapped instance by delegation. edit runs a block on one Editor and commits it,
 * and get picks the typed getter from the default value's runtime type. instantiate is the only
 * way to build one.
 */
package imagina.imaginaconnect.manager.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's "Preferences" file, the one the rest of the code reads and writes directly.
 */
class PreferencesManagerImpl private constructor(
    private val preferences: SharedPreferences
) : PreferencesManager, SharedPreferences by preferences {

    override fun edit(block: SharedPreferences.Editor.() -> Unit) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // several changes in the block land together.
        preferences.edit().apply(block).apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String, defaultValue: T): T = when (defaultValue) {
        is Int -> preferences.getInt(key, defaultValue)
        is Long -> preferences.getLong(key, defaultValue)
        is Float -> preferences.getFloat(key, defaultValue)
        is Boolean -> preferences.getBoolean(key, defaultValue)
        else -> preferences.getString(key, defaultValue as String?)
    } as T

    companion object {
        @JvmStatic
        fun instantiate(context: Context): PreferencesManagerImpl =
            PreferencesManagerImpl(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE))
    }
}
