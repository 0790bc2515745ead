/*
 * Holds one picture entry of a gallery section, with its thumbnail and image read from JSON. The
 * partId is the id of the section that built it, which lets a picture be traced back to its
 * section; view type 1 marks it.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2.GalleryItem
import org.json.JSONObject

data class PictureItem(
    val title: String,
    val thumbnail: String,
    val image: String,
    val partId: Long,
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryItem {
    companion object {
        fun create(
            jsonObject: JSONObject,
            partId: Long,
            layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
        ): PictureItem {
            // Fields come straight from optString, so a missing key does not throw.
            return PictureItem(
                title = jsonObject.optString("title"),
                thumbnail = jsonObject.optString("thumbnail"),
                image = jsonObject.optString("image"),
                partId = partId,
                layoutParams = layoutParams
            )
        }
    }

    override val type = 1
}
