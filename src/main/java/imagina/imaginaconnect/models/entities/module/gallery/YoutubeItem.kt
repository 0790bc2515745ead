/*
 * Holds one gallery entry's title, description, url and image text, together with the layout
 * params the gallery adapter needs. It reports view type 5, which keeps it apart from VimeoItem's
 * 6. Instances are built from a JSON object through the companion factory.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import org.json.JSONObject

data class YoutubeItem(
    val title: String,
    val description: String,
    val url : String,
    val image : String,
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryAdapterV2.GalleryItem {
    // Item view type for the gallery adapter
    override val type: Int = 5

    companion object {
        /**
         * Reads the four text fields with optString, so a missing key becomes an empty string
         * rather than an exception. The layout params come from the caller, not from the JSON.
         */
        fun create(jsonObject: JSONObject, layoutParams: GalleryAdapterV2.GalleryItemLayoutParams): YoutubeItem {
            return YoutubeItem(
                jsonObject.optString("title"),
                jsonObject.optString("description"),
                jsonObject.optString("url"),
                jsonObject.optString("image"),
                layoutParams
            )
        }
    }
}
