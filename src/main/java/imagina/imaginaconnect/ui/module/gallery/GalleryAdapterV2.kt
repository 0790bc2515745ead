/*
 * Shows a gallery in a RecyclerView, turning each GalleryItem into one of seven holder kinds
 * chosen by its integer type. The base adapter asks getChildItemViewType for an item's type,
 * onCreateItemViewHolder inflates the matching layout and wraps it, and onBindViewHolder
 * dispatches on the holder's concrete class to fill it. Tappable holders report the item, its type
 * constant and its current position to the shared OnGalleryItemSelectedListener. The GalleryItem
 * companion works out a cell's grid edges from span counts so items can carry them in
 * layoutParams.
 */
package imagina.imaginaconnect.ui.module.gallery

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.gallery.AudioItem
import imagina.imaginaconnect.models.entities.module.gallery.Part
import imagina.imaginaconnect.models.entities.module.gallery.PdfItem
import imagina.imaginaconnect.models.entities.module.gallery.PictureItem
import imagina.imaginaconnect.models.entities.module.gallery.VideoItem
import imagina.imaginaconnect.models.entities.module.gallery.VimeoItem
import imagina.imaginaconnect.models.entities.module.gallery.YoutubeItem
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage

class GalleryAdapterV2 : MultipleHeaderAdapter<GalleryAdapterV2.GalleryItem, GalleryAdapterV2.BaseViewHolder<GalleryAdapterV2.GalleryItem>>() {

    /**
     * Type ids shared by getChildItemViewType, onCreateItemViewHolder and the click callbacks;
     * each GalleryItem.type has to be one of these or holder creation throws.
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
     * Lists the same seven ids that onCreateItemViewHolder has branches for.
     */
    override val itemViewType = listOf(
        TYPE_PART,
        TYPE_PICTURE,
        TYPE_AUDIO,
        TYPE_PDF,
        TYPE_VIDEO,
        TYPE_YOUTUBE,
        TYPE_VIMEO
    )

    /**
     * Read once when each holder is created and kept inside that holder, so changing it after
     * holders exist leaves those holders calling the old listener; set it before the list is first
     * laid out.
     */
    var onGalleryItemSelectedListener: OnGalleryItemSelectedListener? = null

    /**
     * The cast is unchecked because BaseViewHolder is invariant in T, so a BaseViewHolder<Part> is
     * not a BaseViewHolder<GalleryItem>; it does not fail at runtime since generics are erased and
     * onBindViewHolder calls bind through the concrete holder class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GalleryItem> {
        return when (viewType) {
            TYPE_PART -> {
                PartViewHolder(parent.inflate(R.layout.item_gallery_part))
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_PICTURE -> {
                PictureViewHolder(parent.inflate(R.layout.item_gallery_picture), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_AUDIO -> {
                AudioViewHolder(parent.inflate(R.layout.item_gallery_audio), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_PDF -> {
                PdfViewHolder(parent.inflate(R.layout.item_gallery_pdf), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_VIDEO -> {
                VideoViewHolder(parent.inflate(R.layout.item_gallery_video), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_YOUTUBE -> {
                // YouTube items reuse the plain video layout, which is why YoutubeViewHolder looks
                // up the item_gallery_video ids.
                YoutubeViewHolder(parent.inflate(R.layout.item_gallery_video), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            TYPE_VIMEO -> {
                VimeoViewHolder(parent.inflate(R.layout.item_gallery_vimeo), onGalleryItemSelectedListener)
                        as BaseViewHolder<GalleryItem>
            }
            else -> {
                // Reached when an item reports a type outside the seven ids, for example 7, and
                // stops layout with an exception.
                throw IllegalArgumentException("Unknown view type for $viewType!")
            }
        }
    }

    private fun ViewGroup.inflate(@LayoutRes layout: Int): View {
        // attachToRoot is false because the parent only supplies layout params; RecyclerView
        // attaches the view itself, and a view already attached here would have a parent when
        // RecyclerView adds it.
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    /**
     * Matching on the holder class lets getItemAs infer each holder's item type from bind's
     * parameter. A holder of any other class falls through this when without being bound, since
     * there is no else branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PartViewHolder -> holder.bind(getItemAs(position))
            is PictureViewHolder -> holder.bind(getItemAs(position))
            is AudioViewHolder -> holder.bind(getItemAs(position))
            is PdfViewHolder -> holder.bind(getItemAs(position))
            is VideoViewHolder -> holder.bind(getItemAs(position))
            is YoutubeViewHolder -> holder.bind(getItemAs(position))
            is VimeoViewHolder -> holder.bind(getItemAs(position))
        }
    }

    /**
     * The item decides its own layout through its type field.
     */
    override fun getChildItemViewType(position: Int) = getItem(position).type

    /**
     * Grid edge flags for one cell, filled by GalleryItem.generateLayoutParams.
     */
    data class GalleryItemLayoutParams(
        val isFirstRow: Boolean = false,
        val isLastRow: Boolean = false,
        val isFirstColumn: Boolean = false,
        val isLastColumn: Boolean = false
    )

    interface GalleryItem {

        val type: Int
        val layoutParams: GalleryItemLayoutParams

        companion object {

            /**
             * Items per row is totalSpanCount / itemSpanCount in integer division. With total 4
             * and item 2 there are 2 per row: position 0 is first row and first column, position 1
             * first row and last column, position 4 first column. Leaving itemSpanCount at its
             * default gives one item per row, so every position is both first and last column.
             * itemSpanCount must be between 1 and totalSpanCount: zero divides by zero at once,
             * and a larger value makes items per row 0, so the modulo throws ArithmeticException.
             */
            fun generateLayoutParams(totalSpanCount: Int, itemSpanCount: Int = totalSpanCount, position: Int) = GalleryItemLayoutParams(
                isFirstRow(totalSpanCount, itemSpanCount, position),
                isLastRow(totalSpanCount, itemSpanCount, position),
                isFirstColumn(totalSpanCount, itemSpanCount, position),
                isLastColumn(totalSpanCount, itemSpanCount, position)
            )

            private fun isFirstRow(totalSpanCount: Int, itemSpanCount: Int, position: Int) = position < (totalSpanCount / itemSpanCount)

            private fun isLastRow(totalSpanCount: Int, itemSpanCount: Int, position: Int) = position >= (totalSpanCount / itemSpanCount)

            private fun isFirstColumn(totalSpanCount: Int, itemSpanCount: Int, position: Int) = position % (totalSpanCount / itemSpanCount) == 0

            private fun isLastColumn(totalSpanCount: Int, itemSpanCount: Int, position: Int) = position % (totalSpanCount / itemSpanCount) == (totalSpanCount / itemSpanCount) - 1
        }
    }

    interface OnGalleryItemSelectedListener {

        /**
         * position is bindingAdapterPosition read when the tap happens, so it follows later moves
         * of the item but is RecyclerView.NO_POSITION if the holder no longer has an item.
         */
        fun onGalleryItemSelected(item: GalleryItem, type: Int, position: Int)
    }

    /**
     * Typed to one item class so each holder's bind receives its own entity directly.
     */
    abstract class BaseViewHolder<T : GalleryItem>(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(item: T)
    }

    private class PartViewHolder(view: View) : BaseViewHolder<Part>(view) {

        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_part_title)

        override fun bind(item: Part) {
            tvTitle.text = item.title
        }
    }

    private class PictureViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<PictureItem>(view) {

        private val thumbnail: ImageView = view.findViewById(R.id.item_gallery_picture_thumbnail)

        init {
            // Clipping happens once per holder in init, since the corner radius does not depend on
            // the bound item.
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            thumbnail.clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: PictureItem) {
            thumbnail.loadImage(item.thumbnail)
            // Only the thumbnail is clickable here, while PDF and video cards use the whole
            // itemView. The listener is replaced on every bind, so a recycled holder reports the
            // item it was last bound to.
            thumbnail.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_PICTURE, bindingAdapterPosition) }
        }
    }

    private class AudioViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<AudioItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_audio_image)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_audio_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_audio_description)

        init {
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            thumbnail.clip(getDimension(R.dimen.card_corner_radius))
            // The mask overlay is clipped too, so its corners match the card and the thumbnail.
            view.findViewById<View>(R.id.item_gallery_audio_mask).clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: AudioItem) {
            thumbnail.setImageUrl(item.image)
            tvTitle.text = item.title
            tvDescription.text = item.description
            thumbnail.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_AUDIO, bindingAdapterPosition) }
        }
    }

    private class PdfViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<PdfItem>(view) {

        private val image: URLImageView = view.findViewById(R.id.item_gallery_pdf_image)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_pdf_title)

        init {
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            image.clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: PdfItem) {
            image.setImageUrl(item.image)
            tvTitle.text = item.title
            itemView.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_PDF, bindingAdapterPosition) }
        }
    }

    private class VideoViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<VideoItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_video_thumbnail)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_video_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_video_description)

        init {
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            thumbnail.clip(getDimension(R.dimen.card_corner_radius))
            view.findViewById<View>(R.id.item_gallery_video_mask).clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: VideoItem) {
            thumbnail.setImageUrl(item.image)
            tvTitle.text = item.title
            tvDescription.text = item.description
            // Position is not captured here but read inside the lambda, so the callback reflects
            // where the item sits when tapped.
            itemView.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_VIDEO, bindingAdapterPosition) }
        }
    }

    private class YoutubeViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<YoutubeItem>(view) {

        private val thumbnail: URLImageView = view.findViewById(R.id.item_gallery_video_thumbnail)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_video_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_video_description)

        init {
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            thumbnail.clip(getDimension(R.dimen.card_corner_radius))
            view.findViewById<View>(R.id.item_gallery_video_mask).clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: YoutubeItem) {
            thumbnail.setImageUrl(item.image)
            tvTitle.text = item.title
            tvDescription.text = item.description
            itemView.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_YOUTUBE, bindingAdapterPosition) }
        }
    }

    private class VimeoViewHolder(
        view: View,
        private val listener: OnGalleryItemSelectedListener?
    ) : BaseViewHolder<VimeoItem>(view) {

        private val player: VimeoPlayerView = view.findViewById(R.id.item_gallery_vimeo_player)
        private val tvTitle: TextView = view.findViewById(R.id.item_gallery_vimeo_title)
        private val tvDescription: TextView = view.findViewById(R.id.item_gallery_vimeo_description)
        private val filterView: View = view.findViewById(R.id.item_gallery_vimeo_filter)

        init {
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            player.clip(getDimension(R.dimen.card_corner_radius))
            filterView.clip(getDimension(R.dimen.card_corner_radius))
        }

        override fun bind(item: VimeoItem) {
            // Videos served from the app's own hosts get the mobile token appended
            val url = if (isAppHost(item.url)) {
                item.url + "&token_mobile=YOUR_MOBILE_TOKEN"
            } else {
                item.url
            }
            player.loadVideo(url, false)
            tvTitle.text = item.title
            tvDescription.text = item.description
            // The filter view and the card both report the same selection, so a tap on either
            // gives an identical callback.
            filterView.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_VIMEO, bindingAdapterPosition) }
            itemView.setOnClickListener { listener?.onGalleryItemSelected(item, TYPE_VIMEO, bindingAdapterPosition) }
        }

        private fun isAppHost(url: String): Boolean {
            // A URL with no host, such as a relative path, yields a null host and is sent without
            // the token.
            val host = Uri.parse(url).host ?: return false
            return listOf("appmaker.example", "appmaker-dev.example").any {
                // Matches the exact host or any subdomain of it; the leading dot stops a host that
                // only shares the same trailing letters without a dot from matching. Case is
                // ignored because hostnames are case-insensitive.
                host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
            }
        }
    }
}
