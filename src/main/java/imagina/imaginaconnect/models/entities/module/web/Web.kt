/*
 * Builds a Web link from JSON; only an "open_in_browser" value of 1 sets openInBrowser.
 */
package imagina.imaginaconnect.models.entities.module.web

import org.json.JSONObject

data class Web(
    val url: String,
    val openInBrowser: Boolean
){
    companion object{
        fun create(jsonObject: JSONObject) = Web(
            jsonObject.optString("link"),
            jsonObject.optInt("open_in_browser") == 1
        )
    }
}
