/*
 * Turns one audio entry from a JSON object into a gallery item that the gallery adapter can show,
 * with its display layout supplied by the caller.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import org.json.JSONObject

data class AudioItem(
    val title: String,
    val description: String,
    val url: String,
    val image: String,
    val imageLarge: String,

    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
) : GalleryAdapterV2.GalleryItem {

    /**
     * Every AudioItem reports type 2 through the GalleryItem interface.
     */
    override val type = 2

    companion object {

        /**
         * Missing keys become empty strings through optString, and layoutParams is passed through
         * unchanged.
         */
        fun create(
            jsonObject: JSONObject, layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
        ): AudioItem =
            with(jsonObject) {

                AudioItem(
                    optString("title"),
                    optString("description"),
                    optString("url"),
                    optString("image"),
                    optString("image_large"),
                    layoutParams
                )
            }
    }

}
