/*
 * Reads a title and a message from JSON, each defaulting to an empty string when missing.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import org.json.JSONObject

class NetworkingInformation(jsonObject: JSONObject) {

    //* Variables
    val title = jsonObject.optString("title")
    val message = jsonObject.optString("message")

}
