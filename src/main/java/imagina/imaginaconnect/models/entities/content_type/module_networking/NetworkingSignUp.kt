/*
 * Parses a networking sign-up response in the constructor. The parts array becomes a list of Part
 * objects, and the optional configuration object becomes registration flags plus message texts.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import imagina.imaginaconnect.models.entities.Part
import org.json.JSONObject

class NetworkingSignUp(jsonObject: JSONObject) {
    /**
     * A missing parts array gives an empty list. Each element is read with getJSONObject, which
     * throws if that element is not an object.
     */
    val parts = jsonObject.optJSONArray("parts")?.let { array ->
        List(array.length()) { index ->
            val jsonObject = array.getJSONObject(index)
            Part(jsonObject)
        }
    } ?: listOf()
    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case leaves
     * configuration null.
     */
    val configuration = if (!jsonObject.isNull("configuration")) {
        Configuration(jsonObject.getJSONObject("configuration"))
    } else null

    class Configuration(jsonObject: JSONObject) {
        /**
         * These flags are true only for the value 1.
         */
        val alreadySubmitted = jsonObject.optInt("already_submitted") == 1
        val authorizedRegistration = jsonObject.optInt("authorized_registration") == 1
        /**
         * The validation texts stay null when absent or null, unlike the message fields, which are
         * read with optString.
         */
        val validationTitle = if (!jsonObject.isNull("validation_title")) {
            jsonObject.getString("validation_title")
        } else null
        val validationContent = if (!jsonObject.isNull("validation_content")) {
            jsonObject.getString("validation_content")
        } else null
        val messageTitle = jsonObject.optString("message_title")
        val messageContent = jsonObject.optString("message_content")
    }
}
