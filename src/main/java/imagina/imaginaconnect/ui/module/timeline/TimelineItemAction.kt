/*
 * Defines the user actions that a timeline item view can report, each carrying the TimelineItem it
 * concerns; VimeoViewHolder and YoutubeViewHolder emit their cases through their onActionPerformed
 * callback. Only the like and delete cases also carry a position.
 */
package imagina.imaginaconnect.ui.module.timeline

import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem

sealed class TimelineItemAction {
    data class OnLikeSelectedTimelineItemAction(val item: TimelineItem,
                                                val position: Int) : TimelineItemAction()

    data class OnCommentSelectedTimelineItemAction(val item: TimelineItem) : TimelineItemAction()
    data class OnDeleteSelectedTimelineItemAction(val item: TimelineItem,
                                                  val position: Int) : TimelineItemAction()

    data class OnReportSelectedTimelineItemAction(val item: TimelineItem) : TimelineItemAction()

    data class OnImageSelectedTimelineItemAction(val item: TimelineItem) : TimelineItemAction()
    data class OnYoutubeThumbnailSelectedTimelineItemAction(val item: TimelineItem) :
            TimelineItemAction()

    data class OnVimeoSelectedTimelineItemAction(val item: TimelineItem) : TimelineItemAction()
    data class OnMediaSelectedTimelineItemAction(val item: TimelineItem) : TimelineItemAction()
}
