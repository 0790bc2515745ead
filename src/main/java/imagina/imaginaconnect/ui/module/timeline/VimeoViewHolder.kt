/*
 * Binds a timeline item whose media is a Vimeo video. The shared base binding runs first, then the
 * publication text is set and the embedded player loads the item's video. Clicks on a separate
 * mask view are reported as OnVimeoSelectedTimelineItemAction through the same callback the base
 * class receives.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.widget.TextView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

class VimeoViewHolder(view: View,
                      currentUserId: Long,
                      displayOptions: Boolean,
                      private val onActionPerformed: (TimelineItemAction) -> Unit) :
        BaseTimelineViewHolder(view,
                currentUserId, displayOptions,
                onActionPerformed) {
    private val tvContent = view.findViewById<TextView>(R.id.item_timeline_vimeo_content)
    private val vimeoPlayerView =
            view.findViewById<VimeoPlayerView>(R.id.item_timeline_vimeo_preview)
    private val maskView = view.findViewById<View>(R.id.item_timeline_vimeo_mask_view)

    /**
     * The container is clipped to the card corner radius once, at construction, so later binds of
     * this reused holder do not repeat it.
     */
    init {
        view.findViewById<View>(R.id.item_timeline_vimeo_video_container)
                .clip(getDimension(R.dimen.card_corner_radius))
    }

    override fun bind(item: TimelineItem) {
        super.bind(item)
        tvContent.setupPublicationText(item)
        // vimeoUrl is appended directly to the player base path, so it is expected to hold only
        // the video identifier, not a full address.
        vimeoPlayerView.loadVideo("https://player.vimeo.com/video/" + item.vimeoUrl)
        // The listener is replaced on every bind, so a recycled holder reports the item it was
        // bound to last.
        maskView.setOnClickListener { onActionPerformed(TimelineItemAction.OnVimeoSelectedTimelineItemAction(item)) }
    }
}
