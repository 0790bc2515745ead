/*
 * Binds a text-only timeline entry: the base class handles the shared parts and the content
 * TextView receives the publication text.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem

class TextViewHolder(
    view: View,
    currentUserId: Long,
    displayOptions: Boolean,
    onActionPerformed: (TimelineItemAction) -> Unit
): BaseTimelineViewHolder(view, currentUserId, displayOptions, onActionPerformed) {
    private val tvContent: TextView = view.findViewById(R.id.tvContentTimeline)

    override fun bind(item: TimelineItem) {
        super.bind(item)

        tvContent.setupPublicationText(item)
    }
}
