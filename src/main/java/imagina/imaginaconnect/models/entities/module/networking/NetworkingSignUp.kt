/*
 * Reads the networking sign-up payload into a list of Part objects, built one per JSON entry, plus
 * an optional configuration whose integer flags become booleans.
 */
package imagina.imaginaconnect.models.entities.module.networking

import imagina.imaginaconnect.models.entities.Part
import org.json.JSONObject

class NetworkingSignUp(jsonObject: JSONObject) {
    val parts:List<Part> = jsonObject.optJSONArray("parts")?.let {
        val partList: MutableList<Part> =  ArrayList(it.length())
        for (i in 0 until it.length()) {
            // getJSONObject throws if an entry is not an object, so one such entry aborts the
            // whole parse.
            val part = it.getJSONObject(i)
            partList.add(Part(part))
        }
        partList
    } ?: run {
        listOf()
    }

    val configuration: Configuration?

    init {
        // isNull is true for both a missing key and a JSON null, so either case leaves
        // configuration null.
        configuration = if(!jsonObject.isNull("configuration"))
            Configuration(jsonObject.getJSONObject("configuration"))
        else null
    }

    class Configuration(jsonObject: JSONObject){
        /**
         * Only the value 1 means true, and a missing key reads as 0, so it means false.
         */
        val alreadySubmitted: Boolean = jsonObject.optInt("already_submitted") == 1
        val authorizedRegistration: Boolean = jsonObject.optInt("authorized_registration") == 1
        val validationTitle: String? = if(!jsonObject.isNull("validation_title")) jsonObject.getString("validation_title") else null
        val validationContent: String? = if(!jsonObject.isNull("validation_content")) jsonObject.getString("validation_content") else null
        val messageTitle: String = jsonObject.optString("message_title")
        val messageContent: String = jsonObject.optString("message_content")
    }
}
