/*
 * Builds one gallery entry from JSON as a GalleryAdapterV2.GalleryItem: create reads four text
 * fields by key and attaches the caller's layout parameters unchanged.
 */
package imagina.imaginaconnect.models.entities.content_type.module_gallery

import imagina.imaginaconnect.controllers.adapter.content_type.GalleryAdapterV2
import org.json.JSONObject

data class VimeoItem(val title: String, val description: String, val url: String, val image: String, override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams) : GalleryAdapterV2.GalleryItem {

    companion object {

        fun create(jsonObject: JSONObject, layoutParams: GalleryAdapterV2.GalleryItemLayoutParams): VimeoItem {
            return VimeoItem(jsonObject.optString("title"), jsonObject.optString("description"), jsonObject.optString("url"), jsonObject.optString("image"), layoutParams)
        }
    }

    /**
     * The fixed code 6 sets this item apart from YoutubeItem, which reports 5.
     */
    override val type: Int
        get() = 6
}
