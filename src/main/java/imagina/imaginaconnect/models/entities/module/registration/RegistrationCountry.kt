/*
 * Holds one registration country entry and builds it from a JSON object.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONObject

data class RegistrationCountry(
    val id: Int,
    val country: String,
    val dial: String,
    val emoji: String,
)
{
    companion object{
        fun createFromJson(jsonObject: JSONObject): RegistrationCountry{
            // The opt getters do not throw on absent keys, so a missing field becomes zero or an
            // empty string instead of failing.
            val id = jsonObject.optInt("id")
            val country = jsonObject.optString("country")
            val dial = jsonObject.optString("dial")
            val emoji = jsonObject.optString("emoji")

            return RegistrationCountry(
                id,
                country,
                dial,
                emoji
            )
        }
    }
}
