/*
 * Repository backed by a JSON object. getString looks the key up in the current values and
 * otherwise uses the interface default. updateValues swaps the values and the language together,
 * on the same instance.
 */
package imagina.imaginaconnect.ressources.localization

import imagina.imaginaconnect.ressources.getStringOrNull
import org.json.JSONObject

internal class LocalizationRepositoryImpl(private var values: JSONObject, override var languageKey: String) : LocalizationRepository {

    override fun getString(key: String): String? = values.getStringOrNull(key) ?: super.getString(key)

    fun updateValues(newValues: JSONObject, languageKey: String) {
        this.values = newValues
        this.languageKey = languageKey
    }

}
