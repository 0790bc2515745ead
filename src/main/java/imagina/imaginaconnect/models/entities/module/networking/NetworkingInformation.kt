/*
 * Reads a title and a message from the given JSON object, each empty when its key is absent.
 */
package imagina.imaginaconnect.models.entities.module.networking

import org.json.JSONObject

class NetworkingInformation(jsonObject: JSONObject) {

    /**
     * Propiedades
     */

    val title: String = jsonObject.optString("title", "")
    val message: String = jsonObject.optString("message", "")

}
