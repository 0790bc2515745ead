/*
 * Builds one gallery section from a JSON object, and each entry of its "items" array becomes one
 * concrete gallery item. The section's "type" string picks the item class, and each item's layout
 * params come from its index on a grid of 6 spans. A counter in the companion object gives each
 * section an id, and picture items keep that id so they point back to their section. The section
 * is itself a GalleryItem with view type 0, so it can sit in the same list as its items.
 */
package imagina.imaginaconnect.models.entities.module.gallery

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2
import imagina.imaginaconnect.ui.module.gallery.GalleryAdapterV2.GalleryItem
import org.json.JSONObject

/**
 * The items list is the mutable list filled in create, exposed read-only, and is in the same order
 * as the JSON array.
 */
data class Part(
    val id: Long,
    val title: String,
    val mType: String,
    val items: List<GalleryItem>
) : GalleryItem {

    companion object {
        /**
         * Shared by every create call for as long as the class is loaded, and nothing resets it,
         * so ids keep rising across sections.
         */
        private var id = 0L

        /**
         * Returns the value first and then adds one, so the first section gets 0, the second 1,
         * and so on.
         */
        private fun generateId() = id++

        fun create(jsonObject: JSONObject): Part {
            val items = mutableListOf<GalleryItem>()

            val type = jsonObject.optString("type")
            // The id is drawn before the items are built because picture items need it, and every
            // call uses up one id even when there are no items.
            val partId = generateId()
            // When "items" is missing or is not an array, optJSONArray gives null, the block is
            // skipped and the section has no items.
            jsonObject.optJSONArray("items")?.run {
                // The type must match exactly, and any type not listed, a missing one included,
                // builds picture items. Pdf entries ask for 3 of the 6 spans and pictures ask for
                // 2, while the other types leave itemSpanCount at its default.
                indices().forEach { i ->
                    items += when (type) {
                        "pdf" -> PdfItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6,
                                itemSpanCount = 3
                            )
                        )
                        "youtube" -> YoutubeItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6
                            )
                        )
                        "vimeo" -> VimeoItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6
                            )
                        )
                        "videos" -> VideoItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6
                            )
                        )
                        "audios" -> AudioItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6
                            )
                        )
                        else -> PictureItem.create(
                            jsonObject = getJSONObjectOrEmpty(i),
                            partId = partId,
                            layoutParams = GalleryItem.generateLayoutParams(
                                position = i,
                                totalSpanCount = 6,
                                itemSpanCount = 2
                            )
                        )
                    }
                }
            }

            // mType reads "type" again and gets the same string that chose the item classes above.
            return Part(
                id = partId,
                title = jsonObject.optString("title"),
                mType = jsonObject.optString("type"),
                items = items
            )
        }
    }

    /**
     * Section view type, kept apart from pictures (1), pdfs (3) and videos (4).
     */
    override val type = 0

    /**
     * Built anew on each read, with every edge flag false.
     */
    override val layoutParams: GalleryAdapterV2.GalleryItemLayoutParams
        get() = GalleryAdapterV2.GalleryItemLayoutParams()
}
