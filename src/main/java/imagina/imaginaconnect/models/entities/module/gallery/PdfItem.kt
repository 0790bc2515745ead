/*
 * Holds one PDF entry of a gallery section, copied from its JSON object by create, with layout
 * params worked out by the caller; view type 3 sets it apart from the other gallery items.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2.GalleryItem
import org.json.JSONObject

data class PdfItem(
    val title: String,
    val url: String,
    val image: String,
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryItem {
    companion object {
        fun create(
            jsonObject: JSONObject,
            layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
        ): PdfItem {
            // optString does not throw on missing keys, so a partial entry still builds.
            return PdfItem(
                title = jsonObject.optString("title"),
                url = jsonObject.optString("url"),
                image = jsonObject.optString("image"),
                layoutParams = layoutParams
            )
        }
    }

    override val type = 3
}
