/*
 * Holds one wiki information entry, typed by WikiInformationType and usable as a RoundCardItem.
 */
package imagina.imaginaconnect.models.entities.module.wiki

import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem

import org.json.JSONObject

data class WikiInformation (
    val content: String,
    val image: String,
    val overload: String,
    val title: String,
    val type: WikiInformationType
): RoundCardItem {

    companion object {

        fun create (jsonObject: JSONObject): WikiInformation {
            val content = jsonObject.optString("content")
            val image = jsonObject.optString("image")
            // The overload field is read from the "surcharge" key. Any missing key gives an empty
            // string.
            val overload = jsonObject.optString("surcharge")
            val title = jsonObject.optString("title")
            val type = WikiInformationType.create(jsonObject.optString("type"))

            return WikiInformation(content, image, overload, title, type)
        }

    }

}
