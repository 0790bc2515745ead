/*
 * Feeds a RecyclerView list of gallery entries on top of MultipleHeaderAdapter: section headings,
 * plus picture, audio, PDF, video, YouTube and Vimeo cards. Each entry reports its own view type
 * through GalleryItem.type. getChildItemViewType hands that type to onCreateItemViewHolder, which
 * picks the layout and holder. onBindViewHolder then pads non-heading cells from the entry's
 * GalleryItemLayoutParams and passes the entry to the matching holder's bind. Those padding flags
 * are computed beforehand by GalleryItem.generateLayoutParams from the grid's span counts and the
 * entry's position, and card holders report taps to the listener they were built with.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_gallery.AudioItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.Part
import imagina.imaginaconnect.models.entities.content_type.module_gallery.PdfItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.PictureItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.VideoItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.VimeoItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.YoutubeItem
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class GalleryAdapterV2 : MultipleHeaderAdapter<GalleryAdapterV2.GalleryItem, GalleryAdapterV2.BaseViewHolder<GalleryAdapterV2.GalleryItem>>() {

    /**
     * These are the view-type codes. GalleryItem.type must hold one of them, and itemViewType
     * lists the same values 0 to 6.
     */
    companion object {
        const val TYPE_PART = 0
        const val TYPE_PICTURE = 1
        const val TYPE_AUDIO = 2
        const val TYPE_PDF = 3
        const val TYPE_VIDEO = 4
        const val TYPE_YOUTUBE = 5
        const val TYPE_VIMEO = 6
    }

    /**
     * This is read only when a holder is created, so holders built before it is assigned keep the
     * earlier value. Set it before the list is first laid out for it to reach every card.
     */
    var onGalleryItemSelectedListener: OnGalleryItemSelectedListener?= null

    /**
     * This is a literal copy of the seven TYPE_ constants, so adding a type means extending both
     * this list and the when in onCreateItemViewHolder.
     */
    override val itemViewType = listOf(0, 1, 2, 3, 4, 5, 6)

    /**
     * Unknown codes throw IllegalArgumentException. The trailing cast to
     * BaseViewHolder<GalleryItem> is unchecked because of generic erasure. It holds only because
     * onBindViewHolder re-dispatches on the concrete holder class and fetches the item with the
     * type that holder's bind expects.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GalleryItem> {
        return when(viewType) {
            TYPE_PART -> PartViewHolder(parent.inflate(R.layout.item_gallery_part))
            TYPE_PICTURE -> PictureViewHolder(parent.inflate(R.layout.item_gallery_picture), onGalleryItemSelectedListener)
            TYPE_AUDIO -> AudioViewHolder(parent.inflate(R.layout.item_gallery_audio), onGalleryItemSelectedListener)
            TYPE_PDF -> PdfViewHolder(parent.inflate(R.layout.item_gallery_pdf), onGalleryItemSelectedListener)
            TYPE_VIDEO -> VideoViewHolder(parent.inflate(R.layout.item_gallery_video), onGalleryItemSelectedListener)
            // YouTube entries share the plain video layout, so YoutubeViewHolder looks up the same
            // view ids as VideoViewHolder.
            TYPE_YOUTUBE -> YoutubeViewHolder(parent.inflate(R.layout.item_gallery_video), onGalleryItemSelectedListener)
            TYPE_VIMEO -> VimeoViewHolder(parent.inflate(R.layout.item_gallery_vimeo), onGalleryItemSelectedListener)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        } as BaseViewHolder<GalleryItem>
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself, but parent is still passed
     * so the layout's own LayoutParams are resolved against it.
     */
    private fun ViewGroup.inflate(layout: Int): View {
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Heading rows get no grid padding and keep their layout's own padding.
        val isPart = holder is PartViewHolder
        if (!isPart) {
            // Set item padding
            val padding = holder.itemView.resources.getDimension(R.dimen.default_padding).toInt()
            // Edge cells get the default padding on their outer sides only: left in the first
            // column, top in the first row and right in the last column, while the bottom keeps
            // whatever the layout set. For example, in a two-per-row grid, position 3 is neither
            // in the first row nor the first column but is in the last column, so it gets (0, 0,
            // padding, bottom).
            val layoutParams = getItem(position).layoutParams
            holder.itemView.apply {
                setPadding(
                    if (layoutParams.isFirstColumn) padding else 0,
                    if (layoutParams.isFirstRow) padding else 0,
                    if (layoutParams.isLastColumn) padding else 0,
                    paddingBottom
                )
            }
        }
        when {
            // Each branch smart-casts the holder, so getItemAs is inferred as that holder's item
            // class (Part, PictureItem and so on).
            isPart -> {
                (holder as PartViewHolder).bind(getItemAs(position))
            }
            holder is PictureViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is AudioViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is PdfViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is VideoViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is YoutubeViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is VimeoViewHolder -> {
                holder.bind(getItemAs(position))
            }
        }
    }

    /**
     * Whatever type the entry reports goes straight to onCreateItemViewHolder, so it must be one
     * of the TYPE_ constants.
     */
    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * bind runs again each time a recycled holder is reused, so it must overwrite every view and
     * click listener it touches.
     */
    abstract class BaseViewHolder<T : GalleryItem>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T)
    }

    private class PartViewHolder internal constructor(view: View) : GalleryAdapterV2.BaseViewHolder<Part>(view) {

        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_part_title)

        override fun bind(item: Part) {
            // Textview
            tvTitle.text = item.title
        }

    }

    private class PictureViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<PictureItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_picture_thumbnail)

        override fun bind(item: PictureItem) {
            // Thumbnail
            thumbnail.setImageUrl(item.thumbnail)
            // adapterPosition is read when the tap happens, not at bind time, so it follows later
            // moves. It is RecyclerView.NO_POSITION if the row is being removed.
            thumbnail.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_PICTURE, adapterPosition)
            }
        }

    }

    private class AudioViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<AudioItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_audio_image)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_audio_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_audio_description)

        override fun bind(item: AudioItem) {
            // Thumbnail
            thumbnail.setImageUrl(item.image)
            // Textviews
            tvTitle.text = item.title
            tvDescription.text = item.description
            // OnClick listener
            thumbnail.setOnClickListener {
                // Only the image is clickable on audio cards, whereas PDF and video cards make the
                // whole row clickable.
                listener?.onGalleryItemSelected(item, TYPE_AUDIO, adapterPosition)
            }
        }

    }

    private class PdfViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<PdfItem>(view) {

        private val image: URLImageView = view.findViewById(R.id.item_gallery_pdf_image)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_pdf_title)

        override fun bind(item: PdfItem) {
            // Image
            image.setImageUrl(item.image)
            // Textviews
            tvTitle.text = item.title
            // OnClick listener
            itemView.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_PDF, adapterPosition)
            }
        }

    }

    private class VideoViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<VideoItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_video_thumbnail)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_video_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_video_description)

        override fun bind(item: VideoItem) {
            // Thumbnail
            thumbnail.setImageUrl(item.image)
            // Textviews
            tvTitle.text = item.title
            tvDescription.text = item.description
            // OnClick listener
            itemView.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_VIDEO, adapterPosition)
            }
        }

    }

    private class YoutubeViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<YoutubeItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_video_thumbnail)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_video_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_video_description)

        override fun bind(item: YoutubeItem) {
            // Thumbnail
            thumbnail.setImageUrl(item.image)
            // Textviews
            tvTitle.text = item.title
            tvDescription.text = item.description
            // OnClick listener
            itemView.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_YOUTUBE, adapterPosition)
            }
        }

    }

    private class VimeoViewHolder internal constructor(view: View, private val listener: OnGalleryItemSelectedListener?) : GalleryAdapterV2.BaseViewHolder<VimeoItem>(view) {

        private val player: VimeoPlayerView = view.findViewById(R.id.item_gallery_vimeo_player)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_vimeo_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_vimeo_description)
        private val filterView: View = view.findViewById(R.id.item_gallery_vimeo_filter)

        override fun bind(item: VimeoItem) {
            // Player: videos from the own hosts need the mobile token
            val videoURL = if(isOwnHost(item.url, "media-host.example") || isOwnHost(item.url, "media-dev.example")) "${item.url}&token_mobile=YOUR_MOBILE_TOKEN" else item.url
            player.loadVideo(videoURL, false)
            // Textviews
            tvTitle.text = item.title
            tvDescription.text = item.description
            // OnClick listener
            filterView.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_VIMEO, adapterPosition)
            }
            itemView.setOnClickListener {
                listener?.onGalleryItemSelected(item, TYPE_VIMEO, adapterPosition)
            }
        }

        /**
         * This compares the lowercased host rather than the raw string, and matches the domain
         * itself or any subdomain through a dot-prefixed suffix. With domain "a.example", host
         * "x.a.example" matches but "xa.example" does not. A URL with no parsable host returns
         * false.
         */
        private fun isOwnHost(url: String, domain: String): Boolean {
            val host = Uri.parse(url).host?.lowercase() ?: return false
            return host == domain || host.endsWith(".$domain")
        }
    }

    interface OnGalleryItemSelectedListener {
        /**
         * type repeats the holder's TYPE_ constant, so a listener can switch on it without
         * checking the item's class.
         */
        fun onGalleryItemSelected(item: GalleryItem, type: Int, position: Int)
    }

    interface GalleryItem {

        val type: Int
        /**
         * This is computed once per entry by generateLayoutParams and read on every bind to set
         * padding.
         */
        val layoutParams: GalleryItemLayoutParams

        companion object {

            /**
             * Items per row is totalSpanCount / itemSpanCount in integer division, and position is
             * the entry's index in the grid. Because itemSpanCount has a default while position
             * does not, callers who omit it must pass position by name. With the default, each
             * entry is alone in its row, so every entry is both first and last column. An
             * itemSpanCount above totalSpanCount gives a quotient of 0, and the column checks then
             * throw ArithmeticException.
             */
            fun generateLayoutParams(totalSpanCount: Int, itemSpanCount: Int = totalSpanCount, position: Int): GalleryItemLayoutParams {
                return GalleryItemLayoutParams(
                        isFirstRow = isFirstRow(totalSpanCount, itemSpanCount, position),
                        isLastRow = isLastRow(totalSpanCount, itemSpanCount, position),
                        isFirstColumn = isFirstColumn(totalSpanCount, itemSpanCount, position),
                        isLastColumn = isLastColumn(totalSpanCount, itemSpanCount, position)
                )
            }

            private fun isFirstRow(totalSpanCount: Int, itemSpanCount: Int, position: Int): Boolean {
                // This is true for the first row's worth of positions. With 4 spans and 2-span
                // items, that is positions 0 and 1.
                return position < (totalSpanCount / itemSpanCount)
            }

            private fun isLastRow(totalSpanCount: Int, itemSpanCount: Int, position: Int): Boolean {
                return position >= (totalSpanCount / itemSpanCount)
            }

            private fun isFirstColumn(totalSpanCount: Int, itemSpanCount: Int, position: Int): Boolean {
                // The column index is position modulo items per row. The first column is index 0
                // and the last is the per-row count minus one. For example, with 4 spans, 1-span
                // items and position 7, 7 % 4 = 3 = 4 - 1, so position 7 is in the last column.
                return position % (totalSpanCount / itemSpanCount) == 0
            }

            private fun isLastColumn(totalSpanCount: Int, itemSpanCount: Int, position: Int): Boolean {
                return position % (totalSpanCount / itemSpanCount) == (totalSpanCount / itemSpanCount) - 1
            }

        }

    }

    /**
     * All flags default to false, which gives a cell no edge padding.
     */
    data class GalleryItemLayoutParams(
            val isFirstRow: Boolean = false,
            val isLastRow: Boolean = false,
            val isFirstColumn: Boolean = false,
            val isLastColumn: Boolean = false
    )

}
