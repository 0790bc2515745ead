/*
 * Holds one wiki article, with its text and image fields, and can be used as a RoundCardItem.
 */
package imagina.imaginaconnect.models.entities.module.wiki

import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem

import org.json.JSONObject

data class WikiArticle (
    val title: String,
    val content: String,
    val image: String,
    val imageLabel: String,
    val imagePosition: WikiArticleImagePosition,
    val imageUrl: String,
    val thumbnail: String
): RoundCardItem {

    companion object {

        /**
         * Every string field comes from optString, so an absent key yields an empty string instead
         * of an exception. The image position string is mapped to the enum, so "left" becomes
         * LEFT.
         */
        fun create (jsonObject: JSONObject): WikiArticle {
            val title = jsonObject.optString("title")
            val content = jsonObject.optString("content")
            val image = jsonObject.optString("image")
            val imageLabel = jsonObject.optString("image_label")
            val imagePosition = WikiArticleImagePosition.create(jsonObject.optString("image_position"))
            val imageUrl = jsonObject.optString("image_url")
            val thumbnail = jsonObject.optString("thumbnail")

            return WikiArticle(title, content, image, imageLabel, imagePosition, imageUrl, thumbnail)
        }

    }

}
