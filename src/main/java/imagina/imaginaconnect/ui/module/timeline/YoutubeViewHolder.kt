/*
 * Binds a timeline item whose media is a YouTube video, showing a thumbnail instead of a player.
 * After the base binding and the publication text, the thumbnail view is initialised with the API
 * key the first time. The loader this yields is kept in thumbnailLoader, and later binds of the
 * same holder only point it at the new video. Thumbnail clicks are reported as
 * OnYoutubeThumbnailSelectedTimelineItemAction through the callback shared with the base class.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.util.Log
import android.view.View
import android.widget.TextView

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

class YoutubeViewHolder(view: View,
                        private val youtubeApiKey: String,
                        currentUserId: Long,
                        displayOptions: Boolean,
                        private val onActionPerformed: (TimelineItemAction) -> Unit) :
        BaseTimelineViewHolder(view,
                currentUserId, displayOptions,
                onActionPerformed) {
    private val tvContent = view.findViewById<TextView>(R.id.item_timeline_youtube_content)
    private val youTubeThumbnail =
            view.findViewById<YouTubeThumbnailView>(R.id.item_timeline_youtube_thumbnail)
    /**
     * Null until a successful initialisation, then kept for the life of this holder.
     */
    private var thumbnailLoader: YouTubeThumbnailLoader? = null

    init {
        view.findViewById<View>(R.id.item_timeline_youtube_video_container)
                .clip(getDimension(R.dimen.card_corner_radius))
    }

    override fun bind(item: TimelineItem) {
        super.bind(item)
        tvContent.setupPublicationText(item)
        // A loader kept from an earlier bind is reused. Otherwise the thumbnail only shows a video
        // after the asynchronous initialisation succeeds, using the item captured by this bind.
        thumbnailLoader?.setVideo(item.youtubeUrl) ?: youTubeThumbnail.initialize(youtubeApiKey,
                object : YouTubeThumbnailView.OnInitializedListener {
                    override fun onInitializationSuccess(view: YouTubeThumbnailView?,
                                                         loader: YouTubeThumbnailLoader?) {
                        // Storing the loader makes later binds skip initialize and call setVideo
                        // directly.
                        thumbnailLoader = loader
                        loader?.setVideo(item.youtubeUrl)
                    }

                    // Failure is only logged, and thumbnailLoader stays null, so the next bind
                    // attempts initialisation again.
                    override fun onInitializationFailure(view: YouTubeThumbnailView?,
                                                         result: YouTubeInitializationResult?) {
                        Log.w("YoutubeViewHolder", "onInitializationFailure -> ${result?.toString()}")
                    }
                })
        // Set on every bind, so the click reports the current item even while the thumbnail is
        // still loading.
        youTubeThumbnail.setOnClickListener {
            onActionPerformed(TimelineItemAction.OnYoutubeThumbnailSelectedTimelineItemAction(item))
        }
    }
}
