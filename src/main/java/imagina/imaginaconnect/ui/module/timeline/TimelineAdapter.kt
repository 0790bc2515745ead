/*
 * Timeline list adapter built on MultipleHeaderAdapter. It maps each item's mediaType string to a
 * view type code, creates the matching holder with its own layout, and on bind sets margins and
 * padding before calling that holder's bind. currentUserId, youtubeApiKey and
 * displayCommentOptions are passed to holders only when they are created. They must therefore be
 * set before the list creates its rows, because later changes reach only holders created
 * afterwards.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class TimelineAdapter(
    private val onActionPerformed: (TimelineItemAction) -> Unit
) : MultipleHeaderAdapter<TimelineItem, RecyclerView.ViewHolder>() {
    /**
     * Used as the top margin of position 0 instead of the small spacing. It is read on each bind,
     * so a new value shows once that row is rebound.
     */
    var floatingViewHeight: Int = 0

    /**
     * The six codes getChildItemViewType can return for a known mediaType; -1 is not among them.
     */
    override val itemViewType: List<Int> =
        listOf(
            ITEM_PICTURE_TYPE,
            ITEM_PUBLICATION_TYPE,
            ITEM_POSITION_TYPE,
            ITEM_YOUTUBE_TYPE,
            ITEM_VIMEO_TYPE,
            ITEM_MEDIA_TYPE
        )

    /**
     * Each case inflates its own layout. An unknown mediaType yields -1 in getChildItemViewType,
     * and if that code arrives here the else branch throws.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder = when (viewType) {
            ITEM_PICTURE_TYPE -> PictureViewHolder(
                inflate(R.layout.item_listview_timeline_photo, parent),
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            ITEM_PUBLICATION_TYPE -> TextViewHolder(
                inflate(R.layout.item_listview_timeline_publication, parent),
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            ITEM_POSITION_TYPE -> PositionViewHolder(
                inflate(R.layout.item_listview_timeline_position, parent),
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            // Only the YouTube holder receives youtubeApiKey, which is an empty string unless it
            // was set before creation.
            ITEM_YOUTUBE_TYPE -> YoutubeViewHolder(
                inflate(R.layout.item_timeline_youtube, parent),
                youtubeApiKey,
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            ITEM_VIMEO_TYPE -> VimeoViewHolder(
                inflate(R.layout.item_timeline_vimeo, parent),
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            ITEM_MEDIA_TYPE -> MediaViewHolder(
                inflate(R.layout.item_timeline_media, parent),
                currentUserId,
                displayCommentOptions,
                onActionPerformed
            )

            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }

        return viewHolder
    }

    /**
     * attachToRoot is false: parent only supplies layout params, and the RecyclerView attaches the
     * view itself.
     */
    private fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
    }

    override fun getChildItemViewType(position: Int): Int {
        // The match is exact and case-sensitive, e.g. "add_vimeo" gives 8, while "Add_Vimeo" gives
        // -1.
        return when (getItem(position).mediaType) {
            "add_photo" -> ITEM_PICTURE_TYPE
            "add_position" -> ITEM_POSITION_TYPE
            "add_publication" -> ITEM_PUBLICATION_TYPE

            "add_youtube" -> ITEM_YOUTUBE_TYPE
            "add_vimeo" -> ITEM_VIMEO_TYPE
            "add_media" -> ITEM_MEDIA_TYPE
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val defaultMargin = holder.getDimensionAsInt(R.dimen.spacing_large)
        val smallMargin = holder.getDimensionAsInt(R.dimen.spacing_small)
        // Margins depend on position. With itemCount 3, position 0 gets floatingViewHeight on top
        // and small spacing below. Position 2 gets small spacing on top and large spacing below. A
        // single item gets both floatingViewHeight on top and large spacing below.
        holder.itemView.setMargin(
            top = if (position == 0) floatingViewHeight else smallMargin,
            start = defaultMargin,
            end = defaultMargin,
            bottom = if (position == itemCount - 1) defaultMargin else smallMargin
        )
        // Padding is spacing_large on all four sides, reusing the value held in defaultMargin.
        holder.itemView.setPadding(
            defaultMargin, // left
            defaultMargin, // top
            defaultMargin, // right
            defaultMargin // bottom
        )

        // A holder of any other type is left unbound here because the when has no else branch.
        when (holder) {
            is PictureViewHolder -> holder.bind(getItem(position))
            is TextViewHolder -> holder.bind(getItem(position))
            is PositionViewHolder -> holder.bind(getItem(position))
            is YoutubeViewHolder -> holder.bind(getItem(position))
            is VimeoViewHolder -> holder.bind(getItem(position))
            is MediaViewHolder -> holder.bind(getItem(position))
        }
    }

    companion object {
        /**
         * The values need only be distinct, since each one selects both a holder class and a
         * layout.
         */
        private const val ITEM_PICTURE_TYPE = 1
        private const val ITEM_PUBLICATION_TYPE = 2
        private const val ITEM_POSITION_TYPE = 3

        private const val ITEM_YOUTUBE_TYPE = 7
        private const val ITEM_VIMEO_TYPE = 8
        private const val ITEM_MEDIA_TYPE = 9
    }

    /**
     * Read only in onCreateItemViewHolder; -1 stays in use if the caller never sets it.
     */
    var currentUserId: Long = -1
    var youtubeApiKey: String = ""
    var displayCommentOptions: Boolean = true
}
