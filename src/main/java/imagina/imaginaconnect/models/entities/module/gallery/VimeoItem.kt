/*
 * Holds one gallery entry's title, description, url and image text, together with the layout
 * params the gallery adapter needs. It reports view type 6, which keeps it apart from
 * YoutubeItem's 5. Instances are built from a JSON object through the companion factory.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import org.json.JSONObject

data class VimeoItem(
    val title: String,
    val description: String,
    val url : String,
    val image : String,
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryAdapterV2.GalleryItem {
    // Item view type for the gallery adapter
    override val type: Int = 6

    companion object {
        /**
         * Reads each field with optString, so an absent key gives an empty string instead of
         * throwing. The caller supplies layoutParams, which are not read from the JSON.
         */
        fun create(jsonObject: JSONObject, layoutParams: GalleryAdapterV2.GalleryItemLayoutParams): VimeoItem {
            return VimeoItem(
                jsonObject.optString("title"),
                jsonObject.optString("description"),
                jsonObject.optString("url"),
                jsonObject.optString("image"),
                layoutParams
            )
        }
    }
}
