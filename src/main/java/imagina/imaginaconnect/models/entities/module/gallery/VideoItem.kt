/*
 * Holds one entry of a section typed "videos", with title, description, link and preview image
 * read from its JSON object by create. YouTube and Vimeo entries are built as other classes, and
 * view type 4 marks this one.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2.GalleryItem
import org.json.JSONObject

data class VideoItem(
    val title: String,
    val description: String,
    val url: String,
    val image: String,
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryItem {
    companion object {
        fun create(
            jsonObject: JSONObject,
            layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
        ): VideoItem {
            // Layout params are passed through unchanged, so the grid span comes from the caller.
            return VideoItem(
                title = jsonObject.optString("title"),
                description = jsonObject.optString("description"),
                url = jsonObject.optString("url"),
                image = jsonObject.optString("image"),
                layoutParams = layoutParams
            )
        }
    }

    override val type = 4
}
